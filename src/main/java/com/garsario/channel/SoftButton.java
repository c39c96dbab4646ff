package com.garsario.channel;

/**
 * 触屏按钮, 区域为 {左, 上, 右, 下}
 */
final class SoftButton {
    private short[] bounds;

    SoftButton(short[] bounds) {
        this.bounds = bounds;
    }

    short[] getBounds() {
        return bounds;
    }
}
