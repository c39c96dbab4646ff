/*
 * Runs one enemy. initialize copies spawn stats into params, derives level-scaled stats, and then
 * either loads a walk path or enters the normal state. Each updateLogic tick advances the
 * damage-over-time overlays and the knockback bounce, then either follows the path (params[37] ==
 * 0) or runs the AI. In the AI, chooseAction reads zones around the enemy and behaviour counters
 * to pick aiAction, updateTargetRelation turns that into nextDir and blocked, and a handler keyed
 * by stats[3] moves, attacks or calls changeState. receiveHit and takeDamage lower mp toward the
 * explode states 12 and 26, and drawActor renders the frame, health bar and overlay sprites from
 * the same shared stats, params and counters.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyActor extends Actor {

    private boolean bubbleVisible; // flag — bubble overlay should be drawn
    private boolean sparkVisible; // flag — spark overlay should be drawn
    public boolean shielded; // flag — shield overlay should be drawn
    private Sprite bubbleSprite = new Sprite(Game.spriteSheet, (short) 0x42, 0, 0, 0, 0, false, 0, 100); // bubble overlay
    private Sprite sparkSprite = new Sprite(Game.spriteSheet, (short) 0x42, 0, 0, 0, 0, false, 0, 100); // spark overlay
    private Sprite shieldSprite = new Sprite(Game.spriteSheet, (short) 0x42, 0, 0, 0, 0, false, 0, 100); // shield overlay
    public int timer; // generic countdown timer for the status overlays
    public int dotDamage; // damage dealt each damage-over-time tick

    /**
     * Animation id per state, indexed by stats[3] in applyState, which takes element 0 of the row.
     * State 100 bypasses the table and plays animation 1, and states at or past the table length
     * leave the current animation playing.
     */
    public static final short[][] frameInfo = { { 0x1e }, { 0x0 }, { 0x1 }, { 0x2 }, { 0x5 }, { 0x6 }, { 0x7 }, { 9 },
            { 10 }, { 0x1f }, { -9 }, new short[0], { 0x1c }, { 0x18 }, { 25 }, { 0x1a }, { 0x1b }, { -16 }, { -16 },
            { -17 }, { -18 }, new short[0], { 0x14 }, { 0x13 }, { 11 }, { 0x20 }, { 0x20 }, { 0x20 }, { 12 }, { 13 },
            { 14 }, { 15 }, { 30 } };
    private int aiAction; // action picked by chooseAction
    private boolean blocked; // flag — target direction is opposite to the current facing
    private int turnChoice; // random offset for the strike state
    /**
     * Created in initialize and re-initialised by explodeAction. drawActor shows it once mp is 0
     * or below, and explodeAction waits for isFinished before marking the enemy with flag 0x2000.
     */
    public Sprite explodeSprite;
    /**
     * Only created when params[49] is 1, and drawActor only draws it under the same test, so the
     * two checks must stay in step.
     */
    public Sprite markerSprite;

    // behaviour counters, -1 when the behaviour is not running
    public int flankCounter = -1;
    public int chaseCounter = -1;
    public int rushCounter = -1;
    public int retreatCounter = -1;
    public int meleeCounter = -1;
    public int lookCounter = -1;
    public int idleCounter = -1;

    /**
     * Incremented once per AI tick in updateLogic and zeroed by receiveHit, which compares it with
     * 5 to decide whether params[15] starts over.
     */
    public int ticksSinceHit;
    private boolean canSpecial = false; // may use the special attack states 28-31
    public boolean staticPose = false; // only plays a fixed animation
    /**
     * Animation replayed by holdPose whenever the current one ends; initialize takes it from
     * stats[7] when flag 0x400 is set.
     */
    private short poseAnim = 0;
    /**
     * Twelve values from the cubic level formula in computeStats. Index 1 becomes maxMP, indexes 3
     * to 6 feed params, and index 11 is the hit count awarded in explodeAction.
     */
    public final short[] statValues = new short[12];
    /**
     * Value drawn by the health bar. takeDamage keeps it within 0..maxMP, and reaching 0 sends the
     * enemy to state 12.
     */
    public int mp;
    public int maxMP;
    /**
     * Ticks since the bounce began; position and velocity only change on even counts, so the
     * bounce runs at half the tick rate.
     */
    private int bounceTicks;
    public boolean toggled;
    /**
     * One row per path segment: walk pattern index, repeat count, repeats completed, current step
     * index, animation id. loadPath fills it and followPath advances it.
     */
    private short[][] pathPoints;
    public int patrolLoops; // number of completed patrol loops
    /**
     * Makes the one-time part of explodeAction (award, kill count, explode sprite start) run only
     * once.
     */
    private boolean exploded;
    public int healthBarTimer = 0; // ticks the health bar stays visible
    public boolean hurt; // use the alternate digit glyphs for damage numbers
    /**
     * Direction held during a rush; chooseAction refreshes it only while rushCounter is above 10.
     */
    public int rushDir = -1;
    public boolean canAttack; // set when the last attack reached the player
    public short groundY; // base Y position before airborne bounce
    public boolean airborne; // true while bouncing after a hit
    public short bounceVelocity; // current vertical velocity of airborne bounce
    public short bounceAccel; // vertical acceleration applied during the bounce

    /**
     * With frameTick 20 the damage interval is 10, so a timer starting at 60 deals damage when it
     * reads 50, 40, 30, 20 and 10, five hits; at 0 the bubble just disappears. An enemy flagged
     * 0x2000 loses the bubble at once. While bubbled, each finished animation drops the enemy back
     * to state 1, where chaseAction returns early, so the enemy makes no decisions.
     */
    private void updateBubble() {
        timer--;
        if (timer > 0 && !hasFlag(0x2000)) { // flag 0x2000 = dead/inactive
            if (isAnimationDone()) {
                changeState((short) 1);
            }
            if (timer % (Game.frameTick >> 1) == 0)
                takeDamage(-dotDamage);
            return;
        }
        bubbleVisible = false;
    }

    /**
     * Unlike the bubble, the damage test still runs on the tick the timer reaches 0. A 60-tick
     * timer with an interval of 10 therefore deals six hits: at 50, 40, 30, 20, 10 and 0.
     */
    private void updateSpark() {
        timer--;
        if (timer <= 0)
            sparkVisible = false;
        if (timer % (Game.frameTick >> 1) == 0)
            takeDamage(-dotDamage);
    }

    /**
     * Counts down only while the enemy stands at groundY, so it pauses during a knockback bounce.
     * The timer drops by 2 per grounded tick, so 60 lasts 30 such ticks, with damage at 50, 40,
     * 30, 20, 10 and 0 when the interval is 10. Flag 0x1000 stays set until the timer runs out.
     */
    private void updateShield() {
        if (stats[9] != groundY)
            return; // only while on the ground
        setFlag(0x1000);
        timer -= 2;
        if (timer <= 0) {
            clearFlag(0x1000);
            shielded = false;
        }
        if (timer % (Game.frameTick >> 1) == 0)
            takeDamage(-dotDamage);
    }

    /**
     * Must run before the first updateLogic, because it allocates params, which most other methods
     * read. The stage scale is added to four stats first, so the copies made below (stats[46]
     * becomes the level in params[45]) already carry it. computeStats needs params[44] and
     * params[45] in place. loadPath runs last because it may call changeState, which writes
     * params.
     */
    public final void initialize() {
        this.stats[46] = (short) (this.stats[46] + StageInfo.stageScale);
        this.stats[48] = (short) (this.stats[48] + StageInfo.stageScale);
        this.stats[50] = (short) (this.stats[50] + StageInfo.stageScale);
        this.stats[52] = (short) (this.stats[52] + StageInfo.stageScale);

        // canSpecial decides whether chooseAction may pick the special action 28.
        this.canSpecial = Game.lookupTable(GameConfig.rangeTable, this.stats[6]);

        this.params = new short[52];

        this.nextDir = this.stats[15];
        this.nextFacing = this.stats[16];
        // params[16] and params[17] are the width and height of the chase zone in chooseAction; a
        // zero or negative value falls back to 600 by 200.
        this.params[16] = this.stats[25];
        this.params[17] = this.stats[26];
        if (this.params[16] <= 0)
            this.params[16] = 600;
        if (this.params[17] <= 0)
            this.params[17] = 200;

        // Zone sizes for chooseAction in pairs: 18/19 flank, 20/21 melee, 22/23 retreat, 24/25
        // rush, 26/27 look. params[28] is the chase-zone chance.
        this.params[18] = this.stats[27];
        this.params[19] = this.stats[28];
        this.params[20] = this.stats[29];
        this.params[21] = this.stats[30];
        this.params[22] = this.stats[31];
        this.params[23] = this.stats[32];
        this.params[24] = this.stats[33];
        this.params[25] = this.stats[34];
        this.params[26] = this.stats[35];
        this.params[27] = this.stats[36];
        this.params[28] = this.stats[37];

        // Percent chances for chooseAction: params[31] flank and params[32] melee. patrolAction
        // also needs params[32] non-zero before it picks state 4 or 5.
        this.params[31] = this.stats[40];
        this.params[32] = this.stats[41];

        // params[29] is the retreat chance and also gates state 8 in patrolAction; params[30] is
        // the rush chance.
        this.params[29] = this.stats[38];
        this.params[30] = this.stats[39];

        this.params[13] = this.stats[23];

        // params[33] is the look-zone chance, and params[34] is the roll patrolAction makes when
        // its animation ends.
        this.params[33] = this.stats[42];
        this.params[34] = this.stats[43];

        // Normal state, entered when there is no path or when the path finishes.
        this.params[38] = this.stats[44];

        this.params[39] = this.stats[47];
        this.params[40] = this.stats[48];
        this.params[41] = this.stats[49];
        this.params[42] = this.stats[50];
        this.params[43] = this.stats[51];

        this.params[51] = this.stats[52];

        // params[44] selects the row of StageData.statTable and params[45] is the level;
        // computeStats reads both.
        this.params[44] = this.stats[45];
        this.params[45] = this.stats[46];
        this.params[46] = this.stats[55];

        this.params[48] = this.stats[56];
        this.params[49] = this.stats[53];

        this.params[50] = (short) (this.stats[54] - 1);

        this.flankCounter = -1;
        this.chaseCounter = -1;
        this.rushCounter = -1;
        this.retreatCounter = -1;
        this.meleeCounter = -1;
        this.idleCounter = -1;
        this.lookCounter = -1;

        computeStats();

        this.explodeSprite = new Sprite(Game.spriteSheet, (short) 0x42, 0, 0, 0, 0, false, 0, 100);
        if (this.params[49] == 1) {
            this.markerSprite = new Sprite(Game.spriteSheet, (short) 0x44, 0, 0, 0, 0, false, -1, 100);
        }

        // With flag 0x400 the enemy only loops one animation through holdPose: no path is loaded
        // and updateLogic never reaches the AI.
        if (hasFlag(0x400)) {
            this.staticPose = true;
            this.poseAnim = this.stats[7];
        }

        if (!this.staticPose)
            loadPath();
    }

    /**
     * Each stat is a cubic in the level, with coefficients scaled by 100, and each term is divided
     * separately with integer division. For level 10 and coefficients 5, 20, 300, 5000: 1000*5/100
     * = 50, 100*20/100 = 20, 300*10/100 = 30, 5000/100 = 50, total 150. The sum is an int narrowed
     * to short, so values above 32767 wrap.
     */
    public final void computeStats() {
        short level = this.params[45];
        for (int i = 0; i < 12; ++i) {
            short cubic = StageData.statTable[this.params[44]][i][0];
            short square = StageData.statTable[this.params[44]][i][1];
            short linear = StageData.statTable[this.params[44]][i][2];
            short constant = StageData.statTable[this.params[44]][i][3];

            int value = level * level * level * cubic / 100 + level * level * square / 100 + linear * level / 100
                    + constant / 100;
            // Stat 1 is also kept at full int width as maxMP, unlike its short copy in statValues.
            if (i == 1)
                maxMP = value;
            statValues[i] = (short) value;
        }

        // Refills params[2]/params[3] and mp to full, so calling this again on a damaged enemy
        // also heals it.
        this.params[2] = this.params[3] = statValues[1];
        mp = maxMP;
        this.params[4] = this.params[5] = statValues[3];
        this.params[6] = statValues[4];
        this.params[7] = statValues[5];
        this.params[8] = statValues[6];
    }

    @Override
    public final void applyState() {
        if (this.stats[3] == 0x64) {
            super.playAnim((short) 1);
        } else {
            if (this.stats[3] < frameInfo.length) {
                super.playAnim(frameInfo[this.stats[3]][0]);
            }
        }
    }

    /**
     * A negative value lowers mp and a positive one raises it, clamped to 0..maxMP. Either way the
     * absolute value is drawn as digit sprites in screen coordinates. For -27 the text is "27", so
     * glyphs 41+2 = 43 and 41+7 = 48 spawn 15 px apart, 52 px above the enemy's y. With hurt set
     * the glyph base is 51.
     */
    public final void takeDamage(final int value) { // negative value = damage
        mp += value;
        if (mp < 0)
            mp = 0;
        else if (mp > maxMP)
            mp = maxMP;

        String s = String.valueOf(Math.abs(value));
        int firstDigit = 41 + (hurt ? 10 : 0);
        for (int i = 0; i < s.length(); i++) {
            Effects.spawn(Game.spriteSheet, (short) (firstDigit + s.charAt(i) - '0'),
                    this.stats[8] + i * 15 - Game.cameraX, this.stats[9] - 52 - Game.cameraY, 0, 0, 0, 0, null,
                    (byte) 1);
        }

        // Empty mp moves to state 12 and sets flag 0x4000, after which receiveHit deals no more
        // damage. State 20 is left alone because waitAction2 makes its own switch to state 26.
        if (mp <= 0 && this.stats[3] != 0x14) {
            this.changeState((short) 12);
            setFlag(0x4000);
        }
    }

    /**
     * Per tick, in order: status overlays, knockback bounce, the attack-button override, path
     * following or pause, then chooseAction, updateTargetRelation and the state handler.
     * chooseAction must precede updateTargetRelation, which turns aiAction into nextDir and
     * blocked for the handler. The result is false on every path.
     */
    public final boolean updateLogic() { // main AI update tick
        if (staticPose) {
            holdPose();
            return false;
        }

        if (bubbleVisible)
            updateBubble();
        if (sparkVisible)
            updateSpark();
        if (shielded)
            updateShield();

        // Bounce from groundY 100 with velocity -6 and acceleration 2: on even ticks y goes 94,
        // 90, 88, 88, 90, 94, 100 and lands, while odd ticks hold still. A zero acceleration ends
        // the bounce on its first tick, so the enemy never hangs in the air.
        if (airborne) {
            if (bounceTicks % 2 == 0) {
                this.stats[9] = (short) (this.stats[9] + bounceVelocity);
                bounceVelocity = (short) (bounceVelocity + bounceAccel);
            }
            if (this.stats[9] >= groundY || bounceAccel == 0) {
                this.stats[9] = groundY;
                // State 14 ends in state 27 on landing. stats[4] goes back to 0 after receiveHit
                // set it to 100.
                if (this.stats[3] == 0xe)
                    changeState((short) 27); // landing state
                this.stats[4] = 0;
                airborne = false;
            }
            bounceTicks++;
        } else {
            // While grounded, groundY tracks the current y, so the next bounce and the shield
            // timer use the latest floor line.
            groundY = this.stats[9];
        }

        // Actor.attackPressed sends the enemy back to state 1 from any state except 12 to 16, 22
        // and 26, including the scripted move in state 100.
        if (Actor.attackPressed && this.stats[3] != 0xc && this.stats[3] != 0xd && this.stats[3] != 0xe
                && this.stats[3] != 0xf && this.stats[3] != 0x10 && this.stats[3] != 0x16 && this.stats[3] != 0x1a) {
            this.changeState((short) 1); // chase
        }

        // params[37] of 0 means the path is still being walked and no AI runs. It becomes 1 when
        // the path ends, on any damaging hit, or on entering state 10.
        if (this.params[37] == 0) {
            followPath();
            return false;
        } else if (isPaused()) {
            return false;
        }
        // stateTicks counts ticks in the current state and is zeroed by changeState; the 40- and
        // 30-tick thresholds in chaseAction, alertAction and waitAction read it.
        this.stateTicks++;
        this.ticksSinceHit++;

        chooseAction();
        updateTargetRelation();
        if (isActive()) {
            onNewFrame();
        }

        // Dispatch on the state in stats[3]. States 11, 21, 25 and other values without a case do
        // nothing here, and states 13 to 16 keep the health bar up for 30 draws.
        switch (this.stats[3]) {
            case 0:
                idleAction();
                break;
            case 1:
                chaseAction();
                break;
            case 2:
                attackAction();
                break;
            case 3:
                approachAction();
                break;
            case 4:
            case 5:
            case 6:
                strikeAction();
                break;
            case 7:
                dodgeAction();
                break;
            case 8:
            case 24:
                retreatAction();
                break;
            case 9:
                patrolAction();
                break;
            case 10:
                waitAction();
                break;
            case 12:
            case 26:
                explodeAction();
                break;
            case 13:
                healthBarTimer = 30;
                flyAction();
                break;
            case 14:
                healthBarTimer = 30;
                pursueAction();
                break;
            case 15:
                healthBarTimer = 30;
                stompAction();
                break;
            case 16:
                healthBarTimer = 30;
                jumpAction();
                break;
            case 17:
            case 18:
                holdAction();
                break;
            case 19:
                turnAction();
                break;
            case 20:
                waitAction2();
                break;
            case 22:
                lookAction();
                break;
            case 23:
                alertAction();
                break;
            case 27:
                toggleAction();
                break;
            case 28:
            case 29:
            case 30:
            case 31:
                shootWait();
                break;
            case 32:
                finishAction();
                break;
            case 0x64:
                sleepAction();
                break;
            default:
                break;
        }
        // counters[1] grows only on ticks when the last hit frame did not reach the player;
        // attackPlayer maintains canAttack.
        if (isActive() && !canAttack) {
            counters[1] += frameGain();
        }
        return false;
    }

    private void finishAction() { // state 32
        if (isAnimationDone()) {
            this.changeState((short) 1); // chase
        }
    }

    /**
     * attackPlayer runs after the possible switch to state 1, so on that tick it sees the state
     * just entered.
     */
    private void shootWait() { // state 28,29,30,31
        if (isAnimationDone()) {
            this.changeState((short) 1); // chase
        }
        attackPlayer();
    }

    /**
     * The first animation end only sets toggled; the second clears it and moves to state 22, so
     * state 27 plays its animation twice.
     */
    private void toggleAction() { // state 27
        if (isAnimationDone()) {
            if (toggled) {
                changeState((short) 22); // look
                toggled = false;
                return;
            } else {
                toggled = true;
            }
        }
        if (isActive()) {
            attackPlayer();
        }
    }

    public final void idleAction() { // state 0
        if (this.isAnimationDone()) {
            this.changeState((short) 1); // chase
        }
    }

    /**
     * Decision hub that most other handlers return to. For walk actions 1-8 the enemy turns toward
     * nextDir first and only enters state 2 on a tick when stats[15] already matches. While the
     * bubble overlay is up nothing is decided, so the enemy stays in state 1.
     */
    public final void chaseAction() { // state 1
        if (bubbleVisible) {
            return;
        }
        switch (this.aiAction) {
            case 0:
                if (this.stateTicks > 40) {
                    if (Chance.roll(70, 100)) {
                        this.changeState((short) 2); // attack initiation
                    } else {
                        this.changeState((short) 23); // alert
                    }
                }
                break;
            case 28:
                this.changeState((short) (Chance.randomInt(4) + 28)); // random state 28-31
                break;
            case 9, 10, 11, 12, 13, 14, 15, 16:
                this.changeState((short) 3); // approach
                break;
            case 1, 2, 3, 4, 5, 6, 7, 8:
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                } else {
                    this.changeState((short) 2); // attack initiation
                }
                break;
            case 17:
                this.changeState((short) 8); // retreat
                break;
            case 18:
                // turnChoice is set in chooseAction's close-range branches just before action 18
                // is chosen; changeState zeroes it on leaving state 1, after this use.
                this.changeState((short) (turnChoice + 4)); // random state 4-6
                break;
            case 19:
                this.changeState((short) 24);
                break;
        }
    }

    /**
     * stats[21] of -1 means no path: AI mode starts at once in the normal state params[38].
     * Otherwise each route row is copied with repeats completed at 0 and step index 1, and the
     * first segment's animation plays. When called from initialize, params[35], the segment index,
     * starts at 0 because params was just allocated.
     */
    public final void loadPath() {
        if (this.stats[21] != -1) { // stats[21] = path selector
            short[][][] pathTables = PathTables.routes;
            this.pathPoints = new short[pathTables[this.stats[21]].length][5];
            for (int row = 0; row < this.pathPoints.length; ++row) {
                for (int col = 0; col < this.pathPoints[0].length; ++col) {
                    this.pathPoints[row][0] = pathTables[this.stats[21]][row][0]; // walk pattern index
                    this.pathPoints[row][1] = pathTables[this.stats[21]][row][1]; // repeat count
                    this.pathPoints[row][2] = 0; // repeats completed
                    this.pathPoints[row][3] = 1; // current step index
                    this.pathPoints[row][4] = pathTables[this.stats[21]][row][2]; // animation id
                }
            }
            this.playAnim(this.pathPoints[0][4]);
            this.params[37] = 0;
        } else {
            this.params[37] = 1;
            this.changeState(this.params[38]); // normal state
        }
    }

    /**
     * Each call moves one step: the step index picks an (x, y) offset pair from the segment's walk
     * pattern. Pairs are counted from 1, so pair 0 is never applied. A pattern of 8 values has 4
     * pairs, so steps 1, 2 and 3 run before the index reaches 4 and one repeat is counted. When
     * the repeat count is reached, the next segment starts with its own animation.
     */
    public final void followPath() { // params[35] = current path segment
        if (this.params[37] == 1)
            return;
        final short[][] walkPatterns = PathTables.nodes;
        final short nodeId = this.pathPoints[this.params[35]][0];
        final short stepIndex = this.pathPoints[this.params[35]][3];
        int nextX = this.stats[8] + walkPatterns[nodeId][stepIndex * 2];
        int nextY = this.stats[9] + walkPatterns[nodeId][stepIndex * 2 + 1];
        // keep the position inside the map
        if (nextX <= 0)
            nextX = Game.map.tileWidth >> 1;
        else if (nextX >= Game.map.width)
            nextX = Game.map.width - (Game.map.tileWidth >> 1);
        if (nextY <= 0)
            nextY = Game.map.tileHeight >> 1;
        else if (nextY >= Game.map.height)
            nextY = Game.map.height - (Game.map.tileHeight >> 1);
        this.moveTo((short) nextX, (short) nextY);
        this.pathPoints[this.params[35]][3]++;
        if (this.pathPoints[this.params[35]][3] >= walkPatterns[this.pathPoints[this.params[35]][0]].length / 2) {
            this.pathPoints[this.params[35]][2]++;
            if (this.pathPoints[this.params[35]][2] < this.pathPoints[this.params[35]][1]) {
                this.pathPoints[this.params[35]][3] = 1;
                return;
            }
            // The next segment's step index is not reset here; it still holds 1 from loadPath or
            // from the reset done when the whole path wraps.
            this.params[35]++;
            if (this.params[35] < this.pathPoints.length) {
                this.pathPoints[this.params[35]][2] = 0;
                this.playAnim(this.pathPoints[this.params[35]][4]);
                return;
            }
            // params[36] is the number of passes, and -1 loops forever. Otherwise the path
            // restarts while params[36] > patrolLoops + 1. With 3 the checks are 3 > 1 and 3 > 2,
            // then 3 > 3 fails, giving three passes; 0 or 1 gives a single pass.
            if (this.params[36] == -1) {
                this.params[35] = 0;
                for (int i = 0; i < this.pathPoints.length; i++)
                    for (int j = 0; j < this.pathPoints[0].length; j++) {
                        this.pathPoints[i][2] = 0;
                        this.pathPoints[i][3] = 1;
                    }
                return;
            }
            if (this.params[36] > this.patrolLoops + 1) {
                this.params[35] = 0;
                for (int i = 0; i < this.pathPoints.length; i++)
                    for (int j = 0; j < this.pathPoints[0].length; j++) {
                        this.pathPoints[i][2] = 0;
                        this.pathPoints[i][3] = 1;
                    }
                this.patrolLoops++;
                return;
            }
            // Path finished: switch to AI mode and enter the normal state.
            this.params[37] = 1;
            this.changeState(this.params[38]);
        }
    }

    /**
     * Walks toward nextDir at the speed params[1] that changeState set from moveSpeed. If the
     * target direction is opposite the current direction, the enemy returns to state 1, where
     * chaseAction turns it before it walks again.
     */
    public final void attackAction() { // state 2
        if (blocked) {
            this.changeState((short) 1); // chase
            return;
        }
        switch (this.aiAction) {
            case 0:
                this.changeState((short) 1); // chase
                break;
            case 28:
                this.changeState((short) (Chance.randomInt(4) + 28)); // random state 28-31
                break;
            case 9, 10, 11, 12, 13, 14, 15, 16:
                this.changeState((short) 3); // approach
                break;
            case 1, 2, 3, 4, 5, 6, 7, 8:
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                }
                updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
                break;
            case 17:
                this.changeState((short) 8);
                break;
            case 18:
                this.changeState((short) (turnChoice + 4)); // random state 4-6
                break;
            case 19:
                this.changeState((short) 24);
                break;
        }

    }

    /**
     * Walk (1-8) and rush (9-16) actions both turn and move here. Action 18 leads to state 7
     * rather than 4-6, and each tick may also hit the player.
     */
    public final void approachAction() { // state 3
        if (blocked) {
            this.changeState((short) 1);
            return;
        }
        switch (this.aiAction) {
            case 0:
                this.changeState((short) 1);
                break;
            case 28:
                this.changeState((short) (Chance.randomInt(4) + 28));
                break;
            case 9, 10, 11, 12, 13, 14, 15, 16:
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                }
                updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
                break;
            case 1, 2, 3, 4, 5, 6, 7, 8:
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                }
                updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
                break;
            case 17:
                this.changeState((short) 8);
                break;
            case 18:
                this.changeState((short) 7);
                break;
            case 19:
                this.changeState((short) 24);
                break;
        }
        if (isActive()) {
            attackPlayer();
        }
    }

    /**
     * Each tick the direction is reset to match the facing in stats[16] and the enemy moves that
     * way, a lunge along its facing wherever the player is. aiAction then decides the exit:
     * actions 17, 19 and 28 leave at once, and the rest wait for the animation end.
     */
    public final void strikeAction() { // state 4, 5, 6
        nextDir = directionOfFacing(this.stats[16]);
        applyDirection();
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
        if (isActive()) {
            attackPlayer();
        }

        switch (this.aiAction) {
            case 28:
                this.changeState((short) (Chance.randomInt(4) + 28));
                break;
            case 9, 10, 11, 12, 13, 14, 15, 16:
                if (this.isAnimationDone()) {
                    this.changeState((short) 3);
                }
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                }
                break;
            case 0:
                if (this.isAnimationDone()) {
                    this.changeState((short) 1);
                }
                break;
            case 1, 2, 3, 4, 5, 6, 7, 8:
                if (this.isAnimationDone()) {
                    this.changeState((short) 2);
                }
                if (this.stats[15] != nextDir) {
                    applyFacing();
                    applyDirection();
                }
                break;
            case 17:
                this.changeState((short) 8);
                break;
            case 18:
                if (this.isAnimationDone()) {
                    this.changeState((short) 1);
                }
                break;
            case 19:
                this.changeState((short) 24);
                break;
        }
    }

    /**
     * Keeps moving in the current direction until the animation ends; approachAction enters this
     * state on action 18.
     */
    public final void dodgeAction() { // state 7
        if (this.isAnimationDone()) {
            this.changeState((short) 1); // chase
        }
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
        if (isActive()) {
            attackPlayer();
        }
    }

    /**
     * Shared by states 8 and 24. chooseAction stores the direction toward the player in nextDir
     * when a retreat or look begins, and updateTargetRelation leaves nextDir unchanged for actions
     * 17 and 19.
     */
    public final void retreatAction() { // state 8, 24
        if (this.isAnimationDone()) {
            this.changeState((short) 1);
        }
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
        if (isActive()) {
            attackPlayer();
        }
    }

    /**
     * Turns to face the player every tick, converting the 8-way direction through
     * facingOfDirection and back. On animation end it rolls params[34]. On success it tries state
     * 4, then 5 (both need params[32] non-zero), then 8 (needs params[29] non-zero), each behind
     * its own Chance.roll(30, 100); if all three fail it stays in state 9. A failed params[34]
     * roll returns to state 1.
     */
    public final void patrolAction() { // state 9
        nextDir = directionOfFacing(facingOfDirection(directionTo(Game.player.stats[8], Game.player.stats[9], 8)));
        applyDirection();
        if (this.isAnimationDone()) {
            if (Chance.rollPercent(this.params[34])) {
                if (Chance.roll(30, 100) && this.params[32] != 0) {
                    this.changeState((short) 4); // strike
                } else if (Chance.roll(30, 100) && this.params[32] != 0) {
                    this.changeState((short) 5); // strike
                } else if (Chance.roll(30, 100) && this.params[29] != 0) {
                    this.changeState((short) 8); // retreat
                }
            } else {
                this.changeState((short) 1); // chase
            }
        }
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
        if (isActive()) {
            attackPlayer();
        }
    }

    /**
     * Leaves after 30 ticks, or as soon as the player's targetIndex is -1, and also puts the
     * player into state 0.
     */
    public final void waitAction() { // state 10
        if (this.stateTicks > 30 || Game.player.targetIndex == -1) {
            this.changeState((short) 1); // chase
            notifyPlayer((short) 0);
        }
    }

    /**
     * First call: clears all overlays, awards statValues[11] to the player's hit count, counts the
     * kill and starts the explode sprite. Later calls wait for both the body animation and the
     * explode sprite to finish, then set flag 0x2000 and clear flags 16 and 8, so canBeAttacked
     * and canBeHit fail from then on.
     */
    public final void explodeAction() { // state 12, 26
        if (!exploded) {
            int damageExplode;
            bubbleVisible = sparkVisible = shielded = false;
            damageExplode = statValues[11];

            // doubled when this enemy is more than 6 levels above the first player
            if (Game.players[0].params[0] + 6 < this.params[45])
                damageExplode += damageExplode;

            // With players[0].params[0] of 10, an enemy level of 17 passes 16 < 17 and doubles the
            // award; level 16 does not.
            Game.player.addHitCount(damageExplode);
            Game.player.killCount++;
            this.explodeSprite.init(Game.spriteSheet, (short) 0x42, 0x78, 0xa0, false, 1);
            this.stateTicks = 2;
            exploded = true;
        } else if (this.isAnimationDone() && this.explodeSprite.isFinished()) {
            setFlag(0x2000);
            clearFlag(16);
            clearFlag(8);
            timer = 0;
        }
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
    }

    /**
     * Moves at moveSpeed() rather than params[1]. On active frames with a non-zero combo step it
     * stores that step in params[1]. It ends only after the bounce is over, snapping y to groundY
     * before returning to state 1.
     */
    public final void flyAction() { // state 13
        if (isAnimationDone() && !airborne) {
            this.stats[9] = groundY;
            this.changeState((short) 1); // chase
        }
        updateMoveAnim(this.stats[15], this.moveSpeed(), (int) this.params[1]);
        if (isActive() && this.getComboStep() != 0) {
            this.params[1] = (short) this.getComboStep();
        }
    }

    /**
     * Same exit as state 13, without the combo-step update.
     */
    public final void pursueAction() { // state 14
        if (this.isAnimationDone() && !airborne) {
            this.stats[9] = groundY;
            this.changeState((short) 1); // chase
        }
        updateMoveAnim(this.stats[15], this.moveSpeed(), (int) this.params[1]);
    }

    /**
     * Like states 16 and 20, this state hits other enemies and objects through hitOtherActors
     * instead of the player, then goes to state 22.
     */
    public final void stompAction() { // state 15
        if (this.isAnimationDone()) {
            this.changeState((short) 22); // look
        }
        hitOtherActors();
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
    }

    public final void jumpAction() { // state 16
        if (this.isAnimationDone()) {
            this.changeState((short) 22); // look
        }
        hitOtherActors();
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
    }

    /**
     * States 17 and 18 end in state 10, which also forces AI mode through changeState.
     */
    public final void holdAction() { // state 17, 18
        if (this.isAnimationDone()) {
            this.changeState((short) 10); // wait
        }
    }

    public final void turnAction() { // state 19
        this.healthBarTimer = 30;
        if (this.isAnimationDone()) {
            this.changeState((short) 22); // look
        }
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
    }

    /**
     * takeDamage skips its switch to state 12 in this state, so death is decided here: on
     * animation end an empty mp leads to state 26 with flag 0x4000, otherwise to state 22.
     */
    public final void waitAction2() { // state 20
        if (this.isAnimationDone()) {
            if (mp <= 0) {
                this.changeState((short) 26); // death
                setFlag(0x4000);
            } else {
                this.changeState((short) 22); // look
            }
        }
        hitOtherActors();
        updateMoveAnim(this.stats[15], (int) this.params[1], (int) this.params[1]);
    }

    /**
     * Attacks before checking the animation end, so the final frame of state 22 can still hit.
     */
    public final void lookAction() { // state 22
        attackPlayer();
        if (this.isAnimationDone()) {
            this.changeState((short) 1); // chase
        }
    }

    public final void alertAction() { // state 23
        if (this.stateTicks > 40)
            this.changeState((short) 1); // chase
    }

    /**
     * State 100 walks to targetX/targetY through moveTowardTarget and returns to state 1 on
     * arrival.
     */
    public final void sleepAction() { // state 100
        this.moveTowardTarget();
    }

    /**
     * Loops poseAnim; updateLogic calls it instead of all AI while staticPose is set.
     */
    public final void holdPose() {
        if (this.isAnimationDone())
            this.playAnim(this.poseAnim);
    }

    /**
     * Picks one axis at a time, x before y. With x 50 and targetX 80 the direction is 1 until x
     * reaches 80, then 3 or 2 for y. At the target every test fails and direction stays 1.
     * updateMoveAnim is called with speeds 0, 0, and a false result counts as a blocked step.
     */
    public final void moveTowardTarget() { // move toward targetX/targetY, then return to chase state
        int direction = 1;
        if (this.stats[8] < targetX) {
            direction = 1;
        } else if (this.stats[8] > targetX) {
            direction = 0;
        } else if (this.stats[9] < targetY) {
            direction = 3;
        } else if (this.stats[9] > targetY) {
            direction = 2;
        }
        if (direction != this.stats[15]) {
            setDirection((short) direction);
            this.nextFacing = facingOfDirection((short) direction);
            applyFacing();
        }

        if (!updateMoveAnim(this.stats[15], 0, 0))
            ++blockedSteps;

        // Prevents overshoot: in direction 0, chosen when x is above targetX, x is set to targetX
        // once nextX has passed below it. The other three cases do the same for their own side and
        // axis.
        switch (this.stats[15]) {
            case 0:
                if (nextX < targetX)
                    stats[8] = targetX;
                break;
            case 1:
                if (nextX > targetX)
                    stats[8] = targetX;
                break;
            case 2:
                if (nextY < targetY)
                    stats[9] = targetY;
                break;
            case 3:
                if (nextY > targetY)
                    stats[9] = targetY;
                break;
        }

        // Gives up after 4 blocked steps or finishes on arrival. Either way the enemy returns to
        // state 1 facing targetDir, and an actor flagged 2048 clears the flag and lowers
        // Actor.scriptedCount once.
        if (blockedSteps >= 4 || this.stats[8] == targetX && this.stats[9] == targetY) {
            changeState((short) 1);
            setDirection(targetDir);
            this.nextFacing = facingOfDirection(targetDir);
            applyFacing();
            if (hasFlag(2048)) {
                clearFlag(2048);
                Actor.scriptedCount--;
            }
        }
    }

    /**
     * The frame is mirrored when stats[16] is 0. The health-bar countdown is spent here, once per
     * draw rather than once per logic tick, and neither bar is drawn once flag 0x2000 is set.
     * Overlay sprites are placed at world position minus the camera, not at the x and y passed in.
     */
    @Override
    public final void drawActor(final Graphics g, final int x, final int y) {
        final AnimationData animData;
        if ((animData = this.currentAnimation()) == null)
            return;

        animData.drawFrame(g, stats[7], this.counters[0], x, y, stats[16] == 0);

        if (!hasFlag(0x2000)) {
            if (this.healthBarTimer > 0) {
                this.healthBarTimer--;
                drawHealthBar(g, mp, maxMP);
            }

            drawStatusBar(g, x, y - 50);
        }

        if (bubbleVisible && !hasFlag(0x2000)) {
            this.bubbleSprite.draw(g, this.stats[8] - Game.cameraX, this.stats[9] - 40 - Game.cameraY,
                    100);
        }

        if (sparkVisible)
            this.sparkSprite.draw(g, this.stats[8] - Game.cameraX, this.stats[9] - Game.cameraY, 100);

        if (shielded)
            this.shieldSprite.draw(g, this.stats[8] - Game.cameraX, this.stats[9] - Game.cameraY, 100);

        if (this.mp <= 0 && this.explodeSprite != null) {
            this.explodeSprite.draw(g, this.stats[8] - Game.cameraX, this.stats[9] - Game.cameraY, 100);
        }

        if (this.params[49] == 1) {
            this.markerSprite.draw(g, this.stats[8] - Game.cameraX, this.stats[9] - Game.cameraY, 100);
        }
    }

    @Override
    public final byte[][] getCollisionBoxes() {
        return null;
    }

    /**
     * Because && binds tighter than ||, the first test rejects an enemy with params allocated and
     * mp at -1 or below, and always rejects states 12 and 26. Otherwise it needs flags 16 and 8
     * without 0x2000, and a state other than 20, 22 and 27. State 13 only passes once fewer than 8
     * frames remain. A shielded enemy passes even when the flag and state tests fail.
     */
    @Override
    public final boolean canBeAttacked() {
        if (params != null && mp <= -1 || stats[3] == 12 || stats[3] == 26) {
            return false;
        }
        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) && stats[3] != 12
                && (stats[3] != 13 || getFrameCount() - getFrameIndex() < 8)
                && (stats[3] != 15 || getFrameCount() - getFrameIndex() < 0)
                && (stats[3] != 16 || getFrameCount() - getFrameIndex() < 0) && stats[3] != 22 && stats[3] != 26
                && stats[3] != 20 && stats[3] != 27) {
            return true;
        }
        if (shielded) {
            return true;
        }
        return false;
    }

    /**
     * Needs flags 16 and 8 without 0x2000, and a state other than 12, 15, 16 and 22. A params[2]
     * of exactly -1 is rejected, and unlike canBeAttacked the shield gives no exception.
     */
    public final boolean canBeHit() {
        if (params != null && params[2] == -1) {
            return false;
        }
        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) && stats[3] != 12 && stats[3] != 15 && stats[3] != 16
                && stats[3] != 22) {
            return true;
        }
        return false;
    }

    /**
     * Walk actions 1-8 and rush actions 9-16 map to the same direction codes, undoing
     * chooseAction's mapping: a player in direction 0 gives action 3 or 11, and both map back to
     * nextDir 0. Actions 0, 17, 18, 19 and 28 leave nextDir as chooseAction or an earlier tick set
     * it. nextFacing is re-aimed at the player on every call.
     */
    public final void updateTargetRelation() { // pick the direction for the current action
        blocked = false;
        this.nextFacing = facingOfDirection(directionTo(Game.player.stats[8], Game.player.stats[9], 8));

        switch (this.aiAction) {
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

        // blocked when the target direction is the opposite of the current facing
        if ((nextDir == 2) && (this.stats[15] == 3)) {
            blocked = true;
            return;
        }
        if ((nextDir == 3) && (this.stats[15] == 2)) {
            blocked = true;
            return;
        }
        if ((nextDir == 0) && (this.stats[15] == 1)) {
            blocked = true;
            return;
        }
        if ((nextDir == 1) && (this.stats[15] == 0)) {
            blocked = true;
            return;
        }
        if ((nextDir == 4) && (this.stats[15] == 7)) {
            blocked = true;
            return;
        }
        if ((nextDir == 7) && (this.stats[15] == 4)) {
            blocked = true;
            return;
        }
        if ((nextDir == 5) && (this.stats[15] == 6)) {
            blocked = true;
            return;
        }
        if ((nextDir == 6) && (this.stats[15] == 5)) {
            blocked = true;
        }
    }

    /**
     * Checks run in priority order and the first match returns: outside the stage bounds, then the
     * chase, flank, melee, retreat, rush and look zones, then plain distance. A zone is a box of
     * params width and height centred on the enemy, tested against a 10 by 20 box above the
     * player's y. A zone starts its behaviour only when its percent roll passes and every other
     * counter is -1, while a running behaviour continues without any zone test.
     */
    public final void chooseAction() { // picks the next AI action from the player's position and the zones
        this.aiAction = 0;
        // distance is Chance.distance of the squared offset sum and dy is the vertical gap;
        // distance of 16 or less with dy of 4 or less counts as close range in the branches below.
        int distance = Chance.distance(Math.abs((this.stats[8] - Game.player.stats[8])
                * (this.stats[8] - Game.player.stats[8])
                + (this.stats[9] - Game.player.stats[9]) * (this.stats[9] - Game.player.stats[9])));
        int dy = Math.abs(this.stats[9] - Game.player.stats[9]);

        // Indexes 0 and 2 of the stage bounds are widened by 10 and indexes 1 and 3 are unchanged.
        // Outside that box the chase counter runs and the enemy heads back toward the player.
        if (!Chance.inRect(this.stats[8], this.stats[9], new short[] { (short) (Game.stageBounds[0] - 10),
                Game.stageBounds[1], (short) (Game.stageBounds[2] + 10), Game.stageBounds[3] })) { // outside stage
                                                                                                   // bounds +10px
            this.flankCounter = -1;
            this.rushCounter = -1;
            this.retreatCounter = -1;
            this.meleeCounter = -1;
            this.lookCounter = -1;
            this.idleCounter = -1;
            if (this.chaseCounter <= -1)
                this.chaseCounter = 0xf;
            else if (this.chaseCounter > -1)
                this.chaseCounter = this.chaseCounter - 1;
            short direction = directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8);
            // A passing Chance.roll(0x50, 100) gives a rush action (9-16) toward the player.
            // Otherwise a second such roll gives a walk action (1-8). Failing both, the result is
            // the special action 28 when the 50 percent roll and canSpecial allow it, else the
            // strike action 18.
            if (Chance.roll(0x50, 100)) {
                if (Game.map.isBlocked(this.stats[8] + 16, this.stats[9])
                        || Game.map.isBlocked(this.stats[8] - 16, this.stats[9])) {
                    this.aiAction = 2;
                }
                switch (direction) {
                    case 0:
                        this.aiAction = 11;
                        break;
                    case 1:
                        this.aiAction = 12;
                        break;
                    case 2:
                        this.aiAction = 9;
                        break;
                    case 3:
                        this.aiAction = 10;
                        break;
                    case 4:
                        this.aiAction = 13;
                        break;
                    case 5:
                        this.aiAction = 14;
                        break;
                    case 6:
                        this.aiAction = 15;
                        break;
                    case 7:
                        this.aiAction = 16;
                        break;
                }
                return;
            }
            if (Chance.roll(0x50, 100)) {
                switch (direction) {
                    case 0:
                        this.aiAction = 3;
                        break;
                    case 1:
                        this.aiAction = 4;
                        break;
                    case 2:
                        this.aiAction = 1;
                        break;
                    case 3:
                        this.aiAction = 2;
                        break;
                    case 4:
                        this.aiAction = 5;
                        break;
                    case 5:
                        this.aiAction = 6;
                        break;
                    case 6:
                        this.aiAction = 7;
                        break;
                    case 7:
                        this.aiAction = 8;
                        break;
                }
                return;
            }

            if (Chance.rollPercent(50) && this.canSpecial) {
                this.aiAction = 0x1c;
                return;
            }
            this.aiAction = 0x12;
            return;
        }
        // Chase zone: params[16] by params[17], with chance params[28]. For an enemy at (100, 100)
        // with the default 600 by 200 zone, the box spans x -200..400 and y 0..200, and the
        // player's box spans px-5..px+5 by py-20..py.
        if (((this.chaseCounter > -1) && (this.flankCounter <= -1) && (this.rushCounter <= -1)
                && (this.retreatCounter <= -1) && (this.meleeCounter <= -1) && (this.lookCounter <= -1)
                && (this.idleCounter <= -1)) ||
                (Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5), (short) (Game.player.stats[9] - 20),
                        (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[16] / 2),
                                (short) (this.stats[9] - this.params[17] / 2),
                                (short) (this.stats[8] + this.params[16] / 2),
                                (short) (this.stats[9] + this.params[17] / 2) }) && // player inside chase zone
                        Chance.rollPercent(this.params[28]) && (this.flankCounter <= -1) && (this.rushCounter <= -1)
                        && (this.retreatCounter <= -1) && (this.meleeCounter <= -1) && (this.lookCounter <= -1)
                        && (this.idleCounter <= -1))) {
            // Close range inside the chase branch hands over to a melee counter starting at 1 and
            // to a special or strike action. turnChoice comes from Chance.randomInt(3), and
            // chaseAction adds it to 4.
            if ((distance <= 16) && (dy <= 4)) {
                this.chaseCounter = -1;
                this.flankCounter = -1;
                this.rushCounter = -1;
                this.retreatCounter = -1;
                this.idleCounter = -1;
                this.lookCounter = -1;
                if (this.meleeCounter <= -1)
                    this.meleeCounter = 1;
                else if (this.meleeCounter > -1)
                    this.meleeCounter = this.meleeCounter - 1;

                if (Chance.rollPercent(50) && this.canSpecial) {
                    this.aiAction = 0x1c;
                    return;
                }
                this.aiAction = 0x12;
                turnChoice = Chance.randomInt(3);
                return;
            }
            this.flankCounter = -1;
            this.rushCounter = -1;
            this.retreatCounter = -1;
            this.meleeCounter = -1;
            this.lookCounter = -1;
            this.idleCounter = -1;
            if (this.chaseCounter <= -1)
                this.chaseCounter = 0xf;
            else if (this.chaseCounter > -1)
                this.chaseCounter = this.chaseCounter - 1;
            // The direction toward the player is recomputed on every call, so a running chase
            // keeps following the player.
            short direction;
            switch (direction = directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8)) {
                case 0:
                    this.aiAction = 3;
                    break;
                case 1:
                    this.aiAction = 4;
                    break;
                case 2:
                    this.aiAction = 1;
                    break;
                case 3:
                    this.aiAction = 2;
                    break;
                case 4:
                    this.aiAction = 5;
                    break;
                case 5:
                    this.aiAction = 6;
                    break;
                case 6:
                    this.aiAction = 7;
                    break;
                case 7:
                    this.aiAction = 8;
                    break;
            }
            return;
        }
        // Flank zone: params[18] by params[19], with chance params[31]. The player direction
        // passes through lookupDirection before the same mapping to walk actions.
        if (((this.flankCounter > -1) && (this.chaseCounter <= -1) && (this.rushCounter <= -1)
                && (this.retreatCounter <= -1) && (this.meleeCounter <= -1) && (this.lookCounter <= -1)
                && (this.idleCounter <= -1)) ||
                (Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5), (short) (Game.player.stats[9] - 20),
                        (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[18] / 2),
                                (short) (this.stats[9] - this.params[19] / 2),
                                (short) (this.stats[8] + this.params[18] / 2),
                                (short) (this.stats[9] + this.params[19] / 2) }) && // player inside flank zone
                        Chance.rollPercent(this.params[31]) && (this.chaseCounter <= -1) && (this.rushCounter <= -1)
                        && (this.retreatCounter <= -1) && (this.meleeCounter <= -1) && (this.lookCounter <= -1)
                        && (this.idleCounter <= -1))) {
            this.chaseCounter = -1;
            this.rushCounter = -1;
            this.retreatCounter = -1;
            this.meleeCounter = -1;
            this.idleCounter = -1;
            this.lookCounter = -1;
            if (this.flankCounter <= -1)
                this.flankCounter = 0xf;
            else if (this.flankCounter > -1)
                this.flankCounter = this.flankCounter - 1;

            byte direction = lookupDirection(directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8));
            switch (direction) {
                case 0:
                    this.aiAction = 3;
                    break;
                case 1:
                    this.aiAction = 4;
                    break;
                case 2:
                    this.aiAction = 1;
                    break;
                case 3:
                    this.aiAction = 2;
                    break;
                case 4:
                    this.aiAction = 5;
                    break;
                case 5:
                    this.aiAction = 6;
                    break;
                case 6:
                    this.aiAction = 7;
                    break;
                case 7:
                    this.aiAction = 8;
                    break;
            }
            return;
        }

        // Melee zone: params[20] by params[21], with chance params[32]. Close range starts a melee
        // counter of 5. Otherwise the flank counter starts or continues and aiAction stays 0 for
        // this call.
        if (((this.meleeCounter > -1) && (this.flankCounter <= -1) && (this.rushCounter <= -1)
                && (this.retreatCounter <= -1) && (this.chaseCounter <= -1) && (this.lookCounter <= -1)
                && (this.idleCounter <= -1)) ||
                Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5), (short) (Game.player.stats[9] - 20),
                        (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[20] / 2),
                                (short) (this.stats[9] - this.params[21] / 2),
                                (short) (this.stats[8] + this.params[20] / 2),
                                (short) (this.stats[9] + this.params[21] / 2) }) &&
                        Chance.rollPercent(this.params[32]) && (this.flankCounter <= -1) && (this.rushCounter <= -1)
                        && (this.retreatCounter <= -1) && (this.chaseCounter <= -1) && (this.lookCounter <= -1)
                        && (this.idleCounter <= -1)) {
            if ((distance <= 16) && (dy <= 4)) {
                this.chaseCounter = -1;
                this.flankCounter = -1;
                this.rushCounter = -1;
                this.retreatCounter = -1;
                this.idleCounter = -1;
                this.lookCounter = -1;
                if (this.meleeCounter <= -1)
                    this.meleeCounter = 0x5;
                else if (this.meleeCounter > -1)
                    this.meleeCounter = this.meleeCounter - 1;
                if (Chance.rollPercent(50) && this.canSpecial) {
                    this.aiAction = 0x1c;
                    return;
                }
                this.aiAction = 0x12;
                turnChoice = Chance.randomInt(3);
                return;
            }
            this.chaseCounter = -1;
            this.rushCounter = -1;
            this.retreatCounter = -1;
            this.meleeCounter = -1;
            this.idleCounter = -1;
            this.lookCounter = -1;
            if (this.flankCounter <= -1)
                this.flankCounter = 0xf;
            else if (this.flankCounter > -1)
                this.flankCounter = this.flankCounter - 1;
            return;
        }
        // Retreat zone: params[22] by params[23], with chance params[29]. The direction toward the
        // player is stored in nextDir only when the counter starts at 5, so it stays fixed for the
        // rest of the retreat.
        if (this.retreatCounter > -1 && this.flankCounter <= -1 && this.rushCounter <= -1 && this.meleeCounter <= -1
                && this.chaseCounter <= -1 && this.lookCounter <= -1 && this.idleCounter <= -1
                || Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5),
                        (short) (Game.player.stats[9] - 20), (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[22] / 2),
                                (short) (this.stats[9] - this.params[23] / 2),
                                (short) (this.stats[8] + this.params[22] / 2),
                                (short) (this.stats[9] + this.params[23] / 2) })
                        && Chance.rollPercent(this.params[29]) && this.flankCounter <= -1 && this.rushCounter <= -1
                        && this.meleeCounter <= -1 && this.chaseCounter <= -1 && this.lookCounter <= -1
                        && this.idleCounter <= -1) {
            this.chaseCounter = -1;
            this.flankCounter = -1;
            this.rushCounter = -1;
            this.meleeCounter = -1;
            this.idleCounter = -1;
            this.lookCounter = -1;
            if (this.retreatCounter <= -1) {
                this.nextDir = directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8);
                this.retreatCounter = 5;
            } else if (this.retreatCounter > -1) {
                this.retreatCounter = this.retreatCounter - 1;
            }
            this.aiAction = 0x11;
            return;
        }
        // Rush zone: params[24] by params[25], with chance params[30]. Close range hands over to
        // the melee counter, as in the chase branch.
        if (this.rushCounter > -1 && this.flankCounter <= -1 && this.retreatCounter <= -1 && this.meleeCounter <= -1
                && this.chaseCounter <= -1 && this.lookCounter <= -1 && this.idleCounter <= -1
                || Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5),
                        (short) (Game.player.stats[9] - 20), (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[24] / 2),
                                (short) (this.stats[9] - this.params[25] / 2),
                                (short) (this.stats[8] + this.params[24] / 2),
                                (short) (this.stats[9] + this.params[25] / 2) })
                        && Chance.rollPercent(this.params[30]) && this.flankCounter <= -1 && this.retreatCounter <= -1
                        && this.meleeCounter <= -1 && this.chaseCounter <= -1 && this.lookCounter <= -1
                        && this.idleCounter <= -1) {
            if ((distance <= 16) && (dy <= 4)) {
                this.chaseCounter = -1;
                this.flankCounter = -1;
                this.rushCounter = -1;
                this.retreatCounter = -1;
                this.idleCounter = -1;
                this.lookCounter = -1;

                if (this.meleeCounter <= -1)
                    this.meleeCounter = 1;
                else if (this.meleeCounter > -1)
                    this.meleeCounter = this.meleeCounter - 1;

                if (Chance.rollPercent(50) && this.canSpecial) {
                    this.aiAction = 0x1c;
                    return;
                }
                this.aiAction = 0x12;
                this.turnChoice = Chance.randomInt(3);
                return;
            }
            this.chaseCounter = -1;
            this.flankCounter = -1;
            this.meleeCounter = -1;
            this.retreatCounter = -1;
            this.idleCounter = -1;
            this.lookCounter = -1;

            if (this.rushCounter <= -1)
                this.rushCounter = 0xf;
            else if (this.rushCounter > -1)
                this.rushCounter = this.rushCounter - 1;

            // rushDir follows the player only while the counter is above 10. The starting call
            // sets 15 and the next four calls bring it to 14 through 11, so the direction is read
            // five times and then held for the rest of the rush.
            if (this.rushCounter > 10)
                this.rushDir = directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8);
            switch (this.rushDir) {
                case 0:
                    this.aiAction = 0xb;
                    break;
                case 1:
                    this.aiAction = 0xc;
                    break;
                case 2:
                    this.aiAction = 9;
                    break;
                case 3:
                    this.aiAction = 0xa;
                    break;
                case 4:
                    this.aiAction = 0xd;
                    break;
                case 5:
                    this.aiAction = 0xe;
                    break;
                case 6:
                    this.aiAction = 0xf;
                    break;
                case 7:
                    this.aiAction = 0x10;
                    break;
            }
            return;
        }

        // Look zone: params[26] by params[27], with chance params[33]. nextDir is re-aimed at the
        // player on every call while the look runs.
        if (this.lookCounter > -1 && this.flankCounter <= -1 && this.rushCounter <= -1 && this.meleeCounter <= -1
                && this.chaseCounter <= -1 && this.retreatCounter <= -1 && this.idleCounter <= -1
                || Chance.overlaps(new short[] { (short) (Game.player.stats[8] - 5),
                        (short) (Game.player.stats[9] - 20), (short) (Game.player.stats[8] + 5), Game.player.stats[9] },
                        new short[] { (short) (this.stats[8] - this.params[26] / 2),
                                (short) (this.stats[9] - this.params[27] / 2),
                                (short) (this.stats[8] + this.params[26] / 2),
                                (short) (this.stats[9] + this.params[27] / 2) })
                        && Chance.rollPercent(this.params[33]) && this.flankCounter <= -1 && this.rushCounter <= -1
                        && this.meleeCounter <= -1 && this.chaseCounter <= -1 && this.retreatCounter <= -1
                        && this.idleCounter <= -1) {
            this.chaseCounter = -1;
            this.flankCounter = -1;
            this.rushCounter = -1;
            this.meleeCounter = -1;
            this.idleCounter = -1;
            this.retreatCounter = -1;
            if (this.lookCounter <= -1)
                this.lookCounter = 5;
            else if (this.lookCounter > -1)
                this.lookCounter = this.lookCounter - 1;
            this.nextDir = directionTo((int) Game.player.stats[8], (int) Game.player.stats[9], 8);
            this.aiAction = 0x13;
            return;
        }

        // Nothing else matched. Far away means idle with a counter of 2; at close range the flank
        // counter starts or is decremented and aiAction stays 0.
        if (distance > 16 || dy > 4) {
            this.chaseCounter = -1;
            this.flankCounter = -1;
            this.rushCounter = -1;
            this.meleeCounter = -1;
            this.lookCounter = -1;
            this.retreatCounter = -1;

            if (this.idleCounter <= -1)
                this.idleCounter = 0x2;
            else if (this.idleCounter > -1)
                this.idleCounter = this.idleCounter - 1;
            this.aiAction = 0x0; // idle
            return;
        }

        this.chaseCounter = -1;
        this.rushCounter = -1;
        this.retreatCounter = -1;
        this.meleeCounter = -1;
        this.idleCounter = -1;
        this.lookCounter = -1;

        if (this.flankCounter <= -1) {
            this.flankCounter = 0xf;
            return;
        }
        if (this.flankCounter > -1) {
            this.flankCounter = this.flankCounter - 1;
        }
    }

    /**
     * previousState is captured before the overwrite, and stateTicks is zeroed so the 30- and
     * 40-tick thresholds measure time in the new state. Leaving state 1 resets turnChoice after
     * chaseAction has used it, and entering state 10 forces AI mode. params[1] is refreshed from
     * moveSpeed after applyState, so each transition resets the speed the handlers pass to
     * updateMoveAnim.
     */
    @Override
    public final void changeState(short state) {
        previousState = stats[3];
        stats[3] = state;
        stateTicks = 0;
        applyFacing();
        applyDirection();
        if (previousState == 1) {
            turnChoice = 0;
        }
        if (stats[3] == 10) {
            params[37] = 1;
        }
        applyState();
        params[1] = (short) moveSpeed();
    }

    public final void notifyPlayer(short state) {
        Game.player.changeState(state);
    }

    /**
     * On active hit frames, each other enemy that can be reached, is targetable and attackable,
     * and whose body box overlaps this attack box gets hit. It is turned toward this enemy, given
     * this enemy's facing, put into state 13 plus the skill variant, and hit for params[6] - 5.
     * Objects are then hit as in attackPlayer.
     */
    public final void hitOtherActors() { // hits other enemies during the attack frame
        if (isActive() && isHitFrame()) {
            for (int i = 0; i < Game.enemyCount; i++) {
                Actor other;
                if ((other = Game.actors[Game.enemyIds[i]]) != null && other != this && canReach(other)
                        && other.isTargetable() && other.canBeAttacked()
                        && Chance.overlaps(attackBox(), other.bodyBox())) {
                    other.nextDir = directionToward(other.stats[8], stats[8]);
                    other.nextFacing = stats[16];
                    other.changeState((short) (13 + getSkillVariant()));
                    other.receiveHit(this, params[6] - 5);
                }
            }
            hitObjects();
        }
    }

    /**
     * Objects receive a hit of 0 damage; unlike the enemy loop, this test has no isTargetable or
     * self check.
     */
    private void hitObjects() {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor other;
            if ((other = Game.actors[Game.objectIds[i]]) != null && canReach(other) && other.canBeAttacked()
                    && Chance.overlaps(attackBox(), other.bodyBox())) {
                other.receiveHit(this, 0);
            }
        }
    }

    /**
     * canAttack is cleared on each hit frame and set when the attack box overlaps the player, even
     * when isSameRow fails and no damage is dealt; updateLogic then skips the counters[1] gain.
     * The screen shakes when the animation's value A for the current frame is above 1.
     */
    public final void attackPlayer() {
        if (isActive() && isHitFrame()) {
            canAttack = false;
            if (Game.player != null && Game.player.canBeAttacked() && canReach(Game.player)
                    && Chance.overlaps(attackBox(), Game.player.bodyBox())) {
                if (Game.player.isSameRow(this)) {
                    Game.player.nextDir = directionToward(Game.player.stats[8], stats[8]);
                    Game.player.nextFacing = oppositeFacing(stats[16]);
                    Game.player.changeState((short) (23 + getSkillVariant()));
                    Game.player.receiveHit(this, params[6]);
                }
                if (Game.animData[stats[6]].getValueA(stats[7], counters[0]) > 1) {
                    Game.shakeScreen(1, 400);
                }
                canAttack = true;
            }
            hitObjects();
        }
    }

    /**
     * Knockback comes first, even for an enemy that takes no damage: a non-zero velocity starts a
     * bounce from the current y. Flags 0x2000 or 0x4000 skip damage, force state 12 and return
     * false. Otherwise the hit ends path mode, subtracts params[7] and deals at least 1. Damage 20
     * against 8 takes 12 from both params[2] and mp, while damage 5 against 8 takes 1 from mp
     * only.
     */
    @Override
    public final boolean receiveHit(Actor attacker, int damage) {
        bounceVelocity = (short) knockbackSpeed();
        bounceAccel = (short) knockbackGravity();
        if (!airborne && bounceVelocity != 0) {
            airborne = true;
            bounceTicks = 0;
            stats[4] = 100;
            groundY = stats[9];
        }
        if (!hasFlag(8192) && !hasFlag(16384)) {
            if (params[37] == 0) {
                params[37] = 1;
            }
            int dealt = damage - params[7];
            // highestHit records the raw damage, before params[7] is subtracted.
            if (Math.abs(damage) > GameStats.highestHit) {
                GameStats.highestHit = Math.abs(damage);
            }
            if (dealt <= 0) {
                takeDamage(-1);
            } else {
                params[2] -= dealt;
                takeDamage(-dealt);
            }
            // params[15] starts over from params[14] when the previous hit is more than 5 ticks
            // old, then drops by the attacker's params[6], so rapid hits add up.
            if (ticksSinceHit > 5) {
                params[15] = params[14];
            }
            ticksSinceHit = 0;
            params[15] -= attacker.params[6];
            applyOverlay(attacker);
            return true;
        }
        changeState((short) 12);
        return false;
    }

    /** 英雄技能 (状态11/12/13) 的一击带上泡泡、火花或护盾, 持续掉血 */
    private void applyOverlay(Actor attacker) {
        // Any other attacker or state leaves the current overlays running. dotDamage is a quarter
        // of the attacker's params[6], at least 1: 10 gives 2 and 3 gives 1. All three flags are
        // assigned, so a new skill hit replaces any other overlay and restarts the timer at three
        // times frameTick.
        int skill = attacker.stats[3] - 11;
        if (attacker != Game.player || skill < 0 || skill > 2) {
            return;
        }
        timer = Game.frameTick * 3;
        dotDamage = Math.max(1, attacker.params[6] / 4);
        bubbleVisible = skill == 0;
        sparkVisible = skill == 1;
        shielded = skill == 2;
        (skill == 0 ? bubbleSprite : skill == 1 ? sparkSprite : shieldSprite).init(Game.spriteSheet, (short) 0x42, 0,
                0, false, 0);
    }

    /**
     * Direction code from this enemy toward (x, y); count must be 8 for a code other than -1.
     */
    public final short directionTo(int x, int y, int count) {
        return directionFromDelta(x - stats[8], y - stats[9], count);
    }

    public final byte lookupDirection(int direction) {
        return Actor.directionIndex(direction);
    }

    /**
     * Sorts Chance.angle into 32-wide bands above 16, giving 7, 3, 6, 0, 4, 2 and 5 in turn up to
     * 240. Angles of 16 or less and above 240 give 1. For angle 130 the band 112..144 gives 0. Any
     * count other than 8 returns -1.
     */
    public static final short directionFromDelta(int dx, int dy, int count) {
        int angle = Chance.angle(dx, dy);
        switch (count) {
            case 8:
                if (16 < angle && angle <= 48) {
                    return 7;
                }
                if (48 < angle && angle <= 80) {
                    return 3;
                }
                if (80 < angle && angle <= 112) {
                    return 6;
                }
                if (112 < angle && angle <= 144) {
                    return 0;
                }
                if (144 < angle && angle <= 176) {
                    return 4;
                }
                if (176 < angle && angle <= 208) {
                    return 2;
                }
                if (208 < angle && angle <= 240) {
                    return 5;
                }
                return 1;
            default:
                return -1;
        }
    }
}
