/*
 * Runs LTSMS.sendSMS with the given MIDlet and return screen on its own thread, so the caller is
 * not blocked while the billing flow runs.
 */
package com.garsario.channel;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 在自己的线程上走一次计费流程, 结束后回到 returnScreen
 */
final class SmsSendThread extends Thread {
    private MIDlet midlet;
    private Displayable returnScreen;

    SmsSendThread(long startTime, int cost, MIDlet midlet, Displayable returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;
    }

    public void run() {
        LTSMS.sendSMS(midlet, returnScreen);
    }
}
