/*
 * Holds the program's global state and drives it: loading resources, switching between menu (2),
 * stage (4) and end screen (5), and running each tick and paint. `tick` and `paint` both branch on
 * `state`. During a stage, text pages, the pause menu and dialog each take the tick before any
 * actor moves. `openStage` parses a stage text file into the actors array, its category index
 * groups, dialog lines and an optional demo key sequence. The camera, screen shake, floating
 * damage events and the depth-sorted draw order are shared static state, updated in `tickStage`
 * and read in `paintStage`.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.garsario.channel.LTSMS;

/**
 * 游戏的全局状态与每拍逻辑
 * state: 2 菜单, 4 关卡, 5 结束画面; phase: 0 操作, 8 播放开场序列
 */
public final class Game {
    public static MIDlet midlet;
    public static Canvas canvas;
    public static byte state;
    public static boolean running = true;
    /** 拒绝在模拟器上开始游戏 */
    public static boolean checkDevice = true;
    /** 每拍毫秒数 */
    public static int tempo = 80;
    /** 每秒拍数 */
    public static int frameTick = 1000 / tempo;
    public static long tickCount;
    /**
     * Ticks since the last `setState`; the end screen uses it to return to the menu.
     */
    private static int stateTicks;

    public static AnimationData[] animData;
    /** 特效动画组 */
    public static AnimationData spriteSheet;
    public static Image cursorImage;
    public static ExtraScreen extraScreen = new ExtraScreen();
    private static Hashtable settings = new Hashtable();
    /**
     * Shown by the pause menu's second item through `MenuScreen.loadTextPage`.
     */
    public static String[] helpTexts = {
        "\u65b9\u5411\u952e\u6216 2/4/6/8: \u884c\u8d70\n\u8fde\u6309\u4e24\u6b21\u5de6\u6216\u53f3: \u5954\u8dd1\n"
        + "5 \u6216\u786e\u5b9a\u952e: \u653b\u51fb, \u8fde\u6309\u4e09\u8fde\u51fb\n1/3/7/9: \u6280\u80fd\n"
        + "\u653b\u51fb\u6d88\u8017\u80fd\u91cf, \u80fd\u91cf\u968f\u65f6\u95f4\u6062\u590d\n"
        + "\u51fb\u8d25\u654c\u4eba\u83b7\u5f97\u7ecf\u9a8c, \u7ecf\u9a8c\u6ee1\u540e\u5347\u7ea7\n"
        + "\u8f6f\u952e: \u6682\u505c\n\u8fc7\u5173\u65f6\u81ea\u52a8\u5b58\u6863, \u53ef\u4ece\u201c\u7ee7\u7eed\u6e38\u620f\u201d\u63a5\u7740\u73a9"
    };
    public static String[] aboutTexts = {
        "\u9738\u7565\u7fa4\u96c4\n\u52a8\u4f5c\u683c\u6597\u6e38\u620f\n\u7248\u672c 1.0\n"
        + "\u7b2c\u4e00\u5173\u514d\u8d39\u8bd5\u73a9, \u4e4b\u540e\u7684\u5173\u5361\u9700\u77ed\u4fe1\u8d2d\u4e70"
    };

    public static String[] textLines;
    /**
     * While true, both `tickStage` and `paintStage` handle only the text page.
     */
    public static boolean showingText;
    /** 对话框的说话人与颜色 */
    public static String hintText = "";
    public static int hintColor = 0xFFFF00;

    public static byte saveSlot;
    public static short stageNumber;
    public static short difficulty;
    /**
     * Recreated as 100 zeros by `startGame`.
     */
    public static short[] flagTable = new short[100];
    /** 继续游戏时进入的状态 */
    public static byte resumeState = 4;

