/*
 * Base class for heroes, enemies, NPCs and event triggers. Each actor keeps its shared state in
 * `stats` and its combat values in `params`. It plays one animation of the group in
 * `Game.animData`, using `stats[6]` as the group and `stats[7]` as the animation, with a two-part
 * cursor in `counters`. Subclasses supply `initialize`, `updateLogic` and `applyState`. `Game`
 * calls `updateLogic` then `animate` once per tick. Direction and facing are staged in
 * `nextDir`/`nextFacing` and committed by `changeState`, so a new state always starts with them in
 * place. Movement is checked against `Game.map`, and collision boxes come from the current
 * animation frame, mirrored by facing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 角色基类 - 英雄、敌人、NPC和事件触发器共用的属性、动画、移动与方向
 * stats: [0]类别 [1]分组 [2]标志位 [3]状态 [4]弹起时为100 [6]动画组 [7]动画 [8]x [9]y [15]方向 [16]朝向
 * 方向: 0左 1右 2上 3下 4左上 5右上 6左下 7右下; 朝向: 0左 1右
 */
public abstract class Actor {

    /** 属性数组 */
    public short[] stats;
    /** 战斗数值: [0]等级 [1]速度 [2]/[3]生命 [4]/[5]能量 [6]攻击 [7]防御 */
    public short[] params;
    /** 动画游标 {帧, 帧内计时} */
    public short[] counters = new short[2];
    /** 动画部件的姿态, null为默认 */
    public short[] drawFlags;

    /**
     * Pending direction, copied into `stats[15]` by `applyDirection` (called from `changeState`).
     */
    public short nextDir;
    /**
     * Pending facing, copied into `stats[16]` by `applyFacing` before the direction is applied.
     */
    public short nextFacing;
    /** 脚本行走结束时的方向 */
    public short targetDir;
    /**
     * Target point set by a stage "walk" line together with flag 2048 and state 100.
     */
    public short targetX;
    public short targetY;
    /** 最近一次移动算出的位置 */
    public short nextX;
    public short nextY;
    /**
     * Reset to 0 whenever a stage script starts a walk.
     */
    public int blockedSteps;
    /**
     * Zeroed by every `changeState`, so subclasses can count ticks spent in the current state.
     */
    public int stateTicks;
    /**
     * The `stats[3]` value replaced by the latest `changeState`.
     */
    public short previousState;
    public short requestedState;
    public short stateBefore;
    /** 负数动画编号: 播完停在最后一帧 */
    private boolean holdLast;

    /** 仍在走脚本的角色数 (标志2048) */
    public static int scriptedCount;
    /**
     * Together with `dialogShowing`, this makes `isPaused` true.
     */
    public static boolean paused;
    /**
     * Set by `Game` when the attack key mask is pressed, and cleared only by `resetActionState`.
     */
    public static boolean attackPressed;
    public static boolean dialogShowing;
    public static boolean levelUpFlash;

    /** 绕行方向: 每个方向顺时针转45度 */
    private static final byte[] circleTable = {4, 7, 5, 6, 2, 1, 0, 3};

    /**
     * Called by `Game.createActor` after `stats` has been assigned.
     */
    public abstract void initialize();

    /**
     * Called once per tick before `animate`; `Game.tickStage` ignores the returned value.
     */
    public abstract boolean updateLogic();

    /** 播放当前状态的动画 */
    public abstract void applyState();

    public abstract byte[][] getCollisionBoxes();

    public void changeState(short state) {
        // Previous state is saved and the tick counter cleared before the new state is applied, so
        // `applyState` sees `stats[3]` already changed.
        previousState = stats[3];
        stats[3] = state;
        stateTicks = 0;
        // Facing is committed before direction, and both before `applyState`, so the state's
        // animation starts with the staged orientation.
        applyFacing();
        applyDirection();
        applyState();
    }

    public final void playAnim(short anim) {
        // A negative id means "hold on the last frame"; e.g. -5 plays animation 5 and then stops
        // at its end.
        holdLast = anim < 0;
        stats[7] = (short) Math.abs(anim);
        // Both cursor parts restart so the new animation begins at its first node and first tick.
        counters[0] = 0;
        counters[1] = 0;
    }

    /** 动画走一拍, 由游戏循环在updateLogic之后调用 */
    public final void animate() {
        AnimationData anim = currentAnimation();
        // A held animation that has reached its end is not advanced, so it keeps showing the final
        // frame.
        if (anim != null && !(holdLast && isAnimationDone())) {
            anim.advanceCursor(stats[7], counters);
            // The cursor's in-frame timer wraps to 0 exactly when a new frame begins.
            if (counters[1] == 0) {
                onNewFrame();
            }
        }
    }

    public final AnimationData currentAnimation() {
        // Returns null when no data is loaded or `stats[6]` is outside the groups; callers such as
        // `moveSpeed` and `getComboStep` then return 0.
        if (Game.animData == null || stats[6] < 0 || stats[6] >= Game.animData.length) {
            return null;
        }
        return Game.animData[stats[6]];
    }

