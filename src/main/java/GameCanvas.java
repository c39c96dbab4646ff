/*
 * Runs the game loop on its own thread and feeds canvas key events into KeyInput. Each pass polls
 * input, advances the game, paints, and sleeps for what is left of Game.tempo milliseconds. A key
 * press queues the key's mask and sets it in keysDown; a release clears it. The MIDlet is ended
 * only while this canvas is still on screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布: 把按键交给 KeyInput, 每拍 KeyInput.update、Game.tick 再重绘
 */
public final class GameCanvas extends Canvas implements Runnable {
    private MIDlet midlet;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public final void run() {
        try {
            Game.init(midlet, this);
            while (Game.running) {
                long start = System.currentTimeMillis();
                KeyInput.update();
                Game.tick();
                repaint();
                // Blocks until the pending paint has run, so Game.paint finishes before the next
                // KeyInput.update and Game.tick.
                serviceRepaints();
                long rest = Game.tempo - (System.currentTimeMillis() - start);
                // Sleeps for the rest of the tick, and for at least 1 ms. For example, with a
                // tempo of 80 and a 30 ms pass it sleeps 50 ms; a 95 ms pass sleeps 1 ms.
                Thread.sleep(rest > 1 ? rest : 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 拒绝付费时计费已结束MIDlet, 换上的是它的画面; 再结束一次会让模拟器停在那里
        if (isShown()) {
            midlet.notifyDestroyed();
        }
    }

    protected final void paint(Graphics g) {
        Game.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        int mask = KeyInput.mapKeyCode(keyCode);
        // Key codes that map to no mask (0) are dropped, so they neither queue nor set keysDown.
        if (mask != 0) {
            KeyInput.enqueueKey(mask);
            KeyInput.keysDown |= mask;
        }
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.keysDown &= ~KeyInput.mapKeyCode(keyCode);
    }
}
