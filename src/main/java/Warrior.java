/*
 * Runs the hero actor once per frame. updateLogic applies any knockback arc, regenerates
 * params[4], turns key sequences and direction keys into inputState, checks that input for
 * reversed direction, and then calls the handler for the current state in stats[3]. Every state
 * switch goes through changeState. It records the previous state, resets per-state counters, sets
 * the shared cooldown and may refuse attack states when params[4] is below params[17].
 * attackNearby and attackGroup settle hits on hit frames against the Game enemy and object lists.
 * recalcStats rebuilds the params block from a cubic level formula, growthStats and the static
 * equipBonus. Static flags such as critFlag, pendingEffect, hitX and hitY carry events from combat
 * code to drawActor, which spawns the effects.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 英雄角色类，继承Actor
 */
public final class Warrior extends Actor {
	
	/** 状态到动作编号的映射 */
	public static final short [][] stateSkillTable = {
		{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {12}, {13}, {14}, {15},
		{5}, {6}, {7}, {16}, {17}, {18}, {19}, {20}, {24}, {25}, {27}, {27}, {-24}, {-25}, {-26}, {-27}, {-28},
		{-29}, {-30}, {28}, {29}, {30}, {34}, {35}, {-36}, {-37}, {-38}, {-20}, {-20}, {32}, {11}
	};
   
	/** 连招输入槽 »SLOT_STATE 0 |SLOT_PRIORITY 1 | SLOT_TIMER 2|SLOT_NEEDS_HIT 3|SLOT_SKILL 4|SLOT_PERIOD  5*/
	public int [][] skillSlots;
	/** 每个连招槽对应的按键序列 */
	public int [][] skillHitTable;
	/**
	 * Column indexes into each skillSlots row. They are non-final statics, so a change here moves
	 * the column for every reader.
	 */
	public static int SLOT_STATE = 0;
	public static int SLOT_PRIORITY = 1;
	public static int SLOT_TIMER = 2;
	public static int SLOT_NEEDS_HIT = 3;
	public static int SLOT_SKILL = 4;
	public static int SLOT_PERIOD = 5;
	/** 状态切换锁定 */
	public static  boolean transitionLocked = false;
	public static boolean demoMode = false;
	/** 动作输入 */
	public int inputState;
	/**
	 * Index into Game.actors of an enemy grabbed by updateMoveState, or -1 when none. changeState
	 * clears it for states 1 and 5 to 7, and receiveHit releases the grabbed enemy to state 1.
	 */
	public int targetIndex;
	/** 输入方向与当前朝向相反 */
	private boolean actionBlocked;
	/** 连击段数 */
	private int comboStep;
	/**
	 * Grows by one each frame and by 50 per landed hit, so comboCounter / 50 is the combo level.
	 * When it reaches a value ending in 49 it drops to 0. For example, after three hits it holds
	 * 150; if 49 frames pass with no hit it reaches 199 and resets, so hits must land within that
	 * window to keep the chain.
	 */
	public int comboCounter;
	/**
	 * Shared by all instances. updateLogic counts it down while it is at least 0, canBeAttacked
	 * needs it at 0 or below, and changeState sets it to 40 or 0 for certain states.
	 */
	public static int cooldown = -1;
	public short[] baseStats;
	/**
	 * Static, so all Warrior instances share one bonus block; recalcStats reads slots 3, 5, 6 and
	 * 7.
	 */
	public static short[] equipBonus = new short[12];
	public short[] growthStats;
	/**
	 * Grown by addHitCount; drawActor levels up once it reaches levelThreshold, and onLevelAdvance
	 * sets it back to 0.
	 */
	public int comboDamage;
	/**
	 * Taken from column 11 of the stat formula in recalcStats rather than stored in baseStats.
	 */
	public int levelThreshold;
	/**
	 * Frame counter for the 30-frame regeneration ticks in updateLogic and updateIdleRegen.
	 */
	public int frameTimer;
	/**
	 * Ground line of the knockback arc. It tracks stats[9] while not jumping, so each arc starts
	 * and lands at the position held before it.
	 */
	public short jumpBaseY;
	public boolean isJumping;
	public int pulseCount;
	/**
	 * Added to stats[9] on each even lungeTick, while jumpGravity is added to the velocity, which
	 * gives a parabola.
	 */
	public short jumpVelocity;
	public short jumpGravity;

	public int damageTaken;
	public boolean recoveryPending;
	public int maxCombo;
	public int killCount;
	public int extraValue;
	public Hashtable cachedSprites;

	public static int sessionCount = 0;
	public static boolean hpSnapshotPending = false;
	public boolean inSpecialMode;
    public short appearanceType;
    /**
     * Counts frames of the current arc. Physics run only on even values, so the arc moves at half
     * the frame rate.
     */
    private int lungeTick;
    public boolean toggleFlag;
    /**
     * Set when a hit connects this frame. While it is true, updateLogic does not advance
     * counters[1].
     */
    public boolean hitLanded;
    /**
     * Number of extra attack requests queued during the current swing of states 5 to 7.
     */
    public int pendingHits;
    /**
     * Width of the round banner box drawn in drawActor, three characters wide.
     */
    private static final int barWidth = 3 * GameConfig.charWidth;
    /**
     * Set by attackNearby on a critical hit and cleared by drawActor once the critical effect is
     * spawned in effect slot 5.
     */
    public static boolean critFlag;
    public boolean effectActive;
    public boolean specialActive;
    public boolean flashActive;
    /**
     * Frames since the last level-up in drawActor; the level-up flash is only cleared once this is
     * nonzero.
     */
    public static int levelUpTick;
    public static boolean pendingEffect;
    /**
     * Position of the last target struck, shared statically so drawActor can place the critical
     * effect there.
     */
    public static int hitX;
    public static int hitY;

    static {
        String[] messages = {"\u88c5\u5907\u6210\u529f", "\u7b49\u7ea7\u4e0d\u591f",
                "\u8fd9\u662f\u5176\u4ed6\u6b66\u5c06\u7684\u88c5\u5907",
                "\u8fd9\u4ef6\u88c5\u5907\u4f60\u5df2\u7ecf\u7a7f\u4e0a\u4e86"};
    }
    
	public Warrior() {
		new Vector();
		baseStats = new short[12];  
		growthStats = new short[12];
		// Seeded from Game.tickCount minus one; updateLogic increments it before testing % 30.
		frameTimer = (int) (Game.tickCount - 1L);
		hitLanded = false;
		pendingHits = 0;
		// Row i lists the key codes that must be held in order for slot i. Row 0 is empty, and its
		// slot starts at state -2, so advanceSkillHits never indexes it. Rows 7 and 8 need the
		// same code twice.
		skillHitTable = new int[][]{new int[0], {32}, {128}, {2048}, {8192}, {262656}, {262656}, {260, 260}, {1032, 1032}};
		// Each row holds progress, priority, timer, whether the last key must still be held, the
		// inputState produced on completion, and the timeout period. Rows 5 and 6 both produce 18
		// at priority 2 with period 1; row 6 also needs its key held.
		skillSlots = new int[][]{
		//SLOT_STATE 0 |SLOT_PRIORITY 1 | SLOT_TIMER 2|SLOT_NEEDS_HIT 3|SLOT_SKILL 4|SLOT_PERIOD  5	
		{-2, -1, 0, 1, 0, 1},
		{0, 1, 0, 0, 19, 6},
		{0, 1, 0, 0, 29, 6},
		{0, 1, 0, 0, 21, 6},
		{0, 1, 0, 0, 22, 6},
		{0, 2, 0, 0, 18, 1},
		{0, 2, 0, 1, 18, 1},
		{0, 1, 0, 1, 11, 6},
		{0, 1, 0, 1, 12, 6}

	};
		targetIndex = -1;
		new Hashtable();
		cachedSprites = new Hashtable();
	}
	
	
	  /**
     * Resets the combat stat array to level 1 and recalculates all stats.
     */
    public final void initialize() {
        hpSnapshotPending = false;
        params = new short[34];
        params[15] = stats[23];
        params[16] = stats[24];
        params[12] = stats[25];
        params[17] = stats[26];
        params[18] = stats[27];
        params[20] = 0;
        params[22] = -1;
        params[23] = -1;
        params[24] = -1;
        params[25] = -1;
        params[26] = -1;
        params[0] = 1;
        if (params[20] > GameConfig.roles.length) {
            params[20] = (short) (params[20] - 1);
        }
        // Must run after params[0] and params[20] are set, because recalcStats uses params[0] as
        // the level and params[20] as the row of StageData.statTable.
        recalcStats((byte) 0);
        // Written directly instead of through changeState, so no animation, cooldown or energy
        // check happens during reset.
        stats[3] = 0;
        // nextDir and nextFacing are copied from the current values, so the applyFacing and
        // applyDirection calls inside changeState do not turn the hero.
        nextDir = stats[15];
        nextFacing = stats[16];
        cooldown = -1;
    }

	 /**
     * Recalculate all stats from the level-based growth formula,
     * the growth accumulators and the equipment bonuses.
     *
     * @param source 0 or 7 also refills the current values from the maximums
     */
    public final void recalcStats(byte source) {
        // A fresh array on each call, so values from an earlier level never build up.
        baseStats = new short[12];
        short level = params[0];
        
       
       for (int statIndex = 0; statIndex < 12; statIndex++) {
    short cubicCoef = StageData.statTable[params[20]][statIndex][0];
    short quadCoef = StageData.statTable[params[20]][statIndex][1];
    short linearCoef = StageData.statTable[params[20]][statIndex][2];
    short constCoef = StageData.statTable[params[20]][statIndex][3];        
    // Each term is divided by 100 on its own, so each one truncates separately. For example, level
    // 2 with coefficients 100, 200, 300, 500 gives 8 + 8 + 6 + 5 = 27.
    int statValue = level * level * level * cubicCoef / 100
            + level * level * quadCoef / 100
            + level * linearCoef / 100
            + constCoef / 100;            
    if (statIndex == 11) {
        levelThreshold = statValue;
    } else {
        baseStats[statIndex] = (short) statValue;
    }
}
        
        // Growth accumulators are added after the level formula and before any equipment bonus.
        for (int k = 0; k < 12; k++) {
            baseStats[k] += growthStats[k];   
        }
        
        params[32] = baseStats[7];
        // params[3] and params[5] are the maxima including equipment; params[2] and params[4] are
        // the current values refilled from them.
        params[3] = (short) (baseStats[1] + equipBonus[3]);
        params[5] = (short) (baseStats[3] + equipBonus[5]);
        
        // Only sources 0 and 7 refill the current values. Other callers keep the current values
        // and change only the maxima.
        if (source == 0 || source == 7) {   
            params[2] = params[3];
            params[4] = params[5];
        }
        
        params[6] = baseStats[4];
        params[7] = baseStats[5];
        
        // Percentage bonus. For example, baseStats[4] = 50 with baseStats[9] = 20 gives 50 + 50 *
        // 20 / 100 = 60. The compound assignment narrows back to short without an explicit cast.
        params[6] += params[6] * baseStats[9] / 100;
        params[7] += params[7] * (baseStats[10] + equipBonus[7]) / 100;
        
        params[8] = (short) (baseStats[6] + equipBonus[6]);
        // params[1] here is the movement speed that changeState last wrote, so this difference
        // depends on the state at recalculation time.
        params[21] = (short) (baseStats[7] - params[1]);
        
        // When Game.flagTable[44] is set, both maxima are forced to 999. receiveHit also reads
        // this flag to keep params[2] from dropping below 1.
        if (Game.flagTable[44] > 0) {
            params[3] = 999;
            params[5] = 999;
            if (source == 0 || source == 7) {
                params[2] = params[3];
                params[4] = params[5];
            }
        }
        
        refreshStats();
    }

    /** 使用当前状态对应的动作技能 */
    public final void applyState() {
    // The table has 46 entries, for states 0 to 45, so state 100 must be handled before lookup.
    // Entry 33 is negative, so state 33 also needs its own animation. Any negative entry plays
    // nothing and leaves the current animation running.
    if (stats[3] == 100) {
        super.playAnim((short) 1);
    }else if (stats[3] == 33) {
        super.playAnim((short) 28);
    } else if (stateSkillTable[stats[3]][0] >= 0) {
        super.playAnim(stateSkillTable[stats[3]][0]);
    } 
}



	public final boolean updateLogic() {
		boolean accept = false;
		// In special mode the combat pipeline is skipped entirely; only movement input is
		// processed.
		if (inSpecialMode) {
        updateSpecialMode();
        return false;
    }
		// While hpSnapshotPending is set, both current values are pinned to their maxima every
		// frame.
		if (hpSnapshotPending) {
        params[2] = params[3];
        params[4] = params[5];
    }
		// Example arc with velocity -6 and gravity 2: on even ticks the offset goes -6, -10, -12,
		// -12, -10, -6, 0. The hero lands when stats[9] returns to jumpBaseY, thirteen ticks after
		// the start. Zero gravity lands at once.
		if (isJumping) {
        if (lungeTick % 2 == 0) {
            stats[9] += jumpVelocity;
            jumpVelocity += jumpGravity;
        }
        if (stats[9] >= jumpBaseY || jumpGravity == 0) {
            stats[9] = jumpBaseY;
            // Landing while in state 24 moves on to state 44.
            if (stats[3] == 24) {
                changeState((short) 44);
            }
            stats[4] = 0;
            isJumping = false;
        }
        lungeTick++;
    } else {
        jumpBaseY = stats[9];
    }
		++frameTimer;
		// Regeneration is frozen in attack, hurt and summon states by resetting frameTimer. In
		// other states params[4] gains one point every 30 frames.
		switch (stats[3]) {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 13:
        case 14:
        case 18:
        case 33:
        case 34:
            frameTimer = 0;
            break;
        default:
            if (frameTimer % 30 == 0) {
                params[4]++;
                refreshStats();
                frameTimer = 0;
            }
    }
		// Order matters: key sequences advance first, then readInputSkills resolves inputState and
		// ages slots, then updateStateTransitions checks that input for reversal before the state
		// handler reads it.
		if (KeyInput.hasAnyPressed()) {
        advanceSkillHits();
    }
    readInputSkills();
    updateStateTransitions();
    // The combo counter does not tick in state 20 or while the game is paused or a dialog is
    // shown.
    if (stats[3] != 20 && !Actor.paused && !Actor.dialogShowing) {
        comboCounter++;
    }
    // maxCombo keeps the highest combo level reached, read before the 49-frame reset can clear it.
    if ((comboCounter / 50) > maxCombo) {
        maxCombo = comboCounter / 50;
    }
    if (comboCounter % 50 == 49) {
        comboCounter = 0;
    }
    if (isActive()) {
        onNewFrame();
    }
    if (cooldown >= 0) {
        cooldown--;
    }
    switch (stats[3]) {
       
        case 0:
            updateIdleState();
            break;
        case 1:
            updateMoveState();
            break;
        case 2:
            updateGuardState();
            break;
        case 5:
        case 6:
        case 7:
            updateAttackState();
            break;
        case 8:
            updateRecover();
            break;
        case 9:
            updateAttackCombo();
            break;
        case 11:
        case 12:
        case 13:
        case 14:
            updateFallback();
            break;
        case 18:
            updateStun();
            break;
        case 19:
            updateDodge();
            break;
        case 20:
            updateFallback();
            break;
        case 21:
            updateIdleRegen();
            break;
        case 22:
            updateCharge();
            break;
        case 23:
        case 24:
            updateReady();
            break;
        case 25:
            updateSpecial1();
            break;
        case 26:
        case 27:
            updateSpecial2();
        	break;
        case 31:
            updateBlock();
            break;
        case 33:
        case 34:
        updateSummon();
            break;
        case 36:
            updateRest();
            break;
        case 37:
            updateDash();
            break;
        case 38:
            updateGrab();
            break;
        case 39:
            updateHurt();
            break;
        case 40:
            updateBounce();
            break;
        case 41:
            updateFinish();
            break;
        case 44:
            handleInteractTap();
            break;
        case 100:
            updateAi();
            break;
        default:
            break;
    }
    // counters[1] is held still on frames where a hit landed, since hitLanded is set by the attack
    // code run in the state handler above.
    if (isActive() && !hitLanded) {
        counters[1] += this.frameGain();
    }
		// accept is never changed, so every path returns false.
		return accept;
	}



	private void handleInteractTap() {
    // The first time the animation finishes, the toggle is only armed; the second time, the state
    // moves to 22. So the animation plays through twice before leaving state 44.
    if (isAnimationDone()) {
        if (toggleFlag) {
            changeState((short) 22);
            toggleFlag = false;
            return;
        }
        toggleFlag = true;
    }
    if (isActive()) {
        attackNearby();
    }
}

public final boolean isSameRow(Actor target) {
    if (target instanceof EnemyActor) {
        Actor enemy = (EnemyActor) target;
        // Compares against jumpBaseY rather than stats[9], so an airborne hero is judged by the
        // ground line, within 14 units.
        if (Math.abs(jumpBaseY - enemy.stats[9]) <= 14) {
            return true;
        }
    }
    return false;
}
     

   public final void updateIdleState() {
    // inputState values come from readInputSkills: 1 to 4 are direction keys, and larger values
    // come from completed key-sequence slots.
    switch (inputState) {
        
        case 0:
            // Counts idle frames with no input; on the 41st frame the hero enters state 21, which
            // regenerates params[2].
            stateTicks++;
            if (stateTicks > 40) {
                changeState((short) 21);
                return;
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            if (stats[15] != nextDir) {
                applyFacing();
                applyDirection();
                changeState((short) 1);
                return;
            }
            changeState((short) 1);
            return;
        case 9:
        case 10:
        case 11:
        case 12:
            changeState((short) 2);
            return;
        case 17:
            changeState((short) 3);
            return;
        case 18:
            // canRetreat always returns false, so an attack input from idle always starts state 5.
            if (!canRetreat()) {
                changeState((short) 5);
                return;
            }
            changeState((short) 19);
            return;
        case 19:
        case 20:
        case 21:
        case 22:
            changeState((short) 0);
            return;
        case 29:
            changeState((short) 18);
            return;
    }
}

public final void updateMoveState() {
    // On an active frame with no grabbed enemy, the first enemy in the attack box is taken into
    // state 10. It is turned to face the hero and placed one unit ahead and one unit up, and the
    // frame's input is skipped.
    if (isActive() && targetIndex == -1 && findTarget(0)) {
        Game.actors[targetIndex].nextFacing = oppositeFacing(stats[16]);
        Game.actors[targetIndex].changeState((short) 10);
        if (stats[16] == 0) {
            Game.actors[targetIndex].stats[8] = (short) (stats[8] - 1);
        } else {
            Game.actors[targetIndex].stats[8] = (short) (stats[8] + 1);
        }
        Game.actors[targetIndex].stats[9] = (short) (stats[9] - 1);
        return;
    }
    // Pressing the direction opposite to movement stops the hero instead of turning in place;
    // updateStateTransitions sets this flag.
    if (actionBlocked) {
        changeState((short) 0);
        return;
    }
    switch (inputState) {
        case 0:
            changeState((short) 0);
            return;
        case 1:
        case 2:
        case 3:
        case 4:
            if (stats[15] != nextDir) {
                applyFacing();
                applyDirection();
            }
            this.updateMoveAnim(stats[15], (int) params[1], (int) params[1]);
            return;
        // Inputs 9 to 12 keep the current state.
        case 9:
        case 10:
        case 11:
        case 12:
            return;
        case 17:
            changeState((short) 3);
            return;
        case 18:
            changeState((short) 5);
            return;
        case 19:
            changeState((short) 11);
            return;
        case 20:
            changeState((short) 12);
            return;
        case 21:
            changeState((short) 13);
            return;
        case 22:
            changeState((short) 14);
            return;
    }
}

public final void updateGuardState() {
    if (actionBlocked) {
        changeState((short) 0);
        return;
    }
    switch (inputState) {
        case 0:
            // A positive count jumps straight to -1; from 0 it steps down by one. After six
            // straight frames without input the count passes -5 and the guard returns to idle.
            if (stateTicks > 0) {
                stateTicks = -1;
            } else {
                stateTicks--;
            }
            if (stateTicks < -5) {
                changeState((short) 0);
            }
            this.updateMoveAnim(stats[15], (int) params[1], (int) params[1]);
            return;
        case 1:
        case 2:
        case 3:
        case 4:
            if (stats[15] != nextDir) {
                applyFacing();
                applyDirection();
            }
            this.updateMoveAnim(stats[15], (int) params[1], (int) params[1]);
            return;
        case 9:
        case 10:
        case 11:
        case 12:
            if (stats[15] != nextDir) {
                applyFacing();
                applyDirection();
            }
            this.updateMoveAnim(stats[15], (int) params[1], (int) params[1]);
            return;
        case 17:
            changeState((short) 4);
            return;
        case 18:
            // Attacking from guard first turns the movement direction to match the facing, then
            // starts state 9.
            nextDir = this.directionOfFacing(stats[16]);
            applyDirection();
            changeState((short) 9);
            return;
        case 19:
            changeState((short) 11);
            return;
        case 20:
            changeState((short) 12);
            return;
        case 21:
            changeState((short) 13);
            return;
        case 22:
            changeState((short) 14);
            return;
    }
}

public final boolean canRetreat() {
	return false;
}

public final void updateAttackState() {
    // On active frames the hit check runs and the direction is locked to the facing, so a swing
    // cannot drift sideways.
    if (this.isActive()) {
        this.refreshStats();
        this.attackNearby();
        this.nextDir = this.directionOfFacing(this.stats[16]);
        this.applyDirection();
    }
    switch (inputState) {
        case 0:
            if (isAnimationDone()) {
                // Queued requests chain the swings: comboStep 0, 1, 2 give states 5, 6, 7. A
                // request made during state 7 raises comboStep to 3 and the chain ends in idle.
                // changeState itself resets pendingHits and sets comboStep for 5 to 7.
                if (pendingHits > 0) {
                    pendingHits--;
                    comboStep++;
                    if (comboStep > 2) {
                        comboStep = 0;
                        changeState((short) 0);
                        return;
                    }
                    changeState((short) (5 + comboStep));
                    return;
                }
                changeState((short) 0);
                return;
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            if (isAnimationDone()) {
                changeState((short) 1);
            }
            if (stats[15] != this.nextDir) {
                this.applyFacing();
                this.applyDirection();
                return;
            }
            break;
        case 9:
        case 10:
        case 11:
        case 12:
            if (isAnimationDone()) {
                changeState((short) 2);
            }
            if (stats[15] != this.nextDir) {
                this.applyFacing();
                this.applyDirection();
                return;
            }
            break;
        case 17:
            changeState((short) 3);
            return;
        case 18:
            // Counts every frame that attack input is present, so holding attack keeps requests
            // queued.
            this.pendingHits++;
            if (isAnimationDone()) {
                if (pendingHits > 0) {
                	pendingHits--;
                	comboStep++;
                } else {
                    comboStep = 0;
                }
                // Unlike the no-input branch, an overflow here returns to state 5, so held attack
                // input keeps cycling the three swings.
                if (this.comboStep > 2) {
                    comboStep = 0;
                    changeState((short) (5 + this.comboStep));
                    return;
                }
                changeState((short) (5 + this.comboStep));
                return;
            }
            break;
        case 19:
            changeState((short) 11);
            return;
        case 20:
            changeState((short) 12);
            return;
        case 21:
            changeState((short) 13);
            return;
        case 22:
            changeState((short) 14);
            return;
    }
}

/** 技能后摇 */
public final void updateRecover() {
    // Recovery after a refused or spent attack still runs hit frames and then returns to idle.
    this.attackNearby();
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

/** 刺击放下重击 */
public final void updateAttackCombo() {
    // State 9 swings while allowing movement; when the animation ends it returns to guard if a
    // direction is held, or to idle otherwise.
    this.attackNearby();
    switch (inputState) {
        case 0:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            this.updateMoveAnim(stats[15], (int) params[1], (int) params[1]);
            return;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if (isAnimationDone()) {
                changeState((short) 2);
            }
            if (stats[15] != this.nextDir) {
                this.applyFacing();
                this.applyDirection();
            }
            this.updateMoveAnim(stats[15], (int) this.params[1], (int) this.params[1]);
            return;
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            if (isAnimationDone()) {
                changeState((short) 2);
            }
            if (stats[15] != this.nextDir) {
                this.applyFacing();
                this.applyDirection();
            }
            this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
            return;
        case 17:
            if (isAnimationDone()) {
                changeState((short) 0);
                return;
            }
            break;
        case 18:
            if (isAnimationDone()) {
                changeState((short) 0);
                return;
            }
            break;
        case 19:
            if (isAnimationDone()) {
                changeState((short) 0);
                return;
            }
            break;
        case 20:
            if (isAnimationDone()) {
                changeState((short) 0);
                return;
            }
            break;
        case 21:
            if (isAnimationDone()) {
                changeState((short) 0);
                return;
            }
            break;
    }
}

public final void updateDodge() {
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateStun() {
    if (isAnimationDone()) {
        // After its animation, state 18 always continues into state 12.
        changeState((short) 12);
    }
}

public final void updateFallback() {
    // Shared by states 11 to 14 and 20: the hit check runs until the animation ends, then the hero
    // returns to idle.
    this.attackNearby();
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateCharge() {
    this.attackNearby();
    if (isAnimationDone()) {
        changeState((short) 0);
    }
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateIdleRegen() {
    // Adds to params[2] every 30 frames. Because state 21 is not in the freeze list of
    // updateLogic, params[4] also regenerates here.
    if (this.frameTimer % 30 == 0) {
        params[2]++;
        refreshStats();
        this.frameTimer = 0;
    }
    if (this.inputState > 0) {
        changeState((short) 0);
    }
}

public final void updateReady() {
    // Waits for both the animation and any knockback arc to finish, then snaps to the ground line
    // before going idle.
    if (isAnimationDone() && !this.isJumping) {
        this.stats[9] = this.jumpBaseY;
        changeState((short) 0);
    }
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateSpecial1() {
    // Both special states and state 31 below end in state 22, whose animation then ends in idle.
    if (isAnimationDone()) {
        changeState((short) 22);
    }
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateSpecial2() {
    if (isAnimationDone()) {
        changeState((short) 22);
    }
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateBlock() {
    if (isAnimationDone()) {
        changeState((short) 22);
    }
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateSummon() {
    if (isAnimationDone()) {
        // State 33 is entered when params[2] falls to 0 or below; after its animation the whole
        // game moves to state 5.
        Game.setState((byte) 5);
    }
}

public final void updateRest() {
    // Overrides the attack value each frame of state 36, so hits in this state deal damage based
    // on 5000 until recalcStats writes params[6] again.
    params[6] =  5000;
    this.attackNearby();
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateDash() {
    // Every branch fixes the speed at 12 and moves in direction 1, 5 or 7. The value changeState
    // wrote to params[1] is overwritten, so speed only returns to normal after the next state
    // change.
    switch (inputState) {
        case 0:
            params[1] = (short) (12);
            nextDir = 1;
            applyDirection();
            break;
        case 1:
        case 6:
        case 9:
        case 14:
            params[1] = (short) (12);
            nextDir = 5;
            applyDirection();
            break;
        case 2:
        case 8:
        case 10:
        case 16:
            params[1] = (short) (12);
            nextDir = 7;
            applyDirection();
            break;
        case 3:
        case 11:
            params[1] = (short) (12);
            nextDir = 1;
            applyDirection();
            break;
        case 4:
        case 12:
            params[1] = (short) (12);
            nextDir = 1;
            applyDirection();
            break;
        case 5:
        case 13:
            params[1] = (short) (12);
            nextDir = 5;
            applyDirection();
            break;
        case 7:
        case 15:
            params[1] = (short) (12);
            nextDir = 7;
            applyDirection();
            break;
    }
    this.attackNearby();
    this.updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
}

public final void updateGrab() {
    // params[4] is held at its maximum for the whole grab.
    this.params[4] = this.params[5];
    // Keeps the hero at the camera position plus 88 unless the layer-2 tile there reads 1.
    if (Game.map.getTile((byte) 2, Game.cameraX + 88, this.stats[9]) != 1) {
        this.stats[8] = (short) (Game.cameraX + 88);
    }
    if (isAnimationDone()) {
        changeState((short) 0);
    }
    // On a hit frame, every targetable enemy is struck whatever its range. Damage is (valueA - 1)
    // * 20; for example, a value of 3 deals 40.
    if (isActive() && this.isHitFrame()) {
            Game.shakeScreen(1, 400);
            this.hitLanded = false;
            for (int index = 0; index < Game.enemyCount; ++index) {
                Actor target;
                if ((target = Game.actors[Game.enemyIds[index]]) != null && target.isTargetable() && target.canBeAttacked()) {
                    target.nextDir = directionToward(target.stats[8], this.stats[8]);
                    target.changeState((short) (13 + this.getSkillVariant()));
                    target.receiveHit(this, (Game.animData[this.stats[6]].getValueA(this.stats[7], this.counters[0]) - 1) * 20);
                }
            }
    }
}

public final void updateHurt() {
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateBounce() {
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateFinish() {
    if (isAnimationDone()) {
        changeState((short) 0);
    }
}

public final void updateAi() {
    // State 100 hands control to scripted movement toward targetX and targetY.
    this.moveTowardTarget();
}



    /** 朝目标点移动，到达或多次受阻后恢复待机 */
    public final void moveTowardTarget() {
        // X is corrected before Y, and direction 1 is the default when the hero already stands on
        // the target.
        int dir = 1;
        
        if (stats[8] < targetX) {
            dir = 1;
        } else if (stats[8] > targetX) {
            dir = 0;
        } else if (stats[9] < targetY) {
            dir = 3;
        } else if (stats[9] > targetY) {
            dir = 2;
        }
        
        if (dir != stats[15]) {
            setDirection((short) dir);
        }
        
        nextFacing = facingOfDirection((short) dir);
        applyFacing();
        // Each failed move adds one to blockedSteps; nothing here resets it.
        if (updateMoveAnim(stats[15], 0, 0)) {
            // 移动成功
        } else {
            blockedSteps++;
        }
        // 防止越过目标
        switch (stats[15]) {
            case 0: // 左
                if (nextX < targetX) {
                    stats[8] = targetX;
                }
                break;
            case 1: // 右
                if (nextX > targetX) {
                    stats[8] = targetX;
                }
                break;
            case 2: // 上
                if (nextY < targetY) {
                    stats[9] = targetY;
                }
                break;
            case 3: // 下
                if (nextY > targetY) {
                    stats[9] = targetY;
                }
                break;
        }
        // 检查是否到达目标或尝试太多次
        if (blockedSteps >= 4 || (stats[8] == targetX && stats[9] == targetY)) {
            changeState((short) 0);
            setDirection(targetDir);
            nextFacing = facingOfDirection(targetDir);
            applyFacing();
            if (hasFlag(2048)) {
                clearFlag(2048);
                Actor.scriptedCount--;
            }
        }
    }


    
    /**
     * 渲染英雄
     */
    public final void drawActor(Graphics g, int cx, int cy) {
       
        // Clears effect slot 1 whenever params[11] is 0 or below.
        if (params[11]<= 0) 
        	Effects.slots[1] = null;

       if(inSpecialMode) {
    	   drawSpecialMode(g,cx,cy);
    	   return;
       }
       
        AnimationData anim;
        if ((anim = currentAnimation()) == null) {
            return;
        }
        // The pose is mirrored when stats[16] is 0.
        anim.drawWithPose(g, stats[7], counters[0], cx, cy,stats[16] == 0, drawFlags);
       
        if (!hasFlag(8192)) {
            drawStatusBar(g, cx, cy - 50);
        }
        // 升级效果 - 独立英雄
        if( this.comboDamage>=this.levelThreshold) {
        this.onLevelAdvance(1);
        levelUpTick=0;
        }
        flashActive = Effects.slots[0] != null && !Effects.slots[0].isFinished();
        // The level-up flash is cleared only once effect slot 0 has finished and at least one
        // frame has passed since the level-up.
        if (recoveryPending && !flashActive && levelUpTick!= 0) {
            Actor.levelUpFlash = false;
            recoveryPending = false;
        }
        levelUpTick++;
        // 重击预设锁定效果
        specialActive = Effects.slots[5] != null && !Effects.slots[5].isFinished();
        // The critical effect waits until slot 5 is free. critFlag stays set until then, and a
        // later normal hit in attackNearby clears it.
        if (critFlag && !specialActive) {
            Effects.spawnAt((byte) 5, Game.spriteSheet, (short) (39 + Chance.randomInt(2)), hitX, hitY, (byte) 1);
            Effects.spawnOn((byte) 6, Game.spriteSheet, (short) 61, 88, 104, null, (byte) 1);
            Game.shakeScreen(4, 400);
            critFlag = false;
        }
     // 攻击效果 - 独立英雄
        effectActive = Effects.slots[2] != null && !Effects.slots[2].isFinished();
        // Set by changeState on entering states 11 to 14. The effect in slot 2 follows the hero
        // and is drawn relative to the camera.
        if (pendingEffect && !effectActive ) {
            Effects.spawnOn((byte) 2, Game.spriteSheet, (short) 67, stats[8] - Game.cameraX, stats[9] - Game.cameraY, this, (byte) 1);
            pendingEffect = false;
        }
        //轮次
        if (Game.player.stats.length > 34 && Game.player.stats[34] == 1 && RoundInfo.round<3) {
        	g.setColor(0);
        	g.fillRect(110, 35, barWidth, GameConfig.fontHeight);
			 StringBuffer lev = new StringBuffer();
	         lev.append("第"); 
	         lev.append(RoundInfo.round+1); 
	         lev.append("轮");
	         TextRenderer.drawText(g, lev.toString(), 110 + barWidth / 2, 35 + GameConfig.fontHeight/ 2, 3, 0x75F2DC);
	         
    	 } 
        
    }
    
    /**
     * 重写碰撞盒
     */
    public final byte [][] getCollisionBoxes() {
    	return null;
    }

    /** 是否可被攻击/默认可以被攻击 */ 
    public final boolean canBeAttacked() {
    	// A current value of exactly -1 makes the hero immune to both attack checks.
    	if(params != null && params[2] == -1) return false;
        // The listed states, flag 8192 and a positive cooldown all block being attacked; flags 16
        // and 8 must both be set.
        return hasFlag(16) && hasFlag(8)
                && !hasFlag(8192) && stats[3] != 33 && stats[3] != 20 && stats[3] != 34
                && stats[3] != 23&& stats[3] != 27&& stats[3] != 11&& stats[3] != 22
                && stats[3] != 37&& stats[3] != 39&& stats[3] != 40&& stats[3] != 41&& stats[3] != 38
                && cooldown <= 0;
    }

    /** 是否可被击中/默认可以被攻击*/
    public final boolean canBeHit() {
      if(params != null && params[2] == -1) return false; 
      // States 22 to 34 inclusive cannot be hit, a wider band than canBeAttacked excludes.
      return hasFlag(16) && hasFlag(8)	
      && !hasFlag(8192)
      && (stats[3] < 22 || stats[3] > 34);
    }
   
    /** 根据当前输入更新动作技能 */
    public final void updateStateTransitions() {
    // Inputs not listed leave nextFacing and nextDir at their last values, so the reversal test
    // below still runs against the previous request.
    actionBlocked = false;
    switch (inputState) {
        case 3:
        case 5:
        case 7:
        case 11:
        case 13:
        case 15:
            nextFacing = 0;
            break;
        case 4:
        case 6:
        case 8:
        case 12:
        case 14:
        case 16:
            nextFacing = 1;
            break;
    }
    switch (inputState) {
        case 1:
        case 9:
            nextDir = 2;
            break;
        case 2:
        case 10:
            nextDir = 3;
            break;
        case 3:
        case 11:
            nextDir = 0;
            break;
        case 4:
        case 12:
            nextDir = 1;
            break;
        case 5:
        case 13:
            nextDir = 4;
            break;
        case 6:
        case 14:
            nextDir = 5;
            break;
        case 7:
        case 15:
            nextDir = 6;
            break;
        case 8:
        case 16:
            nextDir = 7;
            break;
    }
    // A request for the exact opposite of the current direction sets actionBlocked; the pairs are
    // 2/3, 0/1, 4/7 and 5/6. For example, moving in direction 0 and pressing input 4 gives nextDir
    // 1, which is blocked, and the move state goes idle.
    if (nextDir == 2 && stats[15] == 3) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 3 && stats[15] == 2) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 0 && stats[15] == 1) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 1 && stats[15] == 0) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 4 && stats[15] == 7) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 7 && stats[15] == 4) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 5 && stats[15] == 6) {
        actionBlocked = true;
        return;
    }
    if (nextDir == 6 && stats[15] == 5) {
        actionBlocked = true;
        return;
    }
}
    
    /** 读取方向键与已完成的连招输入，得出本帧的输入状态 */
    public final void readInputSkills() {
    // Input is read only while Game.state is 4; otherwise it is cleared every frame.
    if (Game.state != 4) {
        this.inputState = 0;
        return;
    }
    int best = 0;
    this.inputState = 0;
    // Only the first held direction code in this order counts.
    if (KeyInput.isHeld(65)) {
        this.inputState = 1;
    } else if (KeyInput.isHeld(4098)) {
        this.inputState = 2;
    } else if (KeyInput.isHeld(260)) {
        this.inputState = 3;
    } else if (KeyInput.isHeld(1032)) {
        this.inputState = 4;
    }
    // Slot 0 has priority -1 and starts as best, so the first completed slot overrides a held
    // direction. A later completed slot replaces it only with strictly higher priority, and the
    // replaced slot is reset. For example, if slots 1 and 5 both complete, slot 5 wins with input
    // 18.
    for (int i = 0; i < skillSlots.length; ++i) {
        if (this.skillSlots[i][SLOT_STATE] == -1) {
            if (this.inputState == 0) {
                this.inputState = this.skillSlots[i][SLOT_SKILL];
                best = i;
                // A slot that needs a held key stays completed while its last key is held, so it
                // fires again each frame. With Game.holdAttack false, slot 6 never yields 18,
                // while slot 5 yields 18 once and resets.
                if (skillSlots[i][SLOT_NEEDS_HIT] == 1 && KeyInput.isHeld(skillHitTable[i][skillHitTable[i].length - 1])) {
                    if (!Game.holdAttack && skillSlots[i][SLOT_SKILL] == 18) {
                        this.inputState = 0;
                        this.resetSkill(i);
                    }
                } else {
                    if (!Game.holdAttack && skillSlots[i][SLOT_NEEDS_HIT] == 1 && skillSlots[i][SLOT_SKILL] == 18) {
                        this.inputState = 0;
                    }
                    this.resetSkill(i);
                }
            } else if (skillSlots[i][SLOT_PRIORITY] > skillSlots[best][SLOT_PRIORITY]) {
                this.resetSkill(best);
                this.inputState = this.skillSlots[i][SLOT_SKILL];
                best = i;
                if (skillSlots[i][SLOT_NEEDS_HIT] == 1 && KeyInput.isHeld(skillHitTable[i][skillHitTable[i].length - 1])) {
                    if (!Game.holdAttack && skillSlots[i][SLOT_SKILL] == 18) {
                        this.inputState = 0;
                        this.resetSkill(i);
                    }
                } else {
                    if (!Game.holdAttack && this.skillSlots[i][SLOT_NEEDS_HIT] == 1 && this.skillSlots[i][SLOT_SKILL] == 18) {
                        this.inputState = 0;
                    }
                    this.resetSkill(i);
                }
            }
        } else if (this.skillSlots[i][SLOT_STATE] >= 0) {
            this.skillSlots[i][SLOT_TIMER]++;
            if (skillSlots[i][SLOT_TIMER] % this.skillSlots[i][SLOT_PERIOD] == 0) {
                this.resetSkill(i);
            }
        }
    }
}

/** 重置连招槽，-1 表示全部 */
public final void resetSkill(int index) {
    // Slots marked -2 are never reset, which keeps slot 0 out of both the timer and the advance
    // loops.
    if (index == -1) {
    	for (int i = 0; i < skillSlots.length; ++i) {
    		if(skillSlots[i][SLOT_STATE] != -2 ){//状态为 -2 的槽位不重置
    		 skillSlots[i][SLOT_STATE] = 0;
             skillSlots[i][SLOT_TIMER] = 0;
    		}
        }
        return;
    }
 	int slot = index;
 	if(skillSlots[slot][SLOT_STATE] != -2 ){
    this.skillSlots[slot][SLOT_STATE] = 0;
    this.skillSlots[slot][SLOT_TIMER] = 0;
 	}
}

/** 推进连招按键序列 */
public final void advanceSkillHits() {
    for (int i = 0; i < skillSlots.length; i++) {
        int slotState = skillSlots[i][SLOT_STATE];
        if (slotState >= 0) { // -1 表示序列已输入完成
            // The code at the current position must be held: if it is, the slot moves forward and
            // its timer restarts; if not, the slot restarts. A row such as {260, 260} completes
            // after two calls in which that code is held.
            if (KeyInput.isHeld(skillHitTable[i][slotState])) {
                skillSlots[i][SLOT_STATE]++;
                skillSlots[i][SLOT_TIMER] = 0;
                if (skillSlots[i][SLOT_STATE] >= skillHitTable[i].length) {
                	skillSlots[i][SLOT_STATE] = -1;
                }
            } else {
                resetSkill(i);
            }
        }
    }
}

/** 改变AI状态 */
public final void changeState(short stateId) {
	// While the static lock is set, requests are dropped; hits still run, and when the animation
	// finishes the lock is released and stats[3] is set to 0 without side effects.
	if (transitionLocked) {
        attackNearby();
        if (isAnimationDone()) {
        	transitionLocked = false;
            stats[3] = 0;
        }
        return;
    }
	this.requestedState = stateId;
	this.stateBefore = stats[3];
	// Called before stats[3] changes, so any shared action data is cleared between states.
	Actor.resetActionState();
	this.previousState = stats[3];//我的上一个行为
	stats[3] = stateId;
	stateTicks = 0;
	applyFacing();
	applyDirection();
	// Leaving idle always restarts the swing chain.
	switch (previousState) {
    case 0:
		comboStep = 0;
		break;
}
switch (stats[3]) {
    case 1:
        targetIndex = -1;
        break;
    case 5:
        pendingHits = 0;
        comboStep = 0;
        targetIndex = -1;
        break;
    case 6:
        pendingHits = 0;
        comboStep = 1;
        targetIndex = -1;
        break; 
    case 7:
        pendingHits = 0;
        comboStep = 2;
        targetIndex = -1;
        break;
    // States 20, 33, 34 and 44 set a 40-frame cooldown, during which canBeAttacked is false;
    // states 23 and 27 clear it.
    case 20:
        cooldown = 40;
        break;
    case 23:
		cooldown = 0;
		break;
	case 27:
		cooldown = 0;
    	break;
	case 33:
        cooldown = 40;
        break;
	case 34:
    	cooldown = 40;
    	break;
	case 44:
		cooldown = 40;
		break;
}

switch (stats[3]) {
    case 5:
    case 6:
    case 7:
        pendingEffect = false;
        // An attack state is refused when params[4] is below the cost in params[17]. The nested
        // call switches to idle and plays its animation, event 9 is queued at the hero, and the
        // return skips applyState for the refused state.
        if (params[4] < params[17])
        {
           changeState( (short) 0x0);
             Game.events.addElement(new GameEvent(9, -1, this.stats[8], this.stats[9]));
            return;
        }
        break;
    case 11:
	case 12:
	case 13:
	case 14:
    	// Re-entering the same hurt state does not queue a second effect.
    	if(previousState != stateId)
           pendingEffect = true;
        break;
    default:
        pendingEffect = false;
        break;
}
applyState();
// Speed is recalculated as twice moveSpeed after every change, so values written to params[1] by
// handlers last only until the next transition.
params[1] = (short)(moveSpeed() * 2);
}


/** 在面前找目标 */
public final boolean findTarget(int mode) {
targetIndex = -1;
switch (mode) {
    case 0:
        for (int i = 0; i < Game.enemyCount; i++) {
            if (Game.actors[Game.enemyIds[i]] != null && canReach(Game.actors[Game.enemyIds[i]])
                    && Game.actors[Game.enemyIds[i]].isTargetable() && Game.actors[Game.enemyIds[i]].canBeAttacked()
                    && Chance.overlaps(attackBox(),
                            Game.actors[Game.enemyIds[i]].bodyBox())) {
                targetIndex = Game.enemyIds[i];
                return true;
            }
        }
        break;
    case 1:
        for (int i = 0; i < Game.enemyCount; i++) {
            if (Game.actors[Game.enemyIds[i]] != null && canReach(Game.actors[Game.enemyIds[i]])
                    && Game.actors[Game.enemyIds[i]].isTargetable() && Game.actors[Game.enemyIds[i]].canBeHit()
                    && Chance.overlaps(attackBox(),
                            Game.actors[Game.enemyIds[i]].bodyBox())) {
                targetIndex = Game.enemyIds[i];
                return true;
            }
        }
        break;
}
return false;
}
  

/** 对附近敌人执行攻击逻辑 */
public final void attackNearby() {
    // Runs only on active hit frames. Attack states 5, 6, 7 and 9 must pay params[17] through
    // changeEnergy again at the hit; if params[4] has dropped below the cost, the hero falls into
    // recovery state 8.
    if (this.isActive() && this.isHitFrame()) {
        if (stats[3] == 5 || this.stats[3] == 6 || this.stats[3] == 7 || this.stats[3] == 9) {
            if (this.params[4] < this.params[17]) { 
                this.changeState((short) 8);
                Game.events.addElement(new GameEvent(9, -1, this.stats[8], this.stats[9]));
            } else {
                this.changeEnergy(-this.params[17]);
            }
        }
        this.hitLanded = false;
        for (int index = 0; index < Game.enemyCount; ++index) {
            Actor target;
            if ((target = Game.actors[Game.enemyIds[index]]) != null && this.canReach(target) && target.isTargetable()
                    && target.canBeAttacked() && Chance.overlaps(this.attackBox(), target.bodyBox())) {
                // The target's params[13] goes to Chance.roll, divided by 3 when the target is in
                // states 4 to 8. When that roll succeeds, the normal damaging hit below is
                // replaced by this branch.
                if ((target.stats[3] == 4 || target.stats[3] == 5 || target.stats[3] == 6
                				|| target.stats[3] == 7|| target.stats[3] == 8)
                		&& Chance.roll(target.params[13] / 3, 100) ||
                		(target.stats[3] != 4 && target.stats[3] != 5 && target.stats[3] != 6
                				&& target.stats[3] != 7 && target.stats[3] != 8)
                		&& Chance.roll(target.params[13], 100)) {
                    int notHit = 1;
                    if (target instanceof EnemyActor) {
                        EnemyActor enemy = (EnemyActor) target;
                        // On that branch, shielded or airborne enemies still take damage but do
                        // not change state; any other target is only put into state 9, with no
                        // damage.
                        if (enemy.shielded || enemy.stats[9] != enemy.groundY) {
                            notHit = 0;
                            int variant = Game.animData[this.stats[6]].getValueA(this.stats[7], this.counters[0]);
                        	target.receiveHit(this, Chance.randomInt(10) * this.params[6] / 100 + this.params[6]);
                            if (variant > 4) {
                                Game.shakeScreen(5, 400);
                            }
                            this.hitLanded = true;
                        }
                    }
                    if (notHit != 0) {
                        target.changeState((short) 9);
                    }
                } else {
                    target.nextDir = directionToward(target.stats[8], this.stats[8]);
                    int heavy = 0;
                    if (target.stats[3] == 4 || target.stats[3] == 5 || target.stats[3] == 6
                    		|| target.stats[3] == 7|| target.stats[3] == 8) {
                        heavy = 1;
                    }
                    target.changeState((short) (13 + this.getSkillVariant()));
                    int variant = Game.animData[this.stats[6]].getValueA(this.stats[7], this.counters[0]);
                    // Damage starts at params[6] plus a random share of it. For example, params[6]
                    // = 100 with Chance.randomInt(10) returning 5 gives 105.
                    int total_damage = Chance.randomInt(10) * this.params[6] / 100 + this.params[6];
                    this.hitX = target.stats[8];
                    this.hitY = target.stats[9];
                    // A successful percent roll on params[8] doubles the damage and sets critFlag
                    // for drawActor.
                    if (Chance.rollPercent(this.params[8])) {
                        total_damage <<= 1;
                        critFlag = true;
                     if ( (target instanceof EnemyActor)) {
                        	EnemyActor enemy = (EnemyActor)target;
                        	enemy.hurt = true;
                        	
                        } 
                    } else {
                        critFlag = false;
                        Chance.randomInt(5);
                        if((target instanceof EnemyActor)) {
                        	EnemyActor enemy  =(EnemyActor)target;
                        	enemy.hurt = false;
                        }
                    }
                    int comboLevel;
                    // The combo level multiplies damage in tiers. For example, 105 at level 30
                    // becomes 105 + 35 = 140; if the target is in states 4 to 8 it becomes 140 * 6
                    // / 5 = 168.
                    if ((comboLevel = this.comboCounter / 50) >= 200) {
                    	total_damage *= 5;
                    } else if (comboLevel >= 100) {
                    	total_damage = total_damage * 5 / 2;
                    } else if (comboLevel >= 75) {
                    	total_damage *= 2;
                    } else if (comboLevel >= 50) {
                    	total_damage = total_damage * 3 / 2;
                    } else if (comboLevel >= 30) {
                    	total_damage += total_damage / 3;
                    } else if (comboLevel >= 20) {
                    	total_damage += total_damage / 10;
                    } else if (comboLevel >= 10) {
                    	total_damage += total_damage / 20;
                    }
                    if (heavy != 0) {
                        total_damage = total_damage * 6 / 5;
                   }
                    target.receiveHit(this,total_damage);
                    if (variant > 4) {
                        Game.shakeScreen(5, 400);
                    }
                    this.hitLanded = true;
                    // Adding 50 and rounding down to a multiple of 50 raises the combo level by
                    // exactly one and restarts the 49-frame window. For example, 170 becomes 220,
                    // then 200.
                    this.comboCounter += 50;
                    this.comboCounter = this.comboCounter / 50 * 50;
                }
            }
        }
       // Objects are processed once per hit frame, after all enemies.
       attackGroup();
    }
}





/**
 * 分发一次伤害 */
public final boolean receiveHit(Actor target, int amount) {
    // Flag 8192 makes the hero immune; false tells the caller no damage was taken.
    if (hasFlag(8192)) {
        return false;
    }
    jumpVelocity = (short) knockbackSpeed();
    jumpGravity = (short) knockbackGravity();
    // A knockback arc starts only if the hero is not already airborne and the speed is nonzero, so
    // a hit in mid-air keeps the current arc.
    if (!isJumping && jumpVelocity != 0) {
        isJumping = true;
        lungeTick = 0;
        stats[4] = 100;
        jumpBaseY = stats[9]; 
    }
    // A zero or negative amount is replaced by Chance.randomInt(6).
    if (amount <= 0) {
        amount = Chance.randomInt(6);
    }
    // With Game.flagTable[44] set, a hit larger than the current value leaves exactly 1 instead of
    // killing.
    if ( (Game.flagTable[44] > 0) && (params[2]  < amount)) {
        params[2] = 1; 
    }
    else {
        params[2] -= amount;
    }
    damageTaken += amount;
    Game.events.addElement(new GameEvent(13, amount, this.stats[8] - 20, stats[9]));
    // Death enters state 33, whose animation leads to game state 5, and sets flag 16384.
    if (params[2] <= 0) {
        changeState((short) 33);
        setFlag(16384);
    }
    // Taking a hit releases any enemy grabbed in updateMoveState back to state 1.
    if (targetIndex != -1) {
    	Game.actors[targetIndex].changeState((short)1);
    	targetIndex = -1;
    }
    Game.actorsDirty = true;
    return true;
}

/**
 * 伤害自身
 */
public final void takeDirectDamage(int amount) {
    // Unlike receiveHit, there is no knockback, no damage event and no floor from
    // Game.flagTable[44].
    if (hasFlag(8192)) {
       return ;
    }
    params[2] -= amount;
    if (params[2] <= 0) {
        this.changeState((short) 33);
        setFlag(16384);
    }
}

 /**AOE输出 */
private void attackGroup() {
for (int index = 0; index < Game.objectCount; ++index) {
         Actor target;
        // Objects skip the isTargetable check used for enemies, and damage comes from the
        // animation value alone: (valueA - 1) * 20.
        if ((target = Game.actors[Game.objectIds[index]]) != null && canReach(target) && target.canBeAttacked() && Chance.overlaps(attackBox(), target.bodyBox())) {
                target.receiveHit(this,(Game.animData[stats[6]].getValueA(stats[7], counters[0]) - 1) * 20);
                int effect = 33 + Chance.randomInt(5);
                // States 9 and 13 always use hit effect 38; otherwise the effect is 33 plus
                // Chance.randomInt(5).
                if (stats[3] == 9 || stats[3] == 13) {
                    effect =38;
                }
                 Effects.spawnHit(Game.spriteSheet, (short) effect, target.stats[8], target.stats[9], (byte) 1);
                hitLanded = true;
            }
        }
}

/** 升级显示 */
public final void onLevelAdvance(int level) {
    // Each level adds 2 to params[11], and source 0 makes recalcStats refill the current values to
    // the new maxima.
    comboDamage = 0;
    params[0] += level;
    params[11] += 2 * level;
    recalcStats((byte) 0);
    Actor.levelUpFlash = true;
    recoveryPending = true;
}

public final void addHitCount(int count) {
	// Feeds the level-up check that drawActor runs against levelThreshold.
	comboDamage += count;
}

public static final Warrior asWarrior(Warrior actor) {
	if (actor == null) return null;
    return actor;
}

/**
 * 设置特殊模式 - 进入/退出
 */
public final void setSpecialMode(boolean enter) {
    if (enter) {
        // Sets flags 16 and 8, which canBeAttacked and canBeHit both require.
        inSpecialMode = true;
        setFlag(16);
        setFlag(8);
        // stats[6] is written before changeState, so the idle animation is requested with the new
        // value in place; stats[7] is then reset to 0.
        stats[6] = (appearanceType == 2) ? (short) 68 : (short) 75;
        changeState((short) 0);
        applyState();
        stats[7] = 0;
        Game.focusOn( this, 15);
        // Centres the camera on the hero using the same 88 and 104 offsets used for the
        // screen-space effects.
        Game.moveCamera( stats[8] - 88, stats[9] - 104);
    } else {
        inSpecialMode = false;
        // Leaving special mode sets stats[6] back to 0 and returns to idle.
        stats[6] = 0;
        changeState((short) 0);
    }
}

/**
 * 特殊模式更新 - 类似移动状态
 */
public static final short[] walkAnimTable = {2, 1, 0, 0, 2, 1, 0, 0};

public final void updateSpecialMode() {
	// Special mode moves at a fixed speed of 4 and skips energy, combo and attack logic.
	params[1] = (short) (4 ); 
    if (KeyInput.hasAnyPressed()) {
        this.advanceSkillHits();
    }
    this.readInputSkills();
    // Only direction inputs 1 to 4 move the hero; any other value, including completed sequence
    // slots, leaves direction and pose unchanged. With no input the method returns before moving.
    switch (inputState) {
        case 0:
            return;
        case 1:
        	stats[7] = walkAnimTable[0];
	        nextDir = 2;
	        break; 
       case 2:
        	stats[7] = walkAnimTable[1];
	        nextDir = 3;
	        break;
       case 3:
        	stats[7] = walkAnimTable[2];
	        nextDir = 0;
	        // Left and right share pose walkAnimTable[2] and turn the facing so the pose is
	        // mirrored.
	        nextFacing = facingOfDirection(nextDir);
	        applyFacing();
	        break;
       case 4:
        	stats[7] = walkAnimTable[2];
	        nextDir = 1;
	        nextFacing = facingOfDirection(nextDir);
	        applyFacing();
        break; 
    }
    if (stats[15] != nextDir) {
        applyDirection();
    }
    updateMoveAnim(stats[15], (int)params[1], (int)params[1]);
}

public final void drawSpecialMode(Graphics g, int cx, int cy) {
	// Uses the base Actor drawing, so no status bar, level-up or combat effects are drawn in
	// special mode.
	super.drawActor(g, cx, cy);
}

};
