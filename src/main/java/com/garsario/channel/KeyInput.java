package com.garsario.channel;

import javax.microedition.lcdui.Canvas;

/**
 * 计费界面的按键: ChannelCanvas 的按键处理写入 heldKeys, pollKeys 每帧取出新按下的键
 */
final class KeyInput {
    static final int KEY_FIRE = 0x40000;
    static final int KEY_UP = 0x1;
    static final int KEY_DOWN = 0x2;
    static final int KEY_LEFT = 0x4;
    static final int KEY_RIGHT = 0x8;

    /** 当前按住的键 */
    static int heldKeys;
    /** 上次取键后按过的键 */
    private static int latchedKeys;
    private static int polledKeys;
    /** 本帧新按下的键 */
    private static int frameKeys;

    static void setHeldKeys(int keys) {
        heldKeys = keys;
        latchedKeys |= keys;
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
            return 0;
        }
    }

    /** 取出上一帧以来新按下的键 */
    static void pollKeys() {
        frameKeys = latchedKeys & ~polledKeys;
        polledKeys = heldKeys;
        latchedKeys = heldKeys;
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