    /** 本拍开始一个新的动画帧 */
    public final boolean isActive() {
        return counters[1] == 0;
    }

    public final boolean isAnimationDone() {
        AnimationData anim = currentAnimation();
        // Done only on the last node and the last tick of that node's span, or when there is no
        // animation. E.g. with 3 nodes whose last span is 4 ticks, done at counters {2, 3}.
        return anim == null || counters[0] >= anim.nodeKinds[stats[7]] - 1
                && counters[1] >= anim.getSpanLength(stats[7], counters[0]) - 1;
    }

    public final boolean isHitFrame() {
        AnimationData anim = currentAnimation();
        return anim != null && anim.hasSecondary(stats[7], counters[0]);
    }

    public final int getSkillVariant() {
        return Game.animData[stats[6]].getValueB(stats[7], counters[0]);
    }

    public final int frameGain() {
        return currentAnimation().getValueC(stats[7], counters[0]);
    }

    public final int getComboStep() {
        AnimationData anim = currentAnimation();
        return anim == null ? 0 : anim.getValueD(stats[7], counters[0]);
    }

    public final int moveSpeed() {
        AnimationData anim = currentAnimation();
        return anim == null ? 0 : anim.getParamZero(stats[7]);
    }

    public final int knockbackSpeed() {
        return currentAnimation().getParamOne(stats[7]);
    }

    public final int knockbackGravity() {
        return currentAnimation().getParamThree(stats[7]);
    }

    /** 动画总拍数 */
    public final int getFrameCount() {
        return currentAnimation().getTotalDuration(stats[7]);
    }

    /** 已播放的拍数 */
    public final int getFrameIndex() {
        return currentAnimation().getIndexOffset(stats[7], counters);
    }

    /** 新帧开始: 帧改变了绘制顺序 */
    public final void onNewFrame() {
        // Frame changes can move an actor's drawn depth, so `Game` re-sorts the draw order on the
        // next paint.
        Game.actorsDirty = true;
    }

    public boolean isPaused() {
        // Dialog counts as a pause as well as the pause menu.
        return paused || dialogShowing;
    }

    // ---- 碰撞 ----

    public final short[] attackBox() {
        return box((byte) 1);
    }

    public final short[] bodyBox() {
        return box((byte) 2);
    }

    /** 动画帧的框, 换算到角色所在位置与朝向 {左, 上, 右, 下} */
    private short[] box(byte type) {
        // Boxes are read from the current frame; type 1 is the attack box and type 2 the body box.
        short[] box = currentAnimation().getGroup(type, stats[7], counters[0]);
        short left = box[0];
        // When facing left (0), the box is mirrored about the actor's x by negating and swapping
        // left and right. E.g. {-5, -40, 20, 0} becomes {-20, -40, 5, 0}.
        if (stats[16] == 0) {
            box[0] = (short) -box[2];
            box[2] = (short) -left;
        }
        // The box is then moved to the actor's position. At (100, 200) the mirrored box above
        // becomes {80, 160, 105, 200}.
        box[0] += stats[8];
        box[2] += stats[8];
        box[1] += stats[9];
        box[3] += stats[9];
        return box;
    }

    /** 在同一条线上 (纵深相近) 才能打到 */
    public final boolean canReach(Actor other) {
        // Depth must differ by at most 14. E.g. y 100 against 114 reaches, while 100 against 115
        // does not.
        return Math.abs(stats[9] - other.stats[9]) <= 14;
    }

    public final boolean isTargetable() {
        // Flag 8 must be set, and flags 8192 and 16384 clear; the drawing loop in `Game` uses the
        // same 8 and 8192 flags.
        return hasFlag(8) && !hasFlag(8192) && !hasFlag(16384);
    }

    public boolean canBeAttacked() {
        // Defaults refuse attacks; subclasses that can fight override these.
        return false;
    }

    public boolean canBeHit() {
        return false;
    }

    public boolean receiveHit(Actor attacker, int damage) {
        return false;
    }

    /** 当前值限制在0与上限之间 */
    public final void refreshStats() {
        // Health and energy are clamped to [0, max]. E.g. 120 of 100 becomes 100 and -5 becomes 0;
        // a negative max also yields 0, since max is applied last.
        params[2] = (short) Math.max(0, Math.min(params[2], params[3]));
        params[4] = (short) Math.max(0, Math.min(params[4], params[5]));
    }

    public final void changeEnergy(int delta) {
        // Negative deltas spend energy; the clamp keeps the result in range.
        params[4] += delta;
        refreshStats();
    }

    public static final void resetActionState() {
        attackPressed = false;
    }

    /** 事件触发器结算: 由游戏读取EventTrigger.triggerState */
    public final void fireTrigger() {
        // `Game.tickStage` checks this flag after updating all actors, then ends the stage as won
        // when `EventTrigger.triggerState` is 1.
        Game.triggerFired = true;
    }

