import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Test host: a bare MIDlet in headless MicroEmulator, with the game's canvas made current and
 * the game loop's body (KeyInput.update, Game.tick, Game.paint) stepped by the test.
 */
public class Emu extends MIDlet {
    static volatile Emu midlet;
    static GameCanvas canvas;
    static Image screen;

    protected void startApp() {
        midlet = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void boot() throws Exception {
        // Boot runs once per JVM, so every later test shares this canvas, MIDlet and game state.
        if (canvas != null) {
            return;
        }
        // Headless starts the MIDlet on its own thread. startApp sets midlet, and the loop below
        // waits up to 200 x 50 ms = 10 s for it.
        Headless.main(new String[] {"--usesystemclassloader", "Emu"});
        for (int i = 0; midlet == null && i < 200; i++) {
            Thread.sleep(50);
        }
        canvas = new GameCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(canvas);
        // The 176x208 off-screen image that step() paints into and pixel() reads back.
        screen = Image.createImage(176, 208);
        Game.init(midlet, canvas);
    }

    static void step(int ticks) {
        for (int i = 0; i < ticks; i++) {
            KeyInput.update();
            Game.tick();
            Game.paint(screen.getGraphics());
        }
    }

    /** press and release a key, a tick each */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        step(1);
        canvas.keyReleased(keyCode);
        step(1);
    }

    static void hold(int keyCode, int ticks) {
        canvas.keyPressed(keyCode);
        step(ticks);
        canvas.keyReleased(keyCode);
        step(1);
    }

    /** start a stage behind the device check and let its dialog and opening sequence run out */
    static void play(int stage) {
        Game.startGame(stage);
        settle();
    }

    static void settle() {
        // Gives up after 600 ticks. Fire dismisses a showing dialog; otherwise it steps until
        // phase 8 and the scripted walks are over.
        for (int i = 0; i < 600 && (Actor.dialogShowing || Game.phase == 8 || Actor.scriptedCount > 0); i++) {
            if (Actor.dialogShowing) {
                press(-5);
            } else {
                step(1);
            }
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
