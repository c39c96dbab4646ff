/*
 * Keeps transient animated effects in two stores: eight numbered slots, where spawning into a slot
 * replaces what was there, and a growing list of floating sprites. Screen-coordinate spawns add
 * the camera offset so the sprite stays put in the world, and paint subtracts it again, drawing
 * owned slot sprites relative to the owner's stats[8] and stats[9]. Floating sprites are dropped
 * by paint once finished; slot sprites stay until overwritten or cleared.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 特效管理: 固定槽位 (slots) 与自由漂浮的特效
 */
public final class Effects {
    public static Sprite[] slots = new Sprite[8];
    public static Vector floating = new Vector();

    /** 屏幕坐标处的漂浮特效 (伤害数字等) */
    public static final void spawn(AnimationData sheet, short anim, int x, int y, int vx, int vy, int unusedA,
            int unusedB, Actor owner, byte loops) {
        Sprite s = new Sprite(sheet, anim, x + Game.cameraX, y + Game.cameraY, vx, vy, false, loops, 100);
        s.owner = owner;
        floating.addElement(s);
    }

    /** 世界坐标处的击中特效 */
    public static final void spawnHit(AnimationData sheet, short anim, int x, int y, byte loops) {
        floating.addElement(new Sprite(sheet, anim, x, y, 0, 0, false, loops, 100));
    }

    /** 槽位特效, 世界坐标 */
    public static final void spawnAt(byte slot, AnimationData sheet, short anim, int x, int y, byte loops) {
        slots[slot] = new Sprite(sheet, anim, x, y, 0, 0, false, loops, 100);
    }

    /** 槽位特效, 屏幕坐标; 有owner时跟随该角色 */
    public static final void spawnOn(byte slot, AnimationData sheet, short anim, int x, int y, Actor owner,
            byte loops) {
        // With an owner, its position is subtracted so x and y hold an offset that paint adds back
        // each frame, keeping the effect on a moving actor; flip is set when the owner's stats[16]
        // is 0.
        Sprite s = owner == null ? new Sprite(sheet, anim, x + Game.cameraX, y + Game.cameraY, 0, 0, false, loops, 100)
                : new Sprite(sheet, anim, x + Game.cameraX - owner.stats[8], y + Game.cameraY - owner.stats[9], 0,
                        0, owner.stats[16] == 0, loops, 100);
        s.owner = owner;
        slots[slot] = s;
    }

    public static final void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        floating.removeAllElements();
    }

    public static final void paint(Graphics g) {
        for (int i = 0; i < slots.length; i++) {
            Sprite s = slots[i];
            if (s == null || s.isFinished()) {
                continue;
            }
            if (s.owner != null) {
                s.draw(g, s.owner.stats[8] + s.x - Game.cameraX, s.owner.stats[9] + s.y - Game.cameraY, 100);
            } else {
                s.draw(g, s.x - Game.cameraX, s.y - Game.cameraY, 100);
            }
        }
        // Walks backwards so removing an element does not shift ones still to be visited.
        for (int i = floating.size() - 1; i >= 0; i--) {
            Sprite s = (Sprite) floating.elementAt(i);
            s.draw(g, s.x - Game.cameraX, s.y - Game.cameraY, 100);
            if (s.isFinished()) {
                floating.removeElementAt(i);
            }
        }
    }
}
