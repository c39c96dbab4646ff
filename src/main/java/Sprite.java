/*
 * Plays one animation from game ticks counted since init: elapsed scales them by speed, isFinished
 * compares that with loops times the animation's total duration, and draw picks the frame by
 * subtracting span lengths and shifts the position by velocity times elapsed ticks.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 特效动画: 动画组中的一个动画, 从创建那一拍起按拍播放指定遍数, 可附着在角色上
 */
public final class Sprite {
    public AnimationData sheet;
    public short anim;
    /** 世界坐标, 附着时为相对角色的偏移 */
    public int x;
    public int y;
    /** 每拍的位移 */
    public int vx;
    public int vy;
    public boolean flip;
    /** 播放遍数, 0 或负数为循环 */
    public int loops;
    /** 播放速度百分比 */
    public int speed;
    public Actor owner;
    private long startTick;

    public Sprite(AnimationData sheet, short anim, int x, int y, int vx, int vy, boolean flip, int loops, int speed) {
        init(sheet, anim, x, y, flip, loops);
        this.vx = vx;
        this.vy = vy;
        // Assigned after init, which resets speed to 100.
        this.speed = speed;
    }

    public final void init(AnimationData sheet, short anim, int x, int y, boolean flip, int loops) {
        this.sheet = sheet;
        this.anim = anim;
        this.x = x;
        this.y = y;
        this.flip = flip;
        this.loops = loops;
        this.speed = 100;
        startTick = Game.tickCount;
    }

    /** 已播放的拍数 */
    private int elapsed() {
        return (int) ((Game.tickCount - startTick) * speed / 100);
    }

    public final boolean isFinished() {
        return loops > 0 && elapsed() >= loops * sheet.getTotalDuration(anim);
    }

    /** 在屏幕 (sx, sy) 以 percent 的速度画当前帧 */
    public final void draw(Graphics g, int sx, int sy, int percent) {
        // The new speed rescales every tick since start, not only later ones: at 50 percent after
        // 40 ticks, elapsed is 20.
        speed = percent;
        if (sheet == null || isFinished()) {
            return;
        }
        int ticks = elapsed();
        int t = ticks % sheet.getTotalDuration(anim);
        int frame = 0;
        while (t >= sheet.getSpanLength(anim, frame)) {
            t -= sheet.getSpanLength(anim, frame);
            frame++;
        }
        // Velocity is per elapsed tick, so a sprite with vy = -1 has risen 20 pixels after 20
        // ticks.
        sheet.drawFrame(g, anim, frame, sx + vx * ticks, sy + vy * ticks, flip);
    }
}
