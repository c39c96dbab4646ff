/*
 * Creates the game canvas once and starts its run loop on a new thread; later startApp calls after
 * a pause only show the same canvas again, and destroyApp asks the loop to end by clearing
 * Game.running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的MIDlet: 建立全屏画布并在自己的线程上运行游戏循环
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        Game.running = false;
    }
}
