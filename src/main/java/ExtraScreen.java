/*
 * Holds the exit confirmation screen and the more-games link: update polls two key masks each
 * frame, one clearing Game.running and the other setting finished for the caller to leave the
 * screen, while openExit clears finished and paint draws a centred prompt with two corner labels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 更多游戏与退出界面
 */
public final class ExtraScreen {
    /** 退出界面已选择返回 */
    public boolean finished;

    /** 打开设置里的更多游戏地址 (游戏随后结束) */
    public final void openMoreGames() {
        try {
            Game.midlet.platformRequest(Game.setting("moregames.url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openExit() {
        finished = false;
    }

    /** 确定结束游戏, 返回回到菜单 */
    public final void update() {
        if (KeyInput.isKeyPressed(0x50000)) {
            KeyInput.reset();
            Game.running = false;
        } else if (KeyInput.isKeyPressed(0x20000)) {
            KeyInput.reset();
            finished = true;
        }
    }

    public final void paint(Graphics g) {
        Game.clearScreen(g, 0);
        TextRenderer.drawText(g, "\u9000\u51fa\u6e38\u620f\uff1f", 88, 104 - GameConfig.fontHeight, 33, 0xFFFFFF);
        TextRenderer.drawText(g, "\u786e\u5b9a", 2, 203, 36, 0xFFFFFF);
        TextRenderer.drawText(g, "\u8fd4\u56de", 174, 203, 40, 0xFFFFFF);
    }
}
