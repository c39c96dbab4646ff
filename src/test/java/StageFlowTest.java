/*
 * Follows a stage from opening to end with Random(3), a paid level of 400 and the menu as the
 * starting state. It covers the dialog, the scripted opening sequence, NPC walking, the pause
 * menu, clearing and saving, running out of time, three-round stages, and EventTrigger conditions.
 * killNearGroup gives flag 8192 to every actor in the near group, which lets the next tick clear a
 * stage or round. judge builds a bare EventTrigger and reads the static triggerState that its
 * update leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

import com.garsario.channel.KitHost;

/** How a stage opens, ends and leads on: dialog, walkers, opening sequence, pause, triggers and rounds. */
public class StageFlowTest {

    @Before
    public void boot() throws Exception {
        Emu.boot();
        Chance.random = new Random(3);
        Game.running = true;
        KitHost.writePaid(400);
        Game.setState((byte) 2);
    }

    static void killNearGroup() {
        for (int i = 0; i < Game.nearCount; i++) {
            Game.actors[Game.nearIndex[i]].setFlag(8192);
        }
    }

    @Test
    public void dialogHoldsPlayAndAKeyMovesOn() {
        Game.startGame(0);
        assertTrue(Actor.dialogShowing);
        // The speaker in hintText changes as -5 moves the dialog on. While the dialog shows, the
        // actor at actors[2] does not move.
        assertEquals("\u8d75\u4e91", Game.hintText);
        Actor npc = Game.actors[2];
        int x = npc.stats[8];
        Emu.step(10);
        assertEquals(x, npc.stats[8]);
        Emu.press(-5);
        assertEquals("\u6751\u6c11", Game.hintText);
        for (int i = 0; i < 3; i++) {
            Emu.press(-5);
        }
        assertFalse(Actor.dialogShowing);
    }

    @Test
    public void theOpeningSequenceDrivesTheHeroThenHandsHimOver() {
        Game.startGame(0);
        for (int i = 0; i < 4; i++) {
            Emu.press(-5);
        }
        int x = Game.player.stats[8];
        Emu.step(1);
        // Once four presses have closed the dialog, one tick enters phase 8 with demoMode set, and
        // the sequence walks the hero forward.
        assertEquals(8, Game.phase);
        assertTrue(Warrior.demoMode);
        Emu.step(8);
        assertTrue(Game.player.stats[8] > x);
        // Within 30 ticks the phase returns to 0 and demoMode clears, handing the hero back to the
        // keys.
        for (int i = 0; i < 30 && Game.phase == 8; i++) {
            Emu.step(1);
        }
        assertEquals(0, Game.phase);
        assertFalse(Warrior.demoMode);
    }

    @Test
    public void aSequenceHoldsForItsTicksThenWaitsItsRepeats() {
        KeyInput.reset();
        // This sequence holds mask 8 for three updates and releases it on the fourth. It then
        // stays active with no keys for three more updates and ends on the next one.
        KeyInput.startSequence(new int[] {6, 1, 3, 0, 5, 1, 0, 2});
        for (int i = 0; i < 3; i++) {
            KeyInput.update();
            assertTrue(KeyInput.isHeld(8));
        }
        KeyInput.update();
        assertFalse(KeyInput.isHeld(8));
        for (int i = 0; i < 3; i++) {
            KeyInput.update();
            assertTrue(KeyInput.sequenceActive);
            assertEquals(0, KeyInput.heldKeys);
        }
        KeyInput.update();
        assertFalse(KeyInput.sequenceActive);
    }

    @Test
    public void theNpcWalksToItsPlaceAndFacesOn() {
        Emu.play(0);
        PlayerUnit npc = (PlayerUnit) Game.actors[2];
        assertEquals(0, Actor.scriptedCount);
        // After play the NPC stands at x 200 with stats[15] and stats[16] both 1, no scripted
        // walker is left, and its flag 2048 is clear.
        assertEquals(200, npc.stats[8]);
        assertEquals(1, npc.stats[15]);
        assertEquals(1, npc.stats[16]);
        assertFalse(npc.hasFlag(2048));
    }

    @Test
    public void aWalkBlockedFourTimesGivesUp() {
        Emu.play(0);
        PlayerUnit npc = (PlayerUnit) Game.actors[2];
        // Puts the NPC at y 96 with a target of y 40 and marks it as a scripted walker in state
        // 100.
        npc.stats[9] = 96;
        npc.targetX = npc.stats[8];
        npc.targetY = 40;
        npc.targetDir = 0;
        npc.blockedSteps = 0;
        npc.setFlag(2048);
        Actor.scriptedCount = 1;
        npc.changeState((short) 100);
        // Three blocked ticks keep state 100. The fourth gives up: state 0, scriptedCount 0 and
        // stats[16] 0.
        for (int i = 0; i < 3; i++) {
            Emu.step(1);
            assertEquals(100, npc.stats[3]);
        }
        Emu.step(1);
        assertEquals(0, npc.stats[3]);
        assertEquals(0, Actor.scriptedCount);
        assertEquals(0, npc.stats[16]);
    }