    public static TileMap map;
    public static Actor[] actors;
    /**
     * Slots of the fixed 32-entry category array; only the first `enemyCount` are valid indexes
     * into `actors`.
     */
    public static short[] enemyIds;
    public static int enemyCount;
    public static short[] objectIds;
    public static int objectCount;
    /** 事件触发器判定用的三组角色 */
    public static short[] nearIndex;
    public static int nearCount;
    public static short[] farIndex;
    public static int farCount;
    public static short[] otherIndex;
    public static int otherCount;
    public static Warrior player;
    /**
     * One slot, set to the same hero as `player` in `createActor`.
     */
    public static Warrior[] players = new Warrior[1];
    /** 可活动范围 {左, 上, 右, 下} */
    public static short[] stageBounds;
    /**
     * Top-left of the 176×208 view, kept inside `stageBounds` and the map height by `moveCamera`.
     */
    public static int cameraX;
    public static int cameraY;
    public static Vector events = new Vector();
    /**
     * Set on stage load and whenever an animation starts a new frame; cleared by `sortByDepth`.
     */
    public static boolean actorsDirty;
    public static boolean holdAttack;
    /**
     * Consumed once per tick after the actor loop, which ends the stage.
     */
    public static boolean triggerFired;
    /** 本关已进行的拍数, 与事件触发器的时间条件比较 */
    public static int stageTicks;
    /**
     * Set to 8 while the demo key sequence plays, and back to 0 through `setPhase(8)`.
     */
    public static int phase;
    /**
     * `stageNumber` runs 0..1, read from stage1.txt and stage2.txt.
     */
    public static final int STAGE_COUNT = 2;

    private static Actor focus;
    /**
     * Maximum camera step per tick, in pixels, toward the focus actor.
     */
    private static int focusSpeed;
    /**
     * Remaining shake ticks; the parity of this value alternates the shake offset.
     */
    private static int shakeTicks;
    private static int shakeStrength;
    /** 对话: 每行 {框编号, 说话人, 文字} */
    private static Vector dialog = new Vector();
    /**
     * Index of the dialog line currently shown; advanced by any key press.
     */
    private static int dialogIndex;
    /**
     * Numbers from the stage's "sequence" line, started and cleared on the first unpaused stage
     * tick.
     */
    private static int[] sequence;
    /**
     * The same actors as `actors`, re-sorted by depth for painting.
     */
    private static Actor[] drawOrder;
    private static int pauseIndex;
    private static String[] pauseItems = {"\u7ee7\u7eed", "\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355"};
    /**
     * Text painted by the end screen: the default from `setState(5)`, or the clear message from
     * `endStage`.
     */
    private static String endText = "";

    /** 载入资源并进入菜单 */
    public static final void init(MIDlet m, Canvas c) throws Exception {
        // The `MIDlet` and `Canvas` must be stored first; `openStage` and `clearScreen` use them
        // later.
        midlet = m;
        canvas = c;
        loadResources();
        setState((byte) 2);
    }

