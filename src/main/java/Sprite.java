import javax.microedition.lcdui.Graphics;

/**
 * 特效动画: 动画组中的一个动画, 可附着在角色上, 播放指定遍数
 */
public final class Sprite {
    public AnimationData sheet;
    public short anim;
    /** 世界坐标, 附着时为相对角色的偏移 */
    public int x;
    public int y;
    public int vx;
    public int vy;
    public boolean flip;
    /** 播放遍数, 0 或负数为循环 */
    public int loops;
    /** 播放速度百分比 */
    public int speed;
    public Actor owner;
    public short[] cursor = new short[2];
    private int played;
    private int progress;

    public Sprite(AnimationData sheet, short anim, int x, int y, int vx, int vy, boolean flip, int loops, int speed) {
        init(sheet, anim, x, y, flip, loops);
        this.vx = vx;
        this.vy = vy;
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
        cursor[0] = 0;
        cursor[1] = 0;
        played = 0;
        progress = 0;
    }

    public final boolean isFinished() {
        return loops > 0 && played >= loops;
    }

    /** 在屏幕 (sx, sy) 画当前帧, 再按速度推进 */
    public final void draw(Graphics g, int sx, int sy, int percent) {
        if (sheet == null || isFinished()) {
            return;
        }
        sheet.drawFrame(g, anim, cursor[0], sx, sy, flip);
        progress += speed * percent / 100;
        while (progress >= 100 && !isFinished()) {
            progress -= 100;
            x += vx;
            y += vy;
            sheet.advanceCursor(anim, cursor);
            if (cursor[0] == 0 && cursor[1] == 0) {
                played++;
            }
        }
    }
}
