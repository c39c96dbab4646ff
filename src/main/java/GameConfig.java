/*
 * Static game-wide values: the small plain system font with its line height, a character width, a
 * margin and two small lookup tables.
 */
import javax.microedition.lcdui.Font;

/**
 * 游戏常量: 字体、边距与数据表
 */
public final class GameConfig {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 行高, 位图字体载入后为其字号 */
    public static int fontHeight = font.getHeight();
    /** 汉字宽度 */
    public static int charWidth = 12;
    public static int margin = 10;
    /** 会远程攻击 (状态28-31) 的敌人动画组 */
    public static short[] rangeTable = {2};
    /** 英雄职业 */
    public static String[] roles = {"\u6b66\u5c06"};
}
