/*
 * Shared static helpers: one Random drives bounded integers and odds rolls, integer geometry works
 * on {left, top, right, bottom} short rectangles and a 256-step angle circle, and drawing helpers
 * load PNGs, fill translucent rectangles, wrap text by measured width and draw outlined text.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 随机数、几何运算与绘图工具
 */
public final class Chance {

    public static Random random = new Random();

    /** 0 到 n-1 的随机数 */
    public static final int randomInt(int n) {
        // The unsigned shift drops the sign bit so the remainder is never negative; n of zero or
        // below returns 0 instead of dividing by zero.
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    /** chance/total 的机会 */
    public static final boolean roll(int chance, int total) {
        // For example roll(30, 100) succeeds on 30 of the 100 values 0..99, and any chance of at
        // least total always succeeds.
        return randomInt(total) < chance;
    }

    public static final boolean rollPercent(int percent) {
        return roll(percent, 100);
    }

    public static final boolean rollPercent(short percent) {
        return roll(percent, 100);
    }

    /** 两个矩形 {左, 上, 右, 下} 是否相交 */
    public static final boolean overlaps(short[] a, short[] b) {
        // Edges are inclusive, so rectangles that only touch count as overlapping.
        return a != null && b != null && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static final boolean inRect(int x, int y, short[] rect) {
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    /** 距离平方的整数平方根 */
    public static final int distance(int squared) {
        int root = 0;
        // Counts up from zero, so 10000 takes 100 steps and any value below 1 gives 0.
        while ((root + 1) * (root + 1) <= squared) {
            root++;
        }
        return root;
    }

    /** 向量的角度, 一圈256: 0右 64下 128左 192上 */
    public static final int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double radians = Math.atan2(dy, dx);
        // Scales -PI..PI to -128..128, rounds, then folds into 0..255: straight up, atan2(-1, 0) =
        // -PI/2, gives -64 and then 192.
        int angle = (int) Math.floor(radians * 128 / Math.PI + 0.5);
        return angle & 255;
    }

    /** 读取 /name.png, 已有图像时直接返回 */
    public static final Image loadImage(String name, Image image) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a blank 1x1 image so callers get a usable Image rather than an
            // exception.
            return Image.createImage(1, 1);
        }
    }

    /** 半透明填充, color 为 0xAARRGGBB */
    public static final void fillAlphaRect(Graphics g, int x, int y, int w, int h, int color) {
        // 宿主的drawRGB不裁剪, 先裁到剪辑区
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row of the colour is built once, then drawn once per scan line with alpha processing
        // on.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = color;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    /** 按宽度把文本折成多行, \n 强制换行 */
    public static final String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // Width is measured with BitmapFontRenderer, not the font argument; the length check
            // keeps an over-wide first character on its line instead of emitting empty lines.
            if (BitmapFontRenderer.textWidth(line.toString() + c) > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // Empty text still yields one empty line, while a trailing newline adds none.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** 描边文字, outline 为 -1 时不描边 */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        if (outline != -1) {
            TextRenderer.drawText(g, text, x - 1, y, anchor, outline);
            TextRenderer.drawText(g, text, x + 1, y, anchor, outline);
            TextRenderer.drawText(g, text, x, y - 1, anchor, outline);
            TextRenderer.drawText(g, text, x, y + 1, anchor, outline);
        }
        TextRenderer.drawText(g, text, x, y, anchor, color);
    }
}
