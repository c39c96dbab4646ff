package com.garsario.channel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Test host for the purchase kit: a bare MIDlet in headless MicroEmulator with a plain game screen. */
public class KitHost extends MIDlet {
    /**
     * Set by the emulator's thread in startApp and polled by boot on the test's thread.
     */
    static volatile KitHost midlet;
    static Canvas gameScreen;

    protected void startApp() {
        midlet = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void boot() throws Exception {
        // Only the first call starts the emulator; later tests reuse it.
        if (gameScreen != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "com.garsario.channel.KitHost"});
        // Waits up to about 10 s (200 × 50 ms) for startApp to run.
        for (int i = 0; midlet == null && i < 200; i++) {
            Thread.sleep(50);
        }
        gameScreen = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Display.getDisplay(midlet).setCurrent(gameScreen);
    }

    /** press and release a key on the kit's screen, when it is the one shown */
    public static boolean press(MIDlet m, int keyCode) throws InterruptedException {
        if (!(Display.getDisplay(m).getCurrent() instanceof ChannelCanvas)) {
            return false;
        }
        ChannelCanvas canvas = (ChannelCanvas) Display.getDisplay(m).getCurrent();
        canvas.keyPressed(keyCode);
        Thread.sleep(200);
        canvas.keyReleased(keyCode);
        Thread.sleep(200);
        return true;
    }

    /** the state of the kit's screen, -1 when it is not the one shown */
    public static int screenState(MIDlet m) {
        Object shown = Display.getDisplay(m).getCurrent();
        return shown instanceof ChannelCanvas ? ((ChannelCanvas) shown).screenState : -1;
    }

    /** what the kit's result screen does once every message is sent, which the host never lets happen */
    public static void acceptPurchase() {
        LTSMS.returnToGame = true;
        LTSMS.finished = true;
    }

    /** the paid record, as only a test may write it */
    public static void writePaid(int total) {
        // The table becomes a single entry for channel 0, with current 0 and the given total, and
        // is stored in record 1 of RMS_LT_SMS; a total of 0 means nothing is paid.
        LTSMS.costTable = new java.util.Hashtable();
        LTSMS.costTable.put("0", "0|" + total);
        RmsStore.saveRecord("RMS_LT_SMS", 1);
    }
}
