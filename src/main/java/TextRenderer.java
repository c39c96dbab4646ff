/*
 * Routes all text drawing through one switch: loadFont tries to read a bitmap font and, on
 * success, sets useBitmapFont and takes its size as the line height; otherwise drawText normalises
 * the anchor and draws with the system font.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制: 字库载入后用位图字体, 否则用系统字体
 */
public final class TextRenderer {
    public static boolean useBitmapFont;

    /** 载入位图字库, 成功后改用位图字体 */
    public static final void loadFont(String name) {
        try {
            BitmapFontRenderer.load(new DataInputStream(new ByteArrayInputStream(Game.readBytes(name))));
            // Set only once load has returned, so a failed load leaves the system font in use.
            useBitmapFont = true;
            GameConfig.fontHeight = BitmapFontRenderer.fontSize;
        } catch (Exception e) {
            useBitmapFont = false;
        }
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        if (useBitmapFont) {
            BitmapFontRenderer.drawAlignedText(g, text, x, y, anchor, color, 0, (byte) 1);
            return;
        }
        // 系统字体不接受VCENTER, 换算成TOP
        if ((anchor & Graphics.VCENTER) != 0) {
            // Moves y up by half the font height so the text is centred on the original y.
            y -= GameConfig.font.getHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(GameConfig.font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
