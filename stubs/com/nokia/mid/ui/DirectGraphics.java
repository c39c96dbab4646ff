/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves.
 * Only what BitmapFontRenderer calls: drawPixels of 16-bit ARGB 4444 pixels, drawn through Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Draws width x height pixels of format 4444 (0xARGB); transparent pixels leave the screen as it is. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        if (format != TYPE_USHORT_4444_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
        // only the part inside the clip: the host's drawRGB does not clip
        int left = Math.max(x, graphics.getClipX());
        int top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        offset += (top - y) * scanlength + left - x;
        x = left;
        y = top;
        width = right - left;
        height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                int r = (p >> 8) & 0xF;
                int g = (p >> 4) & 0xF;
                int b = p & 0xF;
                argb[row * width + col] = (a * 17) << 24 | (r * 17) << 16 | (g * 17) << 8 | b * 17;
            }
        }
        graphics.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }
}