    // ---- 标志位 ----

    public final boolean hasFlag(int flag) {
        return (stats[2] & flag) != 0;
    }

    public final void setFlag(int flag) {
        stats[2] |= flag;
    }

    public final void clearFlag(int flag) {
        stats[2] &= ~flag;
    }

    // ---- 移动 ----

    /** 向dir方向移动 dx/dy (都为0时用自身速度), 能走时返回true */
    public final boolean updateMoveAnim(int dir, int dx, int dy) {
        // With no explicit step, the actor's speed `params[1]` is used on both axes.
        if (dx == 0 && dy == 0) {
            dx = dy = params[1];
        }
        // Signs come from the 8-direction code. E.g. 7 (down-right) gives sx 1 and sy 1; 2 (up)
        // gives sx 0 and sy -1.
        int sx = dir == 0 || dir == 4 || dir == 6 ? -1 : dir == 1 || dir == 5 || dir == 7 ? 1 : 0;
        int sy = dir == 2 || dir == 4 || dir == 5 ? -1 : dir == 3 || dir == 6 || dir == 7 ? 1 : 0;
        nextX = (short) (stats[8] + sx * dx);
        // Vertical (depth) steps are halved. E.g. dir 7 at speed 6 from (100, 200) tries (106,
        // 203).
        nextY = (short) (stats[9] + sy * (dy >> 1));
        // When blocked or with no map, the position is unchanged, but `nextX`/`nextY` still hold
        // the attempted point.
        if (Game.map == null || Game.map.isBlocked(nextX, nextY)) {
            return false;
        }
        stats[8] = nextX;
        stats[9] = nextY;
        return true;
    }

    public final void moveTo(short x, short y) {
        // A blocked destination is ignored silently; `Game.map` must be loaded.
        if (!Game.map.isBlocked(x, y)) {
            stats[8] = x;
            stats[9] = y;
        }
    }

    // ---- 方向与朝向 ----

    public final void applyDirection() {
        stats[15] = nextDir;
    }

    public final void applyFacing() {
        stats[16] = nextFacing;
    }

    public final void setDirection(short dir) {
        // Both pending and current direction are set, so a later `changeState` keeps this
        // direction.
        nextDir = dir;
        stats[15] = dir;
    }

    public final short facingOfDirection(short dir) {
        switch (dir) {
            case 0:
            case 4:
            case 6:
                return 0;
            case 1:
            case 5:
            case 7:
                return 1;
            // Up and down (2, 3) have no horizontal side, so the current facing is kept.
            default:
                return stats[16];
        }
    }

    public final short directionOfFacing(short facing) {
        return (short) (facing == 0 ? 0 : 1);
    }

    public final short oppositeFacing(short facing) {
        return (short) (1 - facing);
    }

    /** 从x2看向x的水平方向 (被击退的方向) */
    public final short directionToward(int x, int x2) {
        // Equal x counts as x not less than x2 and yields 1 (right).
        return (short) (x < x2 ? 0 : 1);
    }

    public static final byte directionIndex(int direction) {
        // E.g. direction 0 (left) maps to 4 (up-left), and 3 (down) maps to 6 (down-left).
        return circleTable[direction];
    }

    // ---- 绘制 ----

    public void drawActor(Graphics g, int x, int y) {
        AnimationData anim = currentAnimation();
        if (anim != null) {
            // Left facing draws mirrored; `drawFlags` selects part poses and is passed as null for
            // the defaults.
            anim.drawWithPose(g, stats[7], counters[0], x, y, stats[16] == 0, drawFlags);
        }
    }

    /** 头顶的生命/能量条 */
    public final void drawStatusBar(Graphics g, int x, int y) {
        // No bar is drawn for the player, who has the HUD bars, or for actors without a positive
        // maximum health.
        if (params == null || params.length < 4 || params[3] <= 0 || this == Game.player) {
            return;
        }
        // A 20-pixel health bar centred on x.
        drawBar(g, x - 10, y, 20, params[2], params[3], 0xFF0000);
    }

    /** 屏幕顶部的生命条 (value/max) */
    public final void drawHealthBar(Graphics g, int value, int max) {
        drawBar(g, 110, 20, 60, value, max, 0xFF0000);
    }

    /**
     * Draws a black frame 1 pixel larger on each side around a 3-pixel-high fill.
     */
    static final void drawBar(Graphics g, int x, int y, int width, int value, int max, int color) {
        g.setColor(0);
        g.fillRect(x - 1, y - 1, width + 2, 5);
        g.setColor(color);
        // The fill width is the clamped value times width over max. E.g. 45 of 100 over 60 pixels
        // gives 27; a max of zero or less draws no fill.
        g.fillRect(x, y, max <= 0 ? 0 : Math.max(0, Math.min(value, max)) * width / max, 3);
    }
}
