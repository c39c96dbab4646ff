/*
 * Starts Game.startGame(1) on a thread of its own against a local ChannelServer on port 8765, with
 * the paid level cleared to 0. Each test waits until the charge screen reaches state 5 before
 * pressing its keys. Method names fix the order, because the declining test ends the MIDlet and
 * must run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.garsario.channel.KitHost;

import channelserver.ChannelServer;

/** The game's own charge point, the opening of stage 2, unpaid against the stand-in channel server (the last test ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    ChannelServer server;
    Thread game;
    Throwable thrown;

    @Before
    public void boot() throws Exception {
        Emu.boot();
        KitHost.writePaid(0);
        server = new ChannelServer(8765, ChannelServer.read(
                new String(Files.readAllBytes(Paths.get("stubs/channelserver/channels.txt")), StandardCharsets.UTF_8)));
        Game.running = true;
        // startGame does not return while the charge screens run, so it runs on its own thread.
        // Any throwable is kept in thrown so the tests can assert that none occurred.
        game = new Thread(() -> {
            try {
                Game.startGame(1);
            } catch (Throwable t) {
                thrown = t;
            }
        });
        game.start();
        StartTest.waitFor(() -> KitHost.screenState(Emu.midlet) == 5);
    }

    @After
    public void end() {
        server.stop();
    }

    @Test
    public void a_aPurchaseReturnsToTheGameAndOpensStageTwo() throws Exception {
        KitHost.acceptPurchase();
        // Waits at most five seconds for startGame to return after the purchase is accepted.
        game.join(5000);
        assertNull(thrown);
        assertTrue(Game.running);
        assertEquals(4, Game.state);
        assertTrue(Game.actors != null);
    }

    @Test
    public void b_decliningThePurchaseEndsTheGame() throws Exception {
        // -5 on the charge screen leads to its state 2, where -7 declines. The game thread then
        // returns with Game.running false.
        KitHost.press(Emu.midlet, -5);
        StartTest.waitFor(() -> KitHost.screenState(Emu.midlet) == 2);
        KitHost.press(Emu.midlet, -7);
        game.join(5000);
        assertNull(thrown);
        assertFalse(Game.running);
    }
}