    public static final void loadResources() throws Exception {
        // Settings lines are "key=value", trimmed; lines without '=' or starting with it are
        // skipped.
        String[] lines = readLines("/settings.txt");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                settings.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBytes("/parts.bin")));
        // parts.bin is a short count followed by that many sprites, each built into images as it
        // loads.
        PaletteSprite[] parts = new PaletteSprite[in.readShort()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = PaletteSprite.load(in);
            parts[i].buildImages(true);
        }
        in.close();
        // The frame table is installed before anims.bin is read.
        AnimationData.setFrameTable(parts);
        in = new DataInputStream(new ByteArrayInputStream(readBytes("/anims.bin")));
        animData = new AnimationData[in.readShort()];
        for (int i = 0; i < animData.length; i++) {
            animData[i] = AnimationData.load(in);
        }
        in.close();
        // The last animation group is the effects group, so anims.bin must hold at least one
        // group.
        spriteSheet = animData[animData.length - 1];
        cursorImage = Chance.loadImage("cursor", null);
        TextRenderer.loadFont("/font.bin");
    }

    public static final String setting(String key) {
        // Returns null for a key that is not in settings.txt.
        return (String) settings.get(key);
    }

    /** 模拟器报告的平台名含 emulator */
    public static final boolean isEmulator() {
        String platform = System.getProperty("microedition.platform");
        // A missing platform property also counts as an emulator.
        return platform == null || platform.toLowerCase().indexOf("emulator") >= 0;
    }

    public static final void prepareMenu() {
        // Drops the stage and hero and clears pause, dialog, round and effects before the menu is
        // shown.
        actors = null;
        player = null;
        Actor.paused = false;
        Actor.dialogShowing = false;
        showingText = false;
        RoundInfo.round = 0;
        Effects.clear();
        MenuScreen.resetState();
    }

    public static final void startGame(int stage) {
        // With save data and `player` cleared, `createActor` builds a new hero; clearing `actors`
        // makes `setState(4)` load the stage.
        SaveManager.gameData = null;
        player = null;
        stageNumber = (short) stage;
        RoundInfo.round = 0;
        flagTable = new short[100];
        actors = null;
        setState((byte) 4);
    }

    public static final void setState(byte s) {
        // Entering state 4 loads a stage only when `actors` is null; otherwise the running stage
        // resumes as it is.
        state = s;
        stateTicks = 0;
        if (s == 2) {
            MenuScreen.initMenu();
        } else if (s == 4 && actors == null) {
            openStage();
        } else if (s == 5) {
            // 英雄倒下时 Warrior 直接进入 5; 通关由 endStage 改写
            endText = "\u6e38\u620f\u7ed3\u675f";
        }
    }

    public static final void setPhase(int ended) {
        // 开场序列结束, 英雄交还玩家
        if (ended == 8) {
            phase = 0;
            Warrior.demoMode = false;
            KeyInput.reset();
        }
    }

    /** 事件条件: mode 0 等于, 1 至少, 2 至多 limit */
    public static final boolean inRange(int value, int mode, int limit) {
        // Any mode other than 0 or 1 is treated as "at most".
        switch (mode) {
            case 0:
                return value == limit;
            case 1:
                return value >= limit;
            default:
                return value <= limit;
        }
    }

    public static final boolean lookupTable(short[] table, int value) {
        // Linear scan; true on the first equal entry.
        for (int i = 0; i < table.length; i++) {
            if (table[i] == value) {
                return true;
            }
        }
        return false;
    }

    // ---- 关卡 ----

    /** 载入 stageNumber 的关卡; 第二关起先经过短信计费 */
    public static final void openStage() {
        if (stageNumber >= 1) {
            LTSMS.sendSMS(midlet, canvas);
            // 按计费的结果: 拒绝时MIDlet已结束, 问不得它的 Display; 付费后画布是异步换回的
            if (!LTSMS.returnToGame) {
                running = false;
                return;
            }
        }
        // Actors are collected in file order; "walk" lines refer to them by this index.
        Vector list = new Vector();
        // 按类别: 0 英雄 1 敌人 2 物件 3 NPC 4 触发器; 5/6/7 为触发器判定的近/远/其他组
        short[][] groups = new short[8][32];
        int[] counts = new int[8];
        // All per-stage state is reset before parsing, because rounds and later stages reuse this
        // method.
        dialog.removeAllElements();
        dialogIndex = 0;
        sequence = null;
        phase = 0;
        stageTicks = 0;
        Actor.scriptedCount = 0;
        Actor.paused = false;
        Warrior.transitionLocked = false;
        Effects.clear();
        events.removeAllElements();
        // Stage n is read from the file numbered n+1.
        String[] lines = readLines("/stage" + (stageNumber + 1) + ".txt");
        for (int i = 0; i < lines.length; i++) {
            int[] v = numbers(lines[i]);
            if (lines[i].startsWith("map")) {
                // `v[0]` is the column count and `v[1]` the row count; layers 0 and 2 are each
                // read from the next `v[1]` lines, advancing `i` past them.
                map = new TileMap(v[0], v[1], v[2], v[3]);
                map.tiles = Chance.loadImage("tiles", null);
                map.layers[0] = new byte[v[0] * v[1]];
                map.layers[2] = new byte[v[0] * v[1]];
                for (int layer = 0; layer < 3; layer += 2) {
                    for (int row = 0; row < v[1]; row++) {
                        int[] tiles = numbers(lines[++i]);
                        for (int col = 0; col < v[0]; col++) {
                            map.layers[layer][row * v[0] + col] = (byte) tiles[col];
                        }
                    }
                }
            } else if (lines[i].startsWith("bounds")) {
                stageBounds = new short[] {(short) v[0], (short) v[1], (short) v[2], (short) v[3]};
            } else if (lines[i].startsWith("scale")) {
                StageInfo.stageScale = (short) v[0];
            } else if (lines[i].startsWith("actor")) {
                // An actor line is "actor kind group stats..."; everything after the first two
                // numbers becomes the `stats` array.
                short[] stats = new short[v.length - 2];
                for (int k = 0; k < stats.length; k++) {
                    stats[k] = (short) v[k + 2];
                }
                groups[v[0]][counts[v[0]]++] = (short) list.size();
                if (v[1] > 0) {
                    groups[v[1] + 4][counts[v[1] + 4]++] = (short) list.size();
                }
                list.addElement(createActor(v[0], stats));
            } else if (lines[i].startsWith("walk")) {
                // `v[0]` indexes actors already listed, so a walk line must follow its actor's
                // line.
                Actor a = (Actor) list.elementAt(v[0]);
                a.targetX = (short) v[1];
                a.targetY = (short) v[2];
                a.targetDir = (short) v[3];
                a.blockedSteps = 0;
                a.setFlag(2048);
                // Every walk adds one to the count of scripted actors and puts the actor into
                // state 100.
                Actor.scriptedCount++;
                a.changeState((short) 100);
            } else if (lines[i].startsWith("say")) {
                // A say line is "say <hex layout> <speaker>|<text>"; the layout ends at the first
                // space after column 4, and the speaker ends at '|'.
                int space = lines[i].indexOf(' ', 4);
                int bar = lines[i].indexOf('|');
                dialog.addElement(new String[] {lines[i].substring(4, space), lines[i].substring(space + 1, bar),
                        lines[i].substring(bar + 1)});
            } else if (lines[i].startsWith("sequence")) {
                sequence = v;
            }
        }
        actors = new Actor[list.size()];
        list.copyInto(actors);
        drawOrder = new Actor[actors.length];
        list.copyInto(drawOrder);
        enemyIds = groups[1];
        enemyCount = counts[1];
        objectIds = groups[2];
        objectCount = counts[2];
        nearIndex = groups[5];
        nearCount = counts[5];
        farIndex = groups[6];
        farCount = counts[6];
        otherIndex = groups[7];
        otherCount = counts[7];
        // Assumes the stage file defined a hero, so `player` is set. The camera starts with the
        // hero at the view centre (88 = 176/2, 104 = 208/2).
        focusOn(player, 8);
        moveCamera(player.stats[8] - 88, player.stats[9] - 104);
        // With no dialog lines, `showDialogLine` just clears the flag again.
        Actor.dialogShowing = dialog.size() > 0;
        showDialogLine();
        actorsDirty = true;
    }

    private static Actor createActor(int kind, short[] stats) {
        Actor actor;
        switch (kind) {
            case 0:
                // The hero from saved data wins over the current one, so stats, progress and
                // params carry across stages. Only its `stats` are replaced by the stage's.
                Warrior hero = SaveManager.gameData != null ? SaveManager.gameData : player;
                SaveManager.gameData = null;
                if (hero == null) {
                    hero = new Warrior();
                    hero.stats = stats;
                    hero.initialize();
                } else {
                    hero.stats = stats;
                    // The stage's direction and facing are staged so that `changeState(0)` commits
                    // them.
                    hero.nextDir = stats[15];
                    hero.nextFacing = stats[16];
                }
                hero.changeState((short) 0);
                player = hero;
                players[0] = hero;
                return hero;
            case 1:
            case 2:
                // Kinds 1 and 2 share a class; kind 3 and the hero are put into state 0 at
                // creation, while enemies and triggers are left in their file state.
                actor = new EnemyActor();
                break;
            case 3:
                actor = new PlayerUnit();
                break;
            default:
                actor = new EventTrigger();
                break;
        }
        actor.stats = stats;
        actor.initialize();
        if (kind == 3) {
            actor.changeState((short) 0);
        }
        return actor;
    }

    /** 赢了进下一轮或下一关并存档, 输了游戏结束 */
    public static final void endStage(boolean won) {
        if (!won) {
            setState((byte) 5);
            return;
        }
        // A hero whose `stats[34]` is 1 replays the stage for up to three rounds (0, 1, 2) before
        // moving on.
        if (player.stats.length > 34 && player.stats[34] == 1 && RoundInfo.round < 2) {
            RoundInfo.round++;
            openStage();
            return;
        }
        RoundInfo.round = 0;
        // After the last stage the end screen shows the clear message; it is written after
        // `setState`, which would otherwise reset it.
        if (stageNumber + 1 >= STAGE_COUNT) {
            setState((byte) 5);
            endText = "\u606d\u559c\u901a\u5173";
            return;
        }
        stageNumber++;
        // The save happens after `stageNumber` advances, so continuing resumes at the new stage.
        SaveManager.saveGame();
        openStage();
    }

    private static void showDialogLine() {
        if (dialogIndex >= dialog.size()) {
            Actor.dialogShowing = false;
            return;
        }
        // Shows the speaker; the frame animation is reset so `paintDialog` shows text only once
        // the box has opened.
        hintText = ((String[]) dialog.elementAt(dialogIndex))[1];
        MenuScreen.animHalfHeight = 8;
        MenuScreen.animDone = false;
        MenuScreen.focusOffset = MenuScreen.focusLimit;
    }

    // ---- 每拍 ----

    public static final void tick() {
        tickCount++;
        stateTicks++;
        switch (state) {
            case 2:
                MenuScreen.tick();
                break;
            case 4:
                tickStage();
                break;
            case 5:
                // With 80 ms ticks `frameTick` is 12, so the end screen lasts 37 ticks (about 3
                // s).
                if (stateTicks > 3 * frameTick) {
                    setState((byte) 2);
                }
                break;
        }
    }

    private static void tickStage() {
        if (showingText) {
            // The text page, pause menu and dialog each consume the tick in that priority order;
            // actors freeze meanwhile.
            MenuScreen.scrollPage();
            return;
        }
        if (Actor.paused) {
            tickPause();
            return;
        }
        if (Actor.dialogShowing) {
            if (KeyInput.hasAnyPressed()) {
                dialogIndex++;
                showDialogLine();
            }
            return;
        }
        if (KeyInput.isKeyPressed(0x30000)) {
            KeyInput.reset();
            Actor.paused = true;
            pauseIndex = 0;
            return;
        }
        // The demo sequence starts here rather than in `openStage`, so it begins only after any
        // opening dialog is dismissed.
        if (sequence != null) {
            phase = 8;
            Warrior.demoMode = true;
            KeyInput.startSequence(sequence);
            sequence = null;
        }
        if (KeyInput.isKeyPressed(262144)) {
            Actor.attackPressed = true;
        }
        stageTicks++;
        // The loop stops as soon as an actor changes `state`, e.g. when the hero falls and the end
        // screen is set. Hidden actors (8192) are skipped, except the player.
        for (int i = 0; i < actors.length && state == 4; i++) {
            if (!actors[i].hasFlag(8192) || actors[i] == player) {
                actors[i].updateLogic();
                actors[i].animate();
            }
        }
        if (triggerFired) {
            triggerFired = false;
            endStage(EventTrigger.triggerState == 1);
            return;
        }
        // Iterating backwards keeps indexes valid while expired events are removed.
        for (int i = events.size() - 1; i >= 0; i--) {
            GameEvent e = (GameEvent) events.elementAt(i);
            if (--e.ticks <= 0) {
                events.removeElementAt(i);
            }
        }
        if (focus != null) {
            int dx = focus.stats[8] - 88 - cameraX;
            // The camera moves at most `focusSpeed` pixels per tick toward the focus. E.g. focus x
            // 300 with camera 150 gives dx 62, so at speed 8 the camera moves to 158.
            moveCamera(cameraX + Math.max(-focusSpeed, Math.min(focusSpeed, dx)), cameraY);
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
    }

    private static void tickPause() {
        pauseIndex = MenuScreen.moveSelection(pauseItems, pauseIndex);
        if (KeyInput.isKeyPressed(0x50000)) {
            KeyInput.reset();
            // Help opens the text page and leaves the pause menu open behind it; Continue and
            // Return both unpause, and Return also goes to the menu.
            if (pauseIndex == 1) {
                showingText = true;
                MenuScreen.loadTextPage(helpTexts[0]);
                return;
            }
            Actor.paused = false;
            if (pauseIndex == 2) {
                setState((byte) 2);
            }
        } else if (KeyInput.isKeyPressed(0x20000)) {
            KeyInput.reset();
            Actor.paused = false;
        }
    }

    // ---- 镜头 ----

    public static final void focusOn(Actor actor, int speed) {
        focus = actor;
        focusSpeed = speed;
    }

    /** 镜头左上角, 限制在活动范围内 */
    public static final void moveCamera(int x, int y) {
        // `max` is applied last, so on a stage narrower than the view the left bound wins.
        cameraX = Math.max(stageBounds[0], Math.min(x, stageBounds[2] - 176));
        cameraY = Math.max(0, Math.min(y, map.height - 208));
    }

    public static final void shakeScreen(int strength, int millis) {
        shakeStrength = strength;
        // The duration is converted to ticks. E.g. 400 ms at 80 ms per tick gives 5 ticks of
        // shake.
        shakeTicks = millis / tempo;
        if (midlet != null) {
            Display.getDisplay(midlet).vibrate(millis);
        }
    }

    // ---- 绘制 ----

    public static final void paint(Graphics g) {
        switch (state) {
            case 2:
                MenuScreen.paintScreen(g);
                break;
            case 4:
                paintStage(g);
                break;
            case 5:
                clearScreen(g, 0);
                TextRenderer.drawText(g, endText, 88, 104, 3, 0xFFFFFF);
                break;
        }
    }

    private static void paintStage(Graphics g) {
        if (showingText) {
            MenuScreen.paintTextPage(g);
            return;
        }
        if (actors == null) {
            return;
        }
        // The shake offset alternates sign each tick and is added to `cameraX` only while the map,
        // actors and events are drawn; it is removed before the HUD.
        int shakeX = shakeTicks > 0 ? (shakeTicks % 2 == 0 ? shakeStrength : -shakeStrength) : 0;
        cameraX += shakeX;
        clearScreen(g, 0);
        map.paint(g, cameraX, cameraY);
        if (actorsDirty) {
            sortByDepth();
        }
        // Only actors with flag 8 and without flag 8192 are drawn.
        for (int i = 0; i < drawOrder.length; i++) {
            Actor a = drawOrder[i];
            if (a.hasFlag(8) && !a.hasFlag(8192)) {
                a.drawActor(g, a.stats[8] - cameraX, a.stats[9] - cameraY);
            }
        }
        Effects.paint(g);
        for (int i = 0; i < events.size(); i++) {
            GameEvent e = (GameEvent) events.elementAt(i);
            // Type 9 shows a fixed cyan message; other events show the value with a minus sign.
            // Text rises 2 pixels per tick as `ticks` counts down.
            String text = e.type == 9 ? "\u80fd\u91cf\u4e0d\u8db3" : "-" + e.value;
            TextRenderer.drawText(g, text, e.x - cameraX, e.y - 60 - cameraY + e.ticks * 2, 33,
                    e.type == 9 ? 0x00FFFF : 0xFF4040);
        }
        cameraX -= shakeX;
        Actor.drawBar(g, 4, 4, 60, player.params[2], player.params[3], 0xFF0000);
        Actor.drawBar(g, 4, 10, 60, player.params[4], player.params[5], 0x2080FF);
        TextRenderer.drawText(g, "Lv" + player.params[0], 68, 2, 20, 0xFFFFFF);
        if (Actor.dialogShowing) {
            paintDialog(g);
        } else if (Actor.paused) {
            MenuScreen.paintFrame(g, 0x50003);
            for (int i = 0; i < pauseItems.length; i++) {
                TextRenderer.drawText(g, pauseItems[i], 88, 80 + i * (GameConfig.fontHeight + 4), 17,
                        i == pauseIndex ? 0xFFFF00 : 0xFFFFFF);
            }
        } else if (phase == 8) {
            TextRenderer.drawText(g, "\u6f14\u793a", 172, 2, 24, 0xFFFF00);
        }
    }

    /** 对话框: 0x50000 左边说话人, 0x50001 右边说话人, 0x50002 旁白, 0x50003 消息 */
    private static void paintDialog(Graphics g) {
        String[] line = (String[]) dialog.elementAt(dialogIndex);
        // The layout field is hexadecimal text. E.g. "50001" gives 0x50001, the right-speaker box.
        int layout = Integer.parseInt(line[0], 16);
        MenuScreen.paintFrame(g, layout);
        if (layout != 0x50003) {
            MenuScreen.paintSelector(g, layout);
        }
        if (!MenuScreen.animDone) {
            return;
        }
        int[] frame = MenuScreen.getLayout(layout)[0];
        // Text is wrapped to the frame's width, `frame[3]`, and drawn from `frame[1]`, `frame[2]`
        // + 4.
        String[] rows = Chance.wrapText(line[2], GameConfig.font, frame[3]);
        for (int i = 0; i < rows.length; i++) {
            TextRenderer.drawText(g, rows[i], frame[1], frame[2] + 4 + i * (GameConfig.fontHeight + 2), 20,
                    0xFFFFFF);
        }
    }

    /** 按纵深 (y) 排序绘制顺序 */
    private static void sortByDepth() {
        for (int i = 1; i < drawOrder.length; i++) {
            Actor a = drawOrder[i];
            int j = i - 1;
            // Insertion sort on y plus `stats[4]`; it is stable, so equal depths keep their order.
            // E.g. A (y 100, lift 0) and B (y 90, lift 20) give 100 < 110, so B draws over A.
            while (j >= 0 && drawOrder[j].stats[9] + drawOrder[j].stats[4] > a.stats[9] + a.stats[4]) {
                drawOrder[j + 1] = drawOrder[j];
                j--;
            }
            drawOrder[j + 1] = a;
        }
        actorsDirty = false;
    }

    public static final void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /** 自定义变换 0无 1转90 2转180 3转270 4镜像 5镜像转180 6镜像转90 7镜像转270 */
    private static final int[] transforms = {0, 5, 3, 6, 2, 1, 7, 4};

    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, short width, short height,
            int x, int y, int anchor, int transform) {
        // Custom transform codes are mapped to the MIDP `Sprite` TRANS constants. E.g. 1 becomes 5
        // (TRANS_ROT90) and 4 becomes 2 (TRANS_MIRROR).
        g.drawRegion(image, srcX, srcY, width, height, transforms[transform], x, y, anchor);
    }

    // ---- 文本资源 ----

    /** 整个资源读进内存, 读取数组时不会读到一半 */
    public static final byte[] readBytes(String name) throws IOException {
        // A missing resource raises `IOException` with the resource name.
        InputStream in = Game.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // `read` returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** 读取UTF-8文本资源的各行, 去掉空行与 # 注释 */
    public static final String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            String text = new String(readBytes(name), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                // Trimming also strips a trailing '\r' from CRLF files.
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** 一行中的整数 (跳过开头的关键字) */
    private static int[] numbers(String line) {
        Vector found = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            // A number is taken only at line start or after a space. E.g. "walk 3 120 -40 1" gives
            // {3, 120, -40, 1}, while digits inside a word are skipped.
            if (c == '-' || c >= '0' && c <= '9') {
                int j = i + 1;
                while (j < line.length() && line.charAt(j) >= '0' && line.charAt(j) <= '9') {
                    j++;
                }
                // A lone '-' with no digits after it is not taken.
                if (j > i + (c == '-' ? 1 : 0) && (i == 0 || line.charAt(i - 1) == ' ')) {
                    found.addElement(line.substring(i, j));
                }
                i = j;
            } else {
                i++;
            }
        }
        int[] result = new int[found.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = Integer.parseInt((String) found.elementAt(k));
        }
        return result;
    }
}
