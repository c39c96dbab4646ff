/*
 * Entry point the game calls to take an SMS payment. sendSMS(midlet, returnScreen) loads the saved
 * cost record. If the total already reaches targetCost, it resets the current cost and returns to
 * the game. Otherwise it shows a ChannelCanvas and drives it with a blocking repaint loop until
 * the canvas sets finished. costTable maps an index string to "curCost|totalCost", and the getters
 * parse one half or the other.
 */
package com.garsario.channel;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

public class LTSMS {
    private static String channelId;
    private static String channelTitle;
    private static String channelUrl;
    private static int targetCost;
    private static String promptText;

    static Image logoImage;
    /** 计费结束后回到游戏; 否则MIDlet已结束 */
    public static boolean returnToGame;
    static boolean finished;

    /**
     * Null or empty reads as zero cost in every getter.
     */
    static Hashtable costTable;

    /** 调用计费的MIDlet, 链接由它打开 */
    static MIDlet midlet;

    /**
     * Must be called before sendSMS, which builds the ChannelInfo and the canvas from these
     * values.
     */
    static void setParams(String channelTitle, String channelUrl, String channelId,
            int targetCost, String promtText, Image logoImage) {
        LTSMS.channelId = channelId;
        LTSMS.channelTitle = channelTitle;
        LTSMS.channelUrl = channelUrl;
        LTSMS.targetCost = targetCost;
        LTSMS.promptText = promtText;
        LTSMS.logoImage = logoImage;
    }

    /**
     * Hands the work to a SmsSendThread with the current time, cost and screens.
     */
    public static final void sendSMS(final MIDlet midlet,
            final Displayable returnScreen, int cost) {
        final long currentTime = System.currentTimeMillis();
        SmsSendThread thread = new SmsSendThread(currentTime, cost, midlet,
                returnScreen);
        thread.start();
    }

    public static boolean sendSMS(final MIDlet midlet) {
        return true;
    }

    /**
     * 
     * @param midlet
     * @param returnScreen
     *            需要返回的屏幕
     */
    public static void sendSMS(final MIDlet midlet,
            final Displayable returnScreen) {
        // Stored for ChannelCanvas, which opens links through it.
        LTSMS.midlet = midlet;
        try {
            NetworkInitializer.initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        RmsStore.loadRecord("RMS_LT_SMS", 1);
        int currentCost = getTotalCost(0);
        // A saved total of 600 with targetCost 600 skips the canvas entirely.
        if (currentCost >= targetCost) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            resetCurCost(0);
            RmsStore.saveRecord("RMS_LT_SMS", 1);
            returnToGame = true;
            return;
        } else {

            ChannelInfo info = new ChannelInfo(channelId, channelTitle,
                    channelUrl);
            ChannelCanvas canvas = new ChannelCanvas(info, targetCost,
                    promptText);
            Display.getDisplay(midlet).setCurrent(canvas);
            returnToGame = false;
            finished = false;
            // Blocks the calling thread. Each pass polls keys and paints synchronously, then
            // sleeps for however long the frame took beyond 50 ms: a 70 ms frame sleeps 20 ms, and
            // a 30 ms frame does not sleep.
            while (!finished) {
                KeyInput.pollKeys();
                long t = System.currentTimeMillis();
                canvas.repaint();
                canvas.serviceRepaints();
                t = System.currentTimeMillis() - t;
                if (t > 50) {
                    t -= 50;
                } else {
                    t = 0;
                }
                if (t > 0) {
                    try {
                        Thread.sleep(t);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Images are released only after the loop, since paint reads them on every frame.
            logoImage = null;
            ChannelCanvas.releaseImages();
            System.gc();
            // Returns to the given screen after payment; otherwise the MIDlet ends.
            if (returnToGame) {
                Display.getDisplay(midlet).setCurrent(returnScreen);
            } else {
                midlet.notifyDestroyed();
            }
        }
    }

    /**
     * Parses the part before '|': "200|600" gives 200. A missing table or key gives 0.
     */
    public static int getCurCost(int index) {
        if (costTable == null) {
            return 0;
        }
        if (costTable.size() == 0) {
            return 0;
        }
        String key = String.valueOf(index);
        String param = (String) costTable.get(key);
        if (param == null) {
            return 0;
        }
        int cost = 0;
        int idx = param.indexOf("|");
        cost = Integer.parseInt(param.substring(0, idx));
        return cost;
    }

    /**
     * Parses the part after '|': "200|600" gives 600.
     */
    public static int getTotalCost(int index) {
        if (costTable == null) {
            return 0;
        }
        if (costTable.size() == 0) {
            return 0;
        }
        String key = String.valueOf(index);
        String param = (String) costTable.get(key);
        if (param == null) {
            return 0;
        }
        int cost = 0;
        int idx = param.indexOf("|");
        cost = Integer.parseInt(param.substring(idx + 1));
        return cost;
    }

    /**
     * Sums the totals of all entries, returning 0 as soon as any entry has a null value.
     */
    public static int getTotalCost() {
        if (costTable == null) {
            return 0;
        }
        if (costTable.size() == 0) {
            return 0;
        }
        int cost = 0;
        for (Enumeration enu = costTable.keys(); enu.hasMoreElements();) {
            String key = (String) enu.nextElement();
            String param = (String) costTable.get(key);
            if (param == null) {
                return 0;
            }
            int idx = param.indexOf("|");
            cost += Integer.parseInt(param.substring(idx + 1));
        }
        return cost;
    }

    /**
     * Keeps the total and zeroes the current part, so "400|600" becomes "0|600". costTable must
     * already exist.
     */
    static void resetCurCost(int index) {
        int totalCost = getTotalCost(index);
        costTable.put(String.valueOf(index), new StringBuffer().append(
                String.valueOf(0)).append("|").append(totalCost).toString());
    }

    public static MessageConnection getConn() {
        return ChannelCanvas.smsConnection;
    }
}
