/*
 * Plays stage 1 from Emu.play(0) with a Random seeded at 7. Every EventTrigger gets flag 8192, the
 * same flag faceOneEnemy uses to take enemies off the stage. Tests change the hero's and enemies'
 * stats and params arrays directly: position in stats[8] and stats[9], state in stats[3], HP in
 * params[2]. They then step ticks and check walking, combos, damage, knock-ups, kills, levelling,
 * the wall and the end of the game. One test also loads sprites and animations from a stream that
 * hands over at most 7 bytes per read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Stage 1 played from Game.startGame(0): the hero, the enemies and the fight. */
public class PlayTest {
    Warrior hero;

    @Before
    public void stageOne() throws Exception {
        Emu.boot();
        // A fixed seed makes Chance's rolls, and so crits and AI choices, repeat from run to run.
        Chance.random = new Random(7);
        Game.setState((byte) 2);
        Emu.play(0);
        hero = Game.player;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] instanceof EventTrigger) {
                Game.actors[i].setFlag(8192);
            }
        }
    }

    EnemyActor enemy(int i) {
        return (EnemyActor) Game.actors[Game.enemyIds[i]];
    }

    /** one enemy stands right in front of the hero; the others leave the stage */
    EnemyActor faceOneEnemy() {
        for (int i = 1; i < Game.enemyCount; i++) {
            enemy(i).setFlag(8192);
        }
        EnemyActor e = enemy(0);
        // Puts enemy 0 20 px along x from the hero on the same y. The hero's new facing takes
        // effect only through applyFacing.
        e.stats[8] = (short) (hero.stats[8] + 20);
        e.stats[9] = hero.stats[9];
        e.params[13] = 0;
        hero.nextFacing = 1;
        hero.applyFacing();
        return e;
    }

    /** a resource handed over at most 7 bytes a read, as a buffered or compressed stream may */
    static DataInputStream inPieces(String name) throws IOException {
        return new DataInputStream(new FilterInputStream(new ByteArrayInputStream(Game.readBytes(name))) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps each read at 7 bytes, so the loaders pass only if they keep reading until
                // each buffer is full.
                return super.read(b, off, Math.min(len, 7));
            }
        });
    }

    @Test
    public void spritesAndAnimationsLoadWholeFromAStreamInPieces() throws Exception {
        DataInputStream in = inPieces("/parts.bin");
        // The first short gives the number of sprites that follow.
        for (int i = in.readShort(); i > 0; i--) {
            PaletteSprite.load(in).buildImages(true);
        }
        in = inPieces("/anims.bin");
        for (int i = 0, n = in.readShort(); i < n; i++) {
            // Each animation read in pieces must have the same node starts as the one the game
            // loaded at boot.
            assertArrayEquals(Game.animData[i].nodeStart, AnimationData.load(in).nodeStart);
        }
    }

    @Test
    public void stageOneOpensAndTheCameraFollowsTheHero() {
        assertEquals(4, Game.state);
        assertNotNull(Game.map);
        assertTrue(hero == Game.players[0]);
        assertEquals(3, Game.enemyCount);
        assertEquals(1, Game.objectCount);
        int x = hero.stats[8];
        int camera = Game.cameraX;
        Emu.hold(-4, 30);
        assertTrue(hero.stats[8] > x + 60);
        assertTrue(Game.cameraX > camera);
        // The camera's left edge must stay between the left bound and the right bound minus the
        // 176 px screen width.
        assertTrue(Game.cameraX >= Game.stageBounds[0] && Game.cameraX <= Game.stageBounds[2] - 176);
    }

    @Test
    public void arrowsWalkAndADoubleTapRuns() {
        Emu.canvas.keyPressed(-4);
        Emu.step(3);
        // Holding -4 gives state 1 and releasing it returns to 0. A tap of -3 followed at once by
        // a hold gives state 2, with stats[16] at 0.
        assertEquals(1, hero.stats[3]);
        Emu.canvas.keyReleased(-4);
        Emu.step(3);
        assertEquals(0, hero.stats[3]);
        Emu.press(-3);
        Emu.canvas.keyPressed(-3);
        Emu.step(2);
        assertEquals(2, hero.stats[3]);
        assertEquals(0, hero.stats[16]);
        Emu.canvas.keyReleased(-3);
    }

    @Test
    public void fireRunsTheThreeHitComboAndCostsMp() {
        faceOneEnemy().setFlag(8192);
        int mp = hero.params[4];
        Emu.press(-5);
        // Fire starts state 5. Repeated taps of the 5 key must reach state 7 within 40 tries and
        // spend MP from params[4].
        assertEquals(5, hero.stats[3]);
        int seen = 5;
        for (int i = 0; i < 40 && seen < 7; i++) {
            Emu.press(Emu.canvas.KEY_NUM5);
            seen = Math.max(seen, hero.stats[3]);
        }
        assertEquals(7, seen);
        assertTrue(hero.params[4] < mp);
    }

    @Test
    public void withoutMpTheAttackStopsWithAnEvent() {
        hero.params[4] = 0;
        Game.events.removeAllElements();
        Emu.press(-5);
        // With no MP the attack is refused: the hero stays in state 0 and an event of type 9 is
        // the first queued.
        assertEquals(0, hero.stats[3]);
        assertEquals(9, ((GameEvent) Game.events.elementAt(0)).type);
    }

    @Test
    public void aSkillKeyWhileWalkingFiresTheSkill() {
        Emu.canvas.keyPressed(-4);
        Emu.step(2);
        Emu.canvas.keyPressed(Emu.canvas.KEY_NUM1);
        Emu.step(1);
        Emu.canvas.keyReleased(Emu.canvas.KEY_NUM1);
        Emu.canvas.keyReleased(-4);
        Emu.step(1);
        // Key 1 pressed while walking switches to state 11 with stats[7] at 12, and twenty ticks
        // later the hero is back in state 0.
        assertEquals(11, hero.stats[3]);
        assertEquals(12, hero.stats[7]);
        Emu.step(20);
        assertEquals(0, hero.stats[3]);
    }

    @Test
    public void damageIsReducedByDefenceAndAtLeastOne() {
        EnemyActor e = faceOneEnemy();
        int hp = e.params[2];
        e.receiveHit(hero, 20);
        // The HP loss is the hit minus params[7]: for example, a hit of 20 against 5 takes 15 from
        // params[2].
        assertEquals(hp - (20 - e.params[7]), e.params[2]);
        assertTrue(GameStats.highestHit >= 20);
        int mp = e.mp;
        // A hit no larger than params[7] still lowers the enemy's mp by exactly one.
        e.receiveHit(hero, e.params[7]);
        assertEquals(mp - 1, e.mp);
    }

    @Test
    public void aCriticalDoublesTheHeroesHit() {
        EnemyActor e = faceOneEnemy();
        // With params[8] at 100 and params[6] at 10, the blow must take at least 2 × 10 -
        // params[7]; for example, at least 15 against 5.
        hero.params[8] = 100;
        hero.params[6] = 10;
        int hp = e.params[2];
        hero.changeState((short) 5);
        for (int i = 0; i < 10 && e.params[2] == hp; i++) {
            Emu.step(1);
        }
        assertTrue(hp - e.params[2] >= 2 * 10 - e.params[7]);
        assertTrue(e.hurt);
    }

    @Test
    public void aKnockedUpEnemyLandsWhereItStood() {
        EnemyActor e = faceOneEnemy();
        int ground = e.stats[9];
        // A hit in state 13 launches the enemy: airborne with stats[4] at 100, and one tick later
        // stats[9] is above the ground.
        e.changeState((short) 13);
        e.receiveHit(hero, 5);
        assertTrue(e.airborne);
        assertEquals(100, e.stats[4]);
        Emu.step(1);
        assertTrue(e.stats[9] < ground);
        // Within 40 ticks it must land on its starting y with stats[4] back at 0.
        for (int i = 0; i < 40 && e.airborne; i++) {
            Emu.step(1);
        }
        assertFalse(e.airborne);
        assertEquals(ground, e.stats[9]);
        assertEquals(0, e.stats[4]);
    }

    @Test
    public void aKilledEnemyExplodesAndGivesItsPoints() {
        EnemyActor e = faceOneEnemy();
        // With mp at 1, a hit of 50 kills: state 12 at once, then flag 8192 within 60 ticks, and
        // the hero gains points or a level.
        e.mp = 1;
        hero.comboDamage = 0;
        e.receiveHit(hero, 50);
        assertEquals(12, e.stats[3]);
        for (int i = 0; i < 60 && !e.hasFlag(8192); i++) {
            Emu.step(1);
        }
        assertTrue(e.hasFlag(8192));
        assertTrue(hero.comboDamage > 0 || hero.params[0] > 1);
    }

    @Test
    public void aSkillHitsOverlayBurnsTheEnemyDown() {
        EnemyActor e = faceOneEnemy();
        e.mp = 6;
        // Setting the hero's state to 13 directly makes this zero-damage hit a skill hit. The
        // enemy with mp 6 is shielded, keeps HP above 0, and still burns out within 200 ticks.
        hero.stats[3] = 13;
        e.receiveHit(hero, 0);
        hero.changeState((short) 0);
        assertTrue(e.shielded);
        assertTrue(e.params[2] > 0);
        for (int i = 0; i < 200 && !e.hasFlag(8192); i++) {
            Emu.step(1);
        }
        assertTrue(e.hasFlag(8192));
    }

    @Test
    public void theLookMoveEndsWithItsAnimation() {
        EnemyActor e = faceOneEnemy();
        e.changeState((short) 24);
        for (int i = 0; i < 60 && e.stats[3] == 24; i++) {
            Emu.step(1);
        }
        assertTrue(e.stats[3] != 24);
    }

    /** only the strike zone (params 20, 21) answers, always; the enemy stands dx in front of the hero */
    int afterChaseInStrikeZone(EnemyActor e, int dx) {
        // Zeroes params 28..33 except 32, which is set to 100. It sets the strike-zone params 20
        // and 21 to 200 and every behaviour counter to -1, so after the chase (state 1) only the
        // strike zone can pick the next state.
        for (int p = 28; p <= 33; p++) {
            e.params[p] = 0;
        }
        e.params[32] = 100;
        e.params[20] = e.params[21] = 200;
        e.chaseCounter = e.flankCounter = e.rushCounter = e.retreatCounter = -1;
        e.meleeCounter = e.lookCounter = e.idleCounter = -1;
        e.stats[8] = (short) (hero.stats[8] + dx);
        e.changeState((short) 1);
        Emu.step(1);
        return e.stats[3];
    }

    @Test
    public void theStrikeZoneStrikesUpCloseOnly() {
        EnemyActor e = faceOneEnemy();
        // At 10 px the chase turns into a strike state (4..6 or 28..31); at 40 px it stays in
        // state 1.
        int state = afterChaseInStrikeZone(e, 10);
        assertTrue(state >= 4 && state <= 6 || state >= 28 && state <= 31);
        assertEquals(1, afterChaseInStrikeZone(e, 40));
    }

    @Test
    public void enoughPointsRaiseTheLevel() {
        int hp = hero.params[3];
        // Reaching levelThreshold is enough for one tick to raise the level from 1 to 2 and the
        // max HP in params[3].
        hero.comboDamage = hero.levelThreshold;
        Emu.step(1);
        assertEquals(2, hero.params[0]);
        assertTrue(hero.params[3] > hp);
    }

    @Test
    public void theWallStopsTheHero() {
        // At the hero's x, y 95 is wall and 96 is not, so holding -1 for 60 ticks must stop him
        // between 96 and 100.
        assertTrue(Game.map.isBlocked(hero.stats[8], 95));
        assertFalse(Game.map.isBlocked(hero.stats[8], 96));
        Emu.hold(-1, 60);
        assertTrue(hero.stats[9] >= 96);
        assertTrue(hero.stats[9] <= 100);
    }

    @Test
    public void theHeroesDeathEndsTheGameThenTheMenu() {
        faceOneEnemy().setFlag(8192);
        // A hit equal to the hero's current HP puts him in death state 33, and the game switches
        // to state 5 within 100 ticks.
        hero.receiveHit(enemy(0), hero.params[2]);
        assertEquals(33, hero.stats[3]);
        for (int i = 0; i < 100 && Game.state == 4; i++) {
            Emu.step(1);
        }
        assertEquals(5, Game.state);
        Image ended = Image.createImage(176, 208);
        Graphics g = ended.getGraphics();
        Game.clearScreen(g, 0);
        // Anchor 3 is HCENTER | VCENTER, so the ended text is centred on the 176×208 screen at
        // (88, 104). The game's frame must match this pixel for pixel.
        TextRenderer.drawText(g, "\u6e38\u620f\u7ed3\u675f", 88, 104, 3, 0xFFFFFF);
        int[] seen = new int[176 * 208];
        int[] wanted = new int[176 * 208];
        Emu.screen.getRGB(seen, 0, 176, 0, 0, 176, 208);
        ended.getRGB(wanted, 0, 176, 0, 0, 176, 208);
        assertArrayEquals(wanted, seen);
        // Three frameTick periods plus one tick later, the game is back in menu state 2.
        Emu.step(3 * Game.frameTick + 1);
        assertEquals(2, Game.state);
    }
}
