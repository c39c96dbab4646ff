/*
 * Drives the main menu through Emu.press with raw canvas key codes. Before each test the game is
 * reset to state 2 and stepped once. Item and page indexes and screen states are read straight
 * from MenuScreen. redPixels samples the item area to tell whether the highlighted entry is drawn
 * red. isEmulator is checked both on the host and with a phone-style platform string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu's items, text pages, exit screen and device check, driven by canvas keys. */
public class MenuTest {

    @Before
    public void menu() throws Exception {
        Emu.boot();
        Game.running = true;
        Game.setState((byte) 2);
        Emu.step(1);
    }

    int redPixels() {
        int count = 0;
        for (int y = 170; y < 190; y++) {
            for (int x = 60; x < 120; x++) {
                int rgb = Emu.pixel(x, y);
                // Counts pixels whose red channel is above 0xC0 while the green and blue bits
                // together stay below 0x4040.
                count += (rgb >> 16) > 0xC0 && (rgb & 0xFFFF) < 0x4040 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void itemsWrapBothWaysAndMoreGamesIsRed() {
        // Key -3 steps back from item 0 and wraps to 5; key -2 steps on from 5 and wraps to 0. Two
        // presses of -4 then reach item 2, the only item drawn red.
        Emu.press(-3);
        assertEquals(5, MenuScreen.selectedIndex);
        Emu.press(-2);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, redPixels());
        Emu.press(-4);
        Emu.press(-4);
        assertEquals(2, MenuScreen.selectedIndex);
        assertTrue(redPixels() > 10);
    }

    @Test
    public void helpTurnsPagesWithinBoundsAndGoesBack() {
        for (int i = 0; i < 3; i++) {
            Emu.press(-4);
        }
        Emu.press(-5);
        assertEquals(4, MenuScreen.screenState);
        // Four lines per page: for example, 9 lines give (9 - 1) / 4 + 1 = 3 pages.
        int pages = (Game.textLines.length - 1) / 4 + 1;
        assertTrue(pages > 1);
        Emu.press(-3);
        assertEquals(0, MenuScreen.selectedIndex);
        // Two presses more than there are pages must leave the index at the last page, pages - 1.
        for (int i = 0; i < pages + 2; i++) {
            Emu.press(-4);
        }
        assertEquals(pages - 1, MenuScreen.selectedIndex);
        Emu.press(-3);
        assertEquals(pages - 2, MenuScreen.selectedIndex);
        Emu.press(-7);
        assertEquals(0, MenuScreen.screenState);
    }

    @Test
    public void aboutShowsItsText() {
        for (int i = 0; i < 4; i++) {
            Emu.press(-4);
        }
        Emu.press(-5);
        assertEquals(5, MenuScreen.screenState);
        assertTrue(Game.textLines[0].length() > 0);
        Emu.press(-7);
        assertEquals(0, MenuScreen.screenState);
    }

    @Test
    public void moreGamesEndsTheProgram() {
        Emu.press(-4);
        Emu.press(-4);
        Emu.press(-5);
        assertFalse(Game.running);
    }

    @Test
    public void exitScreenBackReturnsAndConfirmEnds() {
        Emu.press(-3);
        Emu.press(-5);
        assertEquals(6, MenuScreen.screenState);
        Emu.press(-7);
        assertEquals(0, MenuScreen.screenState);
        assertTrue(Game.running);
        // The selection is still on the exit item, so -5 reopens the exit screen and -6 confirms
        // it.
        Emu.press(-5);
        Emu.press(-6);
        assertFalse(Game.running);
    }

    @Test
    public void startAndContinueAreRefusedOnTheEmulator() {
        assertTrue(Game.isEmulator());
        Emu.press(-5);
        Emu.press(-4);
        Emu.press(-5);
        // On the emulator, neither Start nor Continue leaves the menu or raises a save prompt.
        assertEquals(2, Game.state);
        assertEquals(0, MenuScreen.screenState);
        assertFalse(MenuScreen.confirmingDelete || MenuScreen.showingEmpty);
    }

    @Test
    public void aPhoneIsNotAnEmulator() {
        String platform = System.getProperty("microedition.platform");
        // Sets a phone-style platform string and restores the old one in finally, so later tests
        // still run as the emulator.
        System.setProperty("microedition.platform", "Nokia6300/07.21");
        try {
            assertFalse(Game.isEmulator());
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void aKeyStaysHeldUntilReleased() {
        Emu.canvas.keyPressed(-4);
        Emu.step(5);
        assertTrue(KeyInput.isHeld(8));
        // The key still reads as held after five ticks, but its press no longer counts as a new
        // press.
        assertFalse(KeyInput.hasAnyPressed());
        Emu.canvas.keyReleased(-4);
        Emu.step(1);
        assertFalse(KeyInput.isHeld(8));
    }
}
