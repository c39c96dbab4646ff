/*
 * Checks TextRenderer and BitmapFontRenderer by drawing into a 40×30 image that is filled mid-grey
 * before each test, so white ink and black border pixels stand out from the background. Most tests
 * find the ink with a bounding-box scan and then compare pixel colours around it. Two tests load a
 * hand-built font of one glyph from bytes instead of the resource file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Text through TextRenderer in the game's bitmap font, drawn by the Nokia UI stand-in. */
public class FontTest {
    Image image;

    @Before
    public void boot() throws Exception {
        Emu.boot();
        TextRenderer.loadFont("/font.bin");
        image = Image.createImage(40, 30);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, 40, 30);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** the box {left, top, right, bottom} of the white pixels */
    int[] inkBox() {
        // The box starts inverted so that the first white pixel sets every edge. With no white
        // pixel it stays {99, 99, -1, -1}, so a right edge of 0 or more means something was drawn.
        int[] box = {99, 99, -1, -1};
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                if (pixel(x, y) == 0xFFFFFF) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    @Test
    public void aGlyphLightsItsStrokeWithABorder() {
        assertTrue(TextRenderer.useBitmapFont);
        assertEquals(12, GameConfig.fontHeight);
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 4, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        int[] box = inkBox();
        // The stroke's ink must be a single row that is at least 8 px wide.
        assertEquals(box[1], box[3]);
        assertTrue(box[2] - box[0] >= 8);
        assertTrue(box[0] >= 4 && box[2] < 16 && box[1] > 4 && box[1] < 16);
        // The pixels just above and below the stroke must be black border, and two rows up must
        // still be the grey fill, so the border is one pixel thick.
        assertEquals(0, pixel(box[0] + 3, box[1] - 1));
        assertEquals(0, pixel(box[0] + 3, box[1] + 1));
        assertEquals(0x808080, pixel(box[0] + 3, box[1] - 2));
    }

    @Test
    public void anchorsPlaceTheText() {
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 4, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        int[] left = inkBox();
        // Repaints the background so the next ink box measures only the next draw.
        boot2();
        // HCENTER at x 10 must give the same left edge as LEFT at x 4, which puts the glyph cell
        // at 12 px wide (10 - 12/2 = 4).
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 10, 4, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        int[] centre = inkBox();
        assertEquals(left[0], centre[0]);
        boot2();
        // BOTTOM|RIGHT at (16, 16) must match TOP|LEFT at (4, 4): a 12×12 cell whose corner is at
        // 16 - 12.
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 16, 16, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF);
        int[] corner = inkBox();
        assertEquals(left[0], corner[0]);
        assertEquals(left[1], corner[1]);
        boot2();
        // VCENTER at y 10 must put the top where TOP at y 4 did, again half of 12.
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 10, 10, Graphics.VCENTER | Graphics.HCENTER, 0xFFFFFF);
        assertEquals(left[1], inkBox()[1]);
    }

    void boot2() {
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, 40, 30);
    }

    @Test
    public void asciiIsHalfWidthAndChineseFullWidth() {
        // ASCII advances 6 px and each Chinese character 12 px: 6 + 12 + 12 = 30.
        assertEquals(6 + 12 + 12, BitmapFontRenderer.textWidth("A\u6218\u6597"));
        // Four 12 px characters in 30 px: two fit on a line (24 ≤ 30 < 36), so the text wraps to
        // two lines.
        assertEquals(2, Chance.wrapText("\u6218\u6597\u6218\u6597", GameConfig.font, 30).length);
    }

    @Test
    public void withoutTheFontTheSystemFontDraws() {
        // A resource that cannot be loaded turns the bitmap font off. After that, widths and
        // drawing come from the system font.
        TextRenderer.loadFont("/missing.bin");
        assertFalse(TextRenderer.useBitmapFont);
        assertEquals(GameConfig.font.stringWidth("ab"), BitmapFontRenderer.textWidth("ab"));
        TextRenderer.drawText(image.getGraphics(), "ab", 20, 15, Graphics.VCENTER | Graphics.HCENTER, 0xFFFFFF);
        assertTrue(inkBox()[2] >= 0);
    }

    /** a 12 px font of one glyph, \u4e00, lit at row 0 column 0 and row 2 column 5 */
    void loadOneGlyph() throws Exception {
        byte[] font = new byte[5 + 24];
        font[0] = 12;
        font[2] = 1;
        font[3] = 0x4e;
        font[5] = (byte) 0x80;
        // The glyph is 24 bytes, two per row with the leftmost column in the high bit. So 0x04 in
        // row 2's first byte is column 5, and 0x80 in row 0 is column 0.
        font[5 + 2 * 2] = 0x04;
        BitmapFontRenderer.load(new DataInputStream(new ByteArrayInputStream(font)));
    }

    @Test
    public void aBorderClosesEveryColumnOfAByte() throws Exception {
        loadOneGlyph();
        TextRenderer.drawText(image.getGraphics(), "\u4e00", 4, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // The lit column 5 must be white, and its neighbours 4 and 6 on the same row must be black
        // border, both inside the same byte.
        assertEquals(0xFFFFFF, pixel(4 + 5, 4 + 2));
        assertEquals(0, pixel(4 + 4, 4 + 2));
        assertEquals(0, pixel(4 + 6, 4 + 2));
    }

    @Test
    public void gradientTextTakesEachRowsColour() throws Exception {
        loadOneGlyph();
        // With a last argument of 2, the ink colour follows the row: row 0 draws 0xBBFF00 and row
        // 2 draws 0x99FF22.
        BitmapFontRenderer.drawAlignedText(image.getGraphics(), "\u4e00", 4, 4, Graphics.TOP | Graphics.LEFT, 0, 0,
                (byte) 2);
        assertEquals(0xBBFF00, pixel(4, 4));
        assertEquals(0x99FF22, pixel(4 + 5, 4 + 2));
    }
}
