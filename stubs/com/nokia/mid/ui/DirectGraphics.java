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

    /** Draws width x height pixels of format 4444 (0xARGB); with transparency, pixels under half alpha are not drawn. */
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
        // the host's drawRGB stores alpha rather than blending it: draw only the runs of visible pixels
        int[] run = new int[width];
        for (int row = 0; row < height; row++) {
            int length = 0;
            for (int col = 0; col <= width; col++) {
                int p = col < width ? pixels[offset + row * scanlength + col] & 0xFFFF : 0;
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                if (col < width && a >= 8) {
                    run[length++] = 0xFF000000 | ((p >> 8) & 0xF) * 17 << 16 | ((p >> 4) & 0xF) * 17 << 8 | (p & 0xF) * 17;
                } else if (length > 0) {
                    graphics.drawRGB(run, 0, length, x + col - length, y + row, length, 1, false);
                    length = 0;
                }
            }
        }
    }
}
