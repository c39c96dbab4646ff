/**
 * 战斗中的提示事件: 9 能量不足, 13 受到伤害
 */
public final class GameEvent {
    public int type;
    public int value;
    public int x;
    public int y;
    /** 剩余显示拍数 */
    public int ticks = 12;

    /**
     * Every new event starts with ticks at 12, so it shows for the same span whatever its type.
     */
    public GameEvent(int type, int value, int x, int y) {
        this.type = type;
        this.value = value;
        this.x = x;
        this.y = y;
    }
}
