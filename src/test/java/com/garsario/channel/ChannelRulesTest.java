/*
 * Checks three static rules without the emulator: ChannelInfo parsing a key=value record, UiUtil
 * splitting an anchor out of a text, and LTSMS reading its cost table.
 */
package com.garsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** Reading channel records, links in texts, and the cost table. */
public class ChannelRulesTest {

    @Test
    public void aChannelRecordIsReadAndABrokenOneRefused() {
        ChannelInfo info = new ChannelInfo("1001", "t", "u");
        assertTrue(info.read("type=3\nprice=100\nnumber=106\nsimple=1\n"));
        assertEquals("3", info.getChannelType());
        assertEquals(100, info.getPriceUnit());
        assertEquals("106", info.getNumber());
        assertTrue(info.isSimple());
        // A record without a type, or with a price that is not a number, is refused, and the type
        // read before stays in place.
        assertFalse(info.read("price=100\n"));
        assertFalse(info.read("type=1\nprice=two\n"));
        assertEquals("3", info.getChannelType());
    }

    @Test
    public void aLinkIsSplitOutOfItsText() {
        // The result holds the text with the anchor replaced by its inner words, then the href; a
        // text without an anchor gives null.
        String[] parts = UiUtil.splitText("see <a href=\"http://h/p\">here</a> now");
        assertEquals("see here now", parts[0]);
        assertEquals("http://h/p", parts[1]);
        assertNull(UiUtil.splitText("no link here"));
    }

    @Test
    public void theCostTableAddsUpAndResetKeepsTheTotal() {
        // Each value is "current|total": "200|600" gives 200 and 600. The no-argument total adds
        // every channel's total (600 + 100 = 700), reset zeroes only the current part, and an
        // absent channel counts 0.
        LTSMS.costTable = new Hashtable();
        LTSMS.costTable.put("0", "200|600");
        LTSMS.costTable.put("1", "0|100");
        assertEquals(200, LTSMS.getCurCost(0));
        assertEquals(600, LTSMS.getTotalCost(0));
        assertEquals(700, LTSMS.getTotalCost());
        LTSMS.resetCurCost(0);
        assertEquals(0, LTSMS.getCurCost(0));
        assertEquals(600, LTSMS.getTotalCost(0));
        assertEquals(0, LTSMS.getTotalCost(5));
    }
}
