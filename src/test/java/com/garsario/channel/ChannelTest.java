package com.garsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import channelserver.ChannelServer;

/** The purchase kit against the stand-in channel server, in headless MicroEmulator (declining: PurchaseTest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelTest {
    /**
     * Stays null in the test that starts no server; the check then fails until c starts one
     * partway through.
     */
    ChannelServer server;
    Thread charge;

    @Before
    public void boot() throws Exception {
        // Boots only on the first call; later calls return at once because gameScreen is already
        // set.
        KitHost.boot();
        KitHost.writePaid(0);
    }

    @After
    public void end() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (charge != null && charge.isAlive()) {
            // sendSMS has not finished, so this sets the flags that end it. The wait for the game
            // screen lets the next test start from that screen.
            KitHost.acceptPurchase();
            charge.join(5000);
            waitFor(() -> Display.getDisplay(KitHost.midlet).getCurrent() == KitHost.gameScreen);
        }
    }

    /**
     * Returns a new map on each call, so a test can change records without affecting the others.
     */
    static Map<String, String> channels() throws Exception {
        return ChannelServer.read(new String(Files.readAllBytes(Paths.get("stubs/channelserver/channels.txt")),
                StandardCharsets.UTF_8));
    }

    void startCharge() {
        // sendSMS blocks until the purchase ends unless the total is already paid, so the test
        // thread stays free to press keys.
        charge = new Thread(() -> LTSMS.sendSMS(KitHost.midlet, KitHost.gameScreen));
        charge.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Only called once the kit's canvas is shown, so the cast holds.
     */
    static ChannelCanvas screen() {
        return (ChannelCanvas) Display.getDisplay(KitHost.midlet).getCurrent();
    }

    @Test
    public void a_paidReturnsAtOnce() {
        // With 400 recorded as paid, the call returns without showing the kit.
        KitHost.writePaid(400);
        long start = System.currentTimeMillis();
        LTSMS.sendSMS(KitHost.midlet, KitHost.gameScreen);
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertTrue(Display.getDisplay(KitHost.midlet).getCurrent() == KitHost.gameScreen);
    }

    @Test
    public void b_anotherChannelShowsItsTextAndLink() throws Exception {
        Map<String, String> records = channels();
        // Channel 1001 is given 2001's record, and the kit's log output is collected to find the
        // link it opens.
        records.put("1001", records.get("2001"));
        server = new ChannelServer(8765, records);
        startCharge();
        waitFor(() -> Display.getDisplay(KitHost.midlet).getCurrent() instanceof ChannelCanvas);
        KitHost.press(KitHost.midlet, -5);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_CONNECTING);
        StringBuffer log = new StringBuffer();
        org.microemu.log.Logger.addAppender(event -> log.append(event.getMessage()));
        KitHost.press(KitHost.midlet, -6);
        waitFor(() -> log.indexOf("http://127.0.0.1:8765/games") >= 0);
        assertFalse(LTSMS.finished);
    }

    @Test
    public void c_aFailedCheckOffersARetry() throws Exception {
        startCharge();
        waitFor(() -> Display.getDisplay(KitHost.midlet).getCurrent() instanceof ChannelCanvas);
        KitHost.press(KitHost.midlet, -5);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_CONNECTING);
        server = new ChannelServer(8765, channels());
        KitHost.press(KitHost.midlet, -6);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_SMS_CONFIRM);
    }

    @Test
    public void d_theMessageCountFollowsThePrice() throws Exception {
        Map<String, String> records = channels();
        // With price 300 one message is required, against two at price 200 in e.
        records.put("1001", records.get("1001").replace("price=200", "price=300"));
        server = new ChannelServer(8765, records);
        startCharge();
        waitFor(() -> Display.getDisplay(KitHost.midlet).getCurrent() instanceof ChannelCanvas);
        KitHost.press(KitHost.midlet, -5);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_SMS_CONFIRM);
        assertEquals(1, ChannelCanvas.requiredCount);
    }

    @Test
    public void e_unpaidChecksThenAFailedSendGoesBackToTheConfirmScreen() throws Exception {
        server = new ChannelServer(8765, channels());
        startCharge();
        waitFor(() -> Display.getDisplay(KitHost.midlet).getCurrent() instanceof ChannelCanvas);
        assertEquals(5, screen().screenState);
        KitHost.press(KitHost.midlet, -5);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_SMS_CONFIRM);
        assertEquals(2, ChannelCanvas.requiredCount);
        // Clearing savedChannel and loading it again shows that the checked record was stored with
        // price 200.
        RmsStore.savedChannel = null;
        RmsStore.loadRecord("RMS_LT_CHANNEL", 1);
        assertEquals(200, RmsStore.savedChannel.getPriceUnit());
        // Sending fails on this host (result 2) and no cost is recorded. Pressing the same key
        // again goes back to the confirm screen.
        KitHost.press(KitHost.midlet, -6);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_SMS_RESULT);
        assertEquals(2, ChannelCanvas.sendResult);
        assertEquals(0, LTSMS.getTotalCost(0));
        KitHost.press(KitHost.midlet, -6);
        waitFor(() -> screen().screenState == ChannelCanvas.SCREEN_SMS_CONFIRM);
    }
}
