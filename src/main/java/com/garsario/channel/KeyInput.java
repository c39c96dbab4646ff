/*
 * Hands key state from the event thread to the polling loop: setHeldKeys ORs in bits that went
 * from up to down since the previous write, pollKeys moves that set into frameKeys once a frame
 * and clears it, and isHeld tests frameKeys. A press between two polls is therefore seen by
 * exactly one frame even if released before it.
 */
package com.garsario.channel;

import javax.microedition.lcdui.Canvas;

/**
 * 计费界面的按键: ChannelCanvas 的按键处理经 setHeldKeys 写入, pollKeys 每帧取出新按下的键
 */
final class KeyInput {
    static final int KEY_FIRE = 0x40000;
    static final int KEY_UP = 0x1;
    static final int KEY_DOWN = 0x2;
    static final int KEY_LEFT = 0x4;
    static final int KEY_RIGHT = 0x8;

    /** 当前按住的键 */
    static int heldKeys;
    /** 上次写入的按键状态 */
    private static int lastKeys;
    /** 上次取键后新按下的键 */
    private static int pressedKeys;
    /** 本帧新按下的键 */
    private static volatile int frameKeys;

    /** 按键处理线程写入按住的键, 新按下的记下来等 pollKeys 取 */
    static synchronized void setHeldKeys(int keys) {
        pressedKeys |= keys & ~lastKeys;
        lastKeys = keys;
        heldKeys = keys;
    }

    static int keyCodeToMask(int gameAction) {
        switch (gameAction) {
        case Canvas.FIRE:
            return KEY_FIRE;
        case Canvas.UP:
            return KEY_UP;
        case Canvas.DOWN:
            return KEY_DOWN;
        case Canvas.LEFT:
            return KEY_LEFT;
        case Canvas.RIGHT:
            return KEY_RIGHT;
        default:
            // Unmapped actions give 0, which no mask test matches.
            return 0;
        }
    }

    /** 取出上一帧以来新按下的键 */
    static synchronized void pollKeys() {
        frameKeys = pressedKeys;
        pressedKeys = 0;
    }

    /** 本帧新按下了mask中的键 */
    static boolean isHeld(int mask) {
        return (frameKeys & mask) != 0;
    }

    /** 左软键或确定键 */
    static boolean isConfirmed() {
        return isHeld(0x10000 | KEY_FIRE);
    }
}
