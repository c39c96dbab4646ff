/*
 * Before each test, writes a paid level of 400, deletes any save and returns to menu state 2.
 * Tests save through a stage clear or SaveManager.saveGame and read back with loadGame. They also
 * put raw records in the BLQW_120_RECORD store to check that a short record, and a store whose
 * record 1 was deleted, are refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.garsario.channel.KitHost;

/** Saving at a stage clear, Continue, and the menu's save prompts (behind the device check). */
public class SaveTest {

    @Before
    public void boot() throws Exception {
        Emu.boot();
        KitHost.writePaid(400);
        SaveManager.deleteSave();
        Game.setState((byte) 2);
    }

    @Test
    public void continueOpensTheSavedStageWithTheSavedHero() {
        Emu.play(0);
        // onLevelAdvance(2) raises the hero to level 3. Clearing the near group then lets one tick
        // finish stage 1, which writes the save.
        Game.player.onLevelAdvance(2);
        Game.player.comboDamage = 7;
        for (int i = 0; i < Game.nearCount; i++) {
            Game.actors[Game.nearIndex[i]].setFlag(8192);
        }
        Emu.step(1);
        assertEquals(1, Game.stageNumber);
        Game.setState((byte) 2);
        // stageNumber is reset so that a 1 after loading can only come from the save.
        Game.stageNumber = 0;
        assertTrue(SaveManager.hasSave());
        assertTrue(SaveManager.loadGame());
        // loadGame leaves the state to return to in resumeState, and setting it opens the saved
        // stage in play state 4.
        Game.setState(Game.resumeState);
        assertEquals(4, Game.state);
        assertEquals(1, Game.stageNumber);
        assertEquals(3, Game.player.params[0]);
        assertEquals(7, Game.player.comboDamage);
    }

    @Test
    public void aSaveReadsBackTheSameHeroAndStage() {
        Emu.play(0);
        Warrior hero = Game.player;
        hero.growthStats[4] = 5;
        Game.stageNumber = 1;
        Game.difficulty = 2;
        Game.flagTable[7] = 9;
        assertTrue(SaveManager.saveGame());
        // The flag is cleared after saving so that only loadGame can bring the 9 back.
        Game.flagTable[7] = 0;
        assertTrue(SaveManager.loadGame());
        Warrior loaded = SaveManager.gameData;
        assertTrue(java.util.Arrays.equals(hero.params, loaded.params));
        assertTrue(java.util.Arrays.equals(hero.baseStats, loaded.baseStats));
        assertEquals(5, loaded.growthStats[4]);
        assertEquals(hero.levelThreshold, loaded.levelThreshold);
        assertEquals(1, Game.stageNumber);
        assertEquals(2, Game.difficulty);
        assertEquals(9, Game.flagTable[7]);
    }

    @Test
    public void deleteLeavesNoSave() {
        Emu.play(0);
        SaveManager.saveGame();
        assertTrue(SaveManager.hasSave());
        SaveManager.deleteSave();
        assertFalse(SaveManager.hasSave());
    }

    @Test
    public void aShortOrEmptyRecordIsRefused() throws Exception {
        // Both a one-byte record and a five-byte record must make loadGame return false.
        for (byte[] record : new byte[][] {{1}, {0, 0, 0, 0, 5}}) {
            SaveManager.deleteSave();
            RecordStore store = RecordStore.openRecordStore("BLQW_120_RECORD", true);
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();
            assertFalse(SaveManager.loadGame());
        }
    }

    @Test
    public void aSaveTheStoreRefusesIsNotReportedAsSaved() throws Exception {
        Emu.play(0);
        RecordStore store = RecordStore.openRecordStore("BLQW_120_RECORD", true);
        // Adding two records and deleting record 1 leaves a store without record 1, and saveGame
        // must then report failure.
        store.addRecord(new byte[] {1}, 0, 1);
        store.addRecord(new byte[] {1}, 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        assertFalse(SaveManager.saveGame());
    }

    @Test
    public void noSaveShowsItsNoticeAndBackReturns() {
        // The empty-save notice is set directly; one tick draws it and -7 closes it while the game
        // stays in the menu.
        MenuScreen.showingEmpty = true;
        Emu.step(1);
        Emu.press(-7);
        assertFalse(MenuScreen.showingEmpty);
        assertEquals(2, Game.state);
    }

    @Test
    public void startingOverASaveAsksFirst() {
        Emu.play(0);
        SaveManager.saveGame();
        Game.setState((byte) 2);
        MenuScreen.confirmingDelete = true;
        // Back (-7) on the delete prompt keeps the save.
        Emu.press(-7);
        assertFalse(MenuScreen.confirmingDelete);
        assertTrue(SaveManager.hasSave());
        MenuScreen.confirmingDelete = true;
        // Confirm (-5) deletes the save and starts a new game at stage 0 in play state 4.
        Emu.press(-5);
        assertFalse(SaveManager.hasSave());
        assertEquals(4, Game.state);
        assertEquals(0, Game.stageNumber);
    }
}
