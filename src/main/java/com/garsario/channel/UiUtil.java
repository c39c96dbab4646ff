/*
 * Small helpers for the billing screens: image loading with a 1x1 fallback, inclusive rectangle
 * hit tests, extraction of one HTML-style link from a message, and character-by-character text
 * layout that reports where drawing stopped.
 */
package com.garsario.channel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 计费界面的图片、点击与文字排版
 */
final class UiUtil {

    /** 读取 /name.png, 读不到时为 1x1 的空图 */
    static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(1, 1);
        }
    }

    /** (x, y) 是否落在 {左, 上, 右, 下} 内 */
    static boolean hitTest(int x, int y, short[] rect) {
        return rect != null && x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    /**
     * 拆出文字中的链接 &lt;a href="地址"&gt;名称&lt;/a&gt;
     * @return {去掉标记的文字, 地址}, 没有链接时为 null
     */
    static String[] splitText(String text) {
        int open = text.indexOf("<a href=\"");
        int close = open < 0 ? -1 : text.indexOf("\">", open);
        int end = close < 0 ? -1 : text.indexOf("</a>", close);
        if (end < 0) {
            return null;
        }
        // Only the first link is taken; 9 is the length of the opening marker. For "see <a
        // href="u">here</a>!" the result is {"see here!", "u"}.
        String url = text.substring(open + 9, close);
        String label = text.substring(close + 2, end);
        return new String[] {text.substring(0, open) + label + text.substring(end + 4), url};
    }

    /**
     * 在宽 w 高 h 的区域内按字宽折行绘制, \n 换行, \t 不画
     * @return {最后一行的末尾x, 文字下方的y}
     */
    static int[] wrapText(Graphics g, String s, int x, int y, int w, int h, int anchor, int color,
            boolean highlight) {
        // Characters below 127 count as half a wide character's width, all others as full width;
        // lines are spaced 5 pixels beyond the font height.
        int charWidth = g.getFont().charWidth('\u5bbd');
        int lineHeight = g.getFont().getHeight() + 5;
        int curX = x;
        int curY = y;
        g.setColor(color);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\r' || ch == '\t' || ch == 8) {
                continue;
            }
            int width = ch < 127 ? charWidth >> 1 : charWidth;
            if (ch == '\n' || curX + width > x + w) {
                curX = x;
                curY += lineHeight;
                if (ch == '\n') {
                    continue;
                }
            }
            // Once a line would pass y + h, the rest of the string is dropped.
            if (curY + lineHeight > y + h) {
                break;
            }
            // The black shadow goes one pixel down and right, before the character itself.
            if (highlight) {
                g.setColor(0);
                g.drawChar(ch, curX + 1, curY + 1, anchor);
                g.setColor(color);
            }
            g.drawChar(ch, curX, curY, anchor);
            curX += width;
        }
        return new int[] {curX, curY + lineHeight};
    }
}