    @Test
    public void pauseHoldsPlayShowsHelpAndLeadsBackToTheMenu() {
        Emu.play(0);
        // -6 pauses, and the enemy's x stays the same for ten ticks.
        Emu.press(-6);
        assertTrue(Actor.paused);
        int x = Game.actors[Game.enemyIds[0]].stats[8];
        Emu.step(10);
        assertEquals(x, Game.actors[Game.enemyIds[0]].stats[8]);
        // In the pause menu, -2 and then -5 open the help text, -4 turns a page, and -7 closes it
        // back to the pause.
        Emu.press(-2);
        Emu.press(-5);
        assertTrue(Game.showingText);
        Emu.press(-4);
        assertEquals(1, MenuScreen.selectedIndex);
        Emu.press(-7);
        assertFalse(Game.showingText);
        assertTrue(Actor.paused);
        // -1 and then -5 resume play.
        Emu.press(-1);
        Emu.press(-5);
        assertFalse(Actor.paused);
        // -7 reopens the pause, and the entry two -2 presses down leads to menu state 2.
        Emu.press(-7);
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-5);
        assertEquals(2, Game.state);
    }

    @Test
    public void winningStageOneSavesAndOpensStageTwoPaid() {
        Emu.play(0);
        Warrior hero = Game.player;
        killNearGroup();
        Emu.step(1);
        assertEquals(1, Game.stageNumber);
        assertEquals(4, Game.state);
        assertTrue(hero == Game.player);
        assertTrue(SaveManager.hasSave());
        // With the paid level at 400, stage 2 opens with no charge screen, so the game canvas
        // stays current.
        assertTrue(Display.getDisplay(Emu.midlet).getCurrent() == Emu.canvas);
    }

    @Test
    public void runningOutOfTimeLosesTheStage() {
        Emu.play(0);
        // Sets the clock to five minutes in ticks; at a tempo of 100 that is 5 × 60000 / 100 =
        // 3000. One more tick loses the stage, giving state 5.
        Game.stageTicks = 5 * 60000 / Game.tempo;
        Emu.step(1);
        assertEquals(5, Game.state);
    }

    @Test
    public void aRoundStageIsWonAfterItsThirdRound() {
        Emu.play(1);
        // Stage index 1 is a round stage: clears of rounds 0 and 1 keep state 4 and move
        // RoundInfo.round on, and the third clear gives state 5.
        assertEquals(1, Game.player.stats[34]);
        for (int round = 0; round < 2; round++) {
            assertEquals(round, RoundInfo.round);
            killNearGroup();
            Emu.step(1);
            assertEquals(4, Game.state);
            Emu.settle();
        }
        assertEquals(2, RoundInfo.round);
        killNearGroup();
        Emu.step(1);
        assertEquals(5, Game.state);
    }

    /** a trigger with one condition set: stats[19..26] success, [27..34] failure, as {mode, value} pairs */
    static byte judge(int index, int mode, int value, int time, int near, int far, int other) {
        short[] stats = new short[35];
        // Every mode slot at the odd indexes 19..33 is -1, so only the one pair set next counts;
        // stats[6] is -1 as well.
        for (int i = 19; i < 35; i += 2) {
            stats[i] = -1;
        }
        stats[6] = -1;
        stats[index] = (short) mode;
        stats[index + 1] = (short) value;
        EventTrigger trigger = new EventTrigger();
        trigger.stats = stats;
        trigger.initialize();
        Game.stageTicks = time;
        Game.nearCount = near;
        Game.farCount = far;
        Game.otherCount = other;
        trigger.updateLogic();
        // Clears the fired flag so that each call is judged on its own.
        Game.triggerFired = false;
        return EventTrigger.triggerState;
    }

    @Test
    public void eachTriggerConditionAndItsFailureTwin() {
        Emu.play(0);
        short[] ids = new short[8];
        for (int i = 0; i < 8; i++) {
            ids[i] = 3;
        }
        // Every group index points at actor 3, which is unflagged, so only the counts passed to
        // judge change between calls.
        Game.actors[3].clearFlag(8192);
        Game.nearIndex = ids;
        Game.farIndex = ids;
        Game.otherIndex = ids;
        // One minute in ticks. The time success {1, 2} holds at 2 × minute but not one tick
        // earlier.
        int minute = 60000 / Game.tempo;
        assertEquals(1, judge(19, 1, 2, 2 * minute, 0, 0, 0));
        assertEquals(0, judge(19, 1, 2, 2 * minute - 1, 0, 0, 0));
        // Near {0, 2} succeeds with 2 near actors but not with 3. Slot 25 {0, 0} succeeds with no
        // other actors and not with 1.
        assertEquals(1, judge(21, 0, 2, 0, 2, 0, 0));
        assertEquals(0, judge(21, 0, 2, 0, 3, 0, 0));
        assertEquals(1, judge(23, 2, 1, 0, 0, 1, 0));
        assertEquals(1, judge(25, 0, 0, 0, 0, 0, 0));
        assertEquals(0, judge(25, 0, 0, 0, 0, 0, 1));
        // The failure slots 27..33 give -1 on the same kinds of input. Slot 33 {2, 0} gives 0 once
        // an other actor is counted.
        assertEquals(-1, judge(27, 1, 1, minute, 0, 0, 0));
        assertEquals(-1, judge(29, 0, 0, 0, 0, 0, 0));
        assertEquals(-1, judge(31, 1, 2, 0, 0, 2, 0));
        assertEquals(-1, judge(33, 2, 0, 0, 0, 0, 0));
        assertEquals(0, judge(33, 2, 0, 0, 0, 0, 1));
    }
}
