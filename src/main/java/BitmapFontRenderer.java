/*
 * Draws text from a loaded bitmap font by decoding glyph bits into a shared ARGB4444 pixel buffer
 * and pushing that buffer to the screen in one drawPixels call through the Nokia DirectGraphics
 * extension. load must run first, because it fills the sorted code table, the glyph bits and
 * fontSize that every measuring and drawing method reads. drawAlignedText measures the string with
 * textWidth, shifts the position for the anchor bits, then hands off to the plain, bordered or
 * gradient painter. Each painter finds glyphs with findGlyphIndex, converts colors with toRgb444
 * and finishes with blitPixels. Characters below 127 advance half the font size and all others the
 * full size.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * 位图字体渲染器 - 从位图字形数据渲染文本
 * 支持边框文本、渐变文本和普通文本三种渲染风格
 * 每个字形占2*fontSize字节
 */
public final class BitmapFontRenderer {

    // ---- 字体资源数据 ----

    /** 字形编码表（有序数组，用于二分查找定位字形索引） */
    private static short[] glyphCodes;

    /** 字形位图数据，每个字形占 2*fontSize 字节 */
    private static byte[] glyphBitmap;

    /** 字体尺寸（像素高度和宽度） */
    public static byte fontSize;

    /** 临时像素缓冲区，用于逐像素渲染后批量blit */
    private static short[] pixelBuffer;

    /**
     * 渐变颜色表 - 从黄绿色到青绿色的12级渐变
     * 用于渐变文本渲染时，根据行号选择颜色
     */
    public static final int[] gradientColors = {
            0x00bbff00, 0x00aaff11, 0x0099ff22, 0x0088ff33,
            0x0077ff44, 0x0066ff55, 0x0055ff66, 0x0044ff77,
            0x0033ff88, 0x0022ff99, 0x0011ffaa, 0x0000ffbb
    };

    /**
     * 载入字库: byte 字号, short 字数, 按有符号short排序的字符编码, 每字 2*字号 字节的位图
     */
    public static final void load(java.io.DataInputStream in) throws java.io.IOException {
        // The stream order must match exactly: one size byte, a short glyph count, that many
        // codes, then the bitmap block. The codes must be sorted as signed shorts so the binary
        // search in findGlyphIndex works.
        fontSize = in.readByte();
        glyphCodes = new short[in.readShort()];
        for (int i = 0; i < glyphCodes.length; i++) {
            glyphCodes[i] = in.readShort();
        }
        // Each glyph gets 2*fontSize bytes, which is two bytes per row. With fontSize 16 and 100
        // glyphs this is 3200 bytes. readFully throws EOFException if the stream ends before the
        // block is full.
        glyphBitmap = new byte[glyphCodes.length * 2 * fontSize];
        in.readFully(glyphBitmap);
    }

    /**
     * 计算文本在当前字体下的像素宽度
     * <p>
     * 未启用位图字体时使用系统字体的宽度。
     * ASCII字符宽度为fontSize/2（半字宽），非ASCII为fontSize（全字宽）。
     * </p>
     *
     * @param text 待测量的文本
     * @return 文本像素宽度
     */
    public static final int textWidth(String text) {
        // A null string measures as zero width instead of throwing.
        if (text == null) {
            return 0;
        }
        int totalWidth = 0;
        // 未启用位图字体时，使用系统字体测量
        if (!TextRenderer.useBitmapFont) {
            // When the bitmap font is switched off in TextRenderer, the width comes from the
            // configured system font instead.
            return GameConfig.font.stringWidth(text);
        }
        // 逐字符累加宽度：ASCII为半字宽，非ASCII为全字宽
        for (int i = text.length() - 1; i >= 0; i--) {
            // Codes below 127 take half a cell and everything else takes a full one, so with
            // fontSize 16 "A中" measures 8 + 16 = 24 pixels. The painters advance by the same rule,
            // so a buffer sized from this width fits every glyph.
            if (text.charAt(i) < 127) {
                totalWidth += (fontSize >> 1);
            } else {
                totalWidth += fontSize;
            }
        }
        return totalWidth;
    }

    /**
     * 以指定对齐方式绘制文本
     * 根据水平、垂直对齐标志计算最终绘制位置后，委托给各风格渲染方法
     *
     * @param graphics    Graphics绘制上下文
     * @param text        待绘制的文本
     * @param x           基准X坐标
     * @param y           基准Y坐标
     * @param alignment   对齐标志（组合使用水平对齐和垂直对齐）
     * @param textColor   文本颜色 (0xRRGGBB)
     * @param borderColor 边框颜色 (0xRRGGBB，仅在 style=1 时使用)
     * @param style       渲染风格：0=普通文本, 1=带边框文本, 2=渐变文本
     */
    public static final void drawAlignedText(Graphics graphics, String text, int x, int y,
                                             int alignment, int textColor, int borderColor, byte style) {
        // 计算水平和垂直对齐偏移量
        int drawX = x - horizontalOffset(alignment, textWidth(text));
        // The full font height is used as the box height for vertical anchoring. With fontSize 16
        // and the VCENTER bit set, drawing starts 8 pixels above y.
        int drawY = y - verticalOffset(alignment, fontSize);

        // 根据风格分发到对应的渲染方法
        switch (style) {
            case 0:  // 普通文本（无边框）
                drawPlainText(graphics, text, drawX, drawY, textColor);
                return;
            case 1:  // 带边框的文本
                drawBorderedText(graphics, text, drawX, drawY, textColor, borderColor);
                return;
            case 2:  // 渐变色文本
                drawGradientText(graphics, text, drawX, drawY);
                return;
            // Any other style value draws nothing.
            default:
                break;
        }
    }

    /**
     * 绘制普通无边框文本
     * 先将整串文本的像素写入临时缓冲区，然后批量blit到画面
     */
    public static final void drawPlainText(Graphics graphics, String text, int x, int y, int color) {
        int bitIndex = 0;           // 当前字形内的行号
        int yOffset = 0;            // 当前字符在缓冲区中的水平偏移
        int bitmapIndex = 0;        // 位图数据索引
        int glyphIndex = 0;         // 字形表索引（用于定位当前字形在位图中的位置）
        // previousChar stays -1 only for the first character, which is how the loop knows to start
        // the column offset at zero.
        int previousChar = -1;      // 前一个字符（用于计算字符间宽度）
        int textLength = text.length();
        int textPixelWidth = textWidth(text);

        // 分配像素缓冲区（宽度=文本宽度，高度=字体高度）
        pixelBuffer = null;
        // The buffer holds one short per pixel in row-major order, with a row length of
        // textPixelWidth. Entries left at zero have a zero alpha nibble, so they stay transparent
        // when blitted with transparency on. The shared field is replaced on every draw.
        pixelBuffer = new short[textPixelWidth * fontSize];

        short rgb444Color = toRgb444(color);

        // bytesPerRow 计算：将一行的位数转为字节数（向上取整）
        // 例如：fontSize=16时，bytesPerRow=2；fontSize=14时，bytesPerRow=2
        int bytesPerRow = (fontSize - 1 >> 3) + 1;

        // 逐字渲染：遍历文本中每个字符
        for (int charIdx = 0; charIdx < textLength; ++charIdx) {
            if (charIdx != 0) {
                previousChar = text.charAt(charIdx - 1);
            }
            char currentChar;
            // 在编码表中查找当前字符对应的字形索引（二分查找）
            glyphIndex = findGlyphIndex((short) (currentChar = text.charAt(charIdx)));

            // 根据前一个字符累加X偏移：ASCII字符为半宽，非ASCII为全宽
            if (previousChar == -1) {
                // yOffset is the glyph's starting column in the buffer. It grows by the width of
                // the previous character, using the same half or full rule as textWidth.
                yOffset = 0;
            } else if (previousChar < 127) {
                yOffset += fontSize >> 1;
            } else {
                yOffset += fontSize;
            }

            // 逐行、逐列解码位图并将有效像素写入缓冲区
            // bitIndex 从底部向上遍历（y=fontSize-1 → y=0）
            for (bitIndex = fontSize - 1; bitIndex >= 0; --bitIndex) {
                // rowBase is the buffer index where this pixel row starts. Rows are visited
                // bottom-up here, but the order has no effect because each set bit only writes its
                // own pixel.
                int rowBase = bitIndex * textPixelWidth;
                // 遍历每行中的每个字节
                for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                    int row = bitIndex * bytesPerRow + byteIdx;
                    // 遍历字节中的每个位（从最高位到最低位）
                    for (int bitPos = 0; bitPos < 8; bitPos++) {
                        // 跳过最后一个字节中超出字体尺寸的位
                        if (bytesPerRow - 1 == byteIdx && bitPos >= fontSize - 8) {
                            break;
                        }
                        // 计算位图数据中的线性索引
                        bitmapIndex = glyphIndex * (fontSize << 1) + row;
                        // 检测当前位是否为1（有像素）
                        if ((glyphBitmap[bitmapIndex] & 0x80 >> bitPos) != 0) {
                            // This is the column inside the glyph; for example byte 1, bit 3 gives
                            // column 11.
                            int pixelColumn = (byteIdx << 3) + bitPos;
                            // 将有效像素写入缓冲区
                            pixelBuffer[pixelColumn + rowBase + yOffset] = rgb444Color;
                        }
                    }
                }
            }
        }

        // 将组装好的像素缓冲区一次性blit到画面
        blitPixels(graphics, pixelBuffer, 0, textPixelWidth, x, y, textPixelWidth, fontSize);
        return;
    }

    /**
     * 绘制带边框的文本
     * 在每个有像素的位置，检查四个方向的相邻位置，
     * 如果相邻位置无像素则绘制边框色，实现边框效果
     */
    public static final void drawBorderedText(Graphics graphics, String text, int x, int y,
                                              int color, int borderColor) {
        int bitIndex = 0;
        int bitmapIndex = 0;
        int yOffset = 0;
        int glyphIndex = 0;
        int previousChar = -1;
        int textLength = text.length();
        int textPixelWidth = textWidth(text);

        // 分配像素缓冲区
        pixelBuffer = null;
        pixelBuffer = new short[textPixelWidth * fontSize];

        short rgb444Color = toRgb444(color);
        // toRgb444 forces colors given without alpha to be opaque, so text and border pixels are
        // never zero. That is why the zero tests below only ever see cells that have not been
        // written.
        short rgb444Border = toRgb444(borderColor);
        int bytesPerRow = (fontSize - 1 >> 3) + 1;

        // 逐字渲染
        for (int charIdx = 0; charIdx < textLength; ++charIdx) {
            if (charIdx != 0) {
                previousChar = text.charAt(charIdx - 1);
            }
            char currentChar = text.charAt(charIdx);
            if (previousChar == -1) {
                yOffset = 0;
            } else if (previousChar < 127) {
                yOffset += fontSize >> 1;
            } else {
                yOffset += fontSize;
            }

            glyphIndex = findGlyphIndex((short) currentChar);

            // 逐行、逐列解码位图
            for (int row = 0; row < fontSize; ++row) {
                int rowBase = row * textPixelWidth;
                for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                    int col = row * bytesPerRow + byteIdx;
                    for (int bitPos = 0; bitPos < 8; bitPos++) {
                        // 跳过最后一个字节的无效位
                        if (bytesPerRow - 1 == byteIdx && bitPos >= fontSize - 8) {
                            break;
                        }
                        bitmapIndex = glyphIndex * (fontSize << 1) + col;
                        if ((glyphBitmap[bitmapIndex] & 0x80 >> bitPos) != 0) {
                            int pixelColumn = (byteIdx << 3) + bitPos;
                            // pixelOffset is this text pixel's buffer index, and its four
                            // neighbours sit at ±1 and ±textPixelWidth. The text color is written
                            // without any check, so it replaces any border an earlier neighbour
                            // laid down here.
                            int pixelOffset = pixelColumn + rowBase + yOffset;
                            // 在有像素的位置写入文字色
                            pixelBuffer[pixelOffset] = rgb444Color;
                            // 检查四个方向的相邻位置，空位填入边框色
                            // 左侧相邻像素
                            if ((bitPos > 0 || byteIdx > 0)
                                    && pixelBuffer[pixelOffset - 1] == 0) {
                                // This is reached only past the glyph's first column (byte 0, bit
                                // 0), where the cell before would lie outside this glyph.
                                pixelBuffer[pixelOffset - 1] = rgb444Border;
                            }
                            // 右侧相邻像素
                            if ((byteIdx == 0 || bitPos < fontSize - 9)
                                    && pixelBuffer[pixelOffset + 1] == 0) {
                                // The right neighbour is allowed for every column of the first
                                // byte, but in the second byte only while bitPos < fontSize-9.
                                // With fontSize 16 this excludes bit 7, so column 15 gets no right
                                // border.
                                pixelBuffer[pixelOffset + 1] = rgb444Border;
                            }
                            // 上方相邻像素
                            if (pixelOffset - textPixelWidth > 0
                                    && pixelBuffer[pixelOffset - textPixelWidth] == 0) {
                                // The index test keeps the write inside the buffer, so pixels on
                                // the top row get no upper border.
                                pixelBuffer[pixelOffset - textPixelWidth] = rgb444Border;
                            }
                            // 下方相邻像素
                            if (pixelOffset + textPixelWidth < pixelBuffer.length
                                    && pixelBuffer[pixelOffset + textPixelWidth] == 0) {
                                // Pixels on the bottom row have no cell below them in the buffer,
                                // so they get no lower border.
                                pixelBuffer[pixelOffset + textPixelWidth] = rgb444Border;
                            }
                        }
                    }
                }
            }
        }

        blitPixels(graphics, pixelBuffer, 0, textPixelWidth, x, y, textPixelWidth, fontSize);
    }

    /**
     * 绘制渐变色文本
     * 每行使用不同的渐变颜色，
     * 根据字形像素所在的行号从 gradientColors 表中取色
     */
    public static final void drawGradientText(Graphics graphics, String text, int x, int y) {
        int bitIndex = 0;
        int yOffset = 0;
        int bitmapIndex = 0;
        int glyphIndex = 0;
        int previousChar = -1;
        int textLength = text.length();
        int textPixelWidth = textWidth(text);

        pixelBuffer = null;
        pixelBuffer = new short[textPixelWidth * fontSize];
        short rgb444Color = 0;
        int bytesPerRow = (fontSize - 1 >> 3) + 1;

        for (int charIdx = 0; charIdx < textLength; ++charIdx) {
            if (charIdx != 0) {
                previousChar = text.charAt(charIdx - 1);
            }
            char currentChar = text.charAt(charIdx);
            if (previousChar == -1) {
                yOffset = 0;
            } else if (previousChar < 127) {
                yOffset += fontSize >> 1;
            } else {
                yOffset += fontSize;
            }

            glyphIndex = findGlyphIndex((short) currentChar);
            // 逐行、逐列解码位图
            for (int row = 0; row < fontSize; ++row) {
                int rowBase = row * textPixelWidth;
                for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                    int col = row * bytesPerRow + byteIdx;
                    for (int bitPos = 0; bitPos < 8; bitPos++) {
                        if (bytesPerRow - 1 == byteIdx && bitPos >= fontSize - 8) {
                            break;
                        }
                        bitmapIndex = glyphIndex * (fontSize << 1) + col;
                        if ((glyphBitmap[bitmapIndex] & 0x80 >> bitPos) != 0) {
                            int pixelColumn = (byteIdx << 3) + bitPos;
                            // 使用行号索引渐变颜色表，转换为ARGB4444
                            rgb444Color = toRgb444(gradientColors[row]);
                            pixelBuffer[pixelColumn + rowBase + yOffset] = rgb444Color;
                        }
                    }
                }
            }
        }

        blitPixels(graphics, pixelBuffer, 0, textPixelWidth, x, y, textPixelWidth, fontSize);
        return;
    }

    /**
     * 在字形编码表中使用二分查找定位指定字符的字形索引
     * 字形表是按字符编码有序排列的，可以安全地使用二分查找
     *
     * @param charCode 要查找的字符编码
     * @return 字形索引；如果未找到则返回最后一次比较的中点索引
     */
    private static int findGlyphIndex(short charCode) {
        // This is a binary search over glyphCodes, which is sorted as signed shorts.
        int low = 0;
        int high = glyphCodes.length - 1;
        // mid starts at -1, and that value is returned if the table is empty.
        int mid = -1;
        do {
            if (low > high) {
                // On a miss this returns the last index it probed, so an unknown character draws a
                // nearby glyph. For codes {10,20,30} and a search for 25, it probes 1 then 2 and
                // returns 2.
                return mid;
            }
            // + binds tighter than >>, so this is (low + high) / 2.
            mid = low + high >> 1;   // 中点索引
            if (glyphCodes[mid] == charCode) {
                return mid;           // 找到匹配
            }
            if (glyphCodes[mid] > charCode) {
                high = mid - 1;       // 在左半部分搜索
            } else if (glyphCodes[mid] < charCode) {
                low = mid + 1;        // 在右半部分搜索
            }
        } while (true);
    }

    /**
     * 计算水平对齐偏移量
     * @param alignment 对齐标志
     * @param width     内容宽度
     * @return X轴偏移量（0=左对齐, width>>1=水平居中, width=右对齐）
     */
    private static final int horizontalOffset(int alignment, int width) {
        // Bit 1 is Graphics.HCENTER and bit 8 is Graphics.RIGHT, and HCENTER wins if both are set.
        // For a centred width of 40 this returns 20, so drawing starts 20 pixels left of x.
        return (alignment & 1) != 0 ? (width >> 1)       // HCENTER: 水平居中
                : (alignment & 8) != 0 ? width            // RIGHT: 右对齐
                : 0;                                        // 默认左对齐
    }

    /**
     * 计算垂直对齐偏移量
     * @param alignment 对齐标志
     * @param height    内容高度
     * @return Y轴偏移量
     */
    private static final int verticalOffset(int alignment, int height) {
        // Bits 2, 32 and 64 are Graphics.VCENTER, BOTTOM and BASELINE. BASELINE is treated the
        // same as VCENTER, and with no vertical bit the text's top sits at y.
        return (alignment & 2) != 0 ? (height >> 1)       // VCENTER: 垂直居中
                : (alignment & 32) != 0 ? height            // BOTTOM: 底部对齐
                : (alignment & 64) != 0 ? (height >> 1)    // BASELINE: 按半高处理
                : 0;
    }

    /**
     * 将像素缓冲区批量blit到目标Graphics
     * 通过DirectGraphics获取底层图形句柄后调用drawPixels
     *
     * @param graphics      目标Graphics绘制上下文
     * @param pixels        源像素数据缓冲区（ARGB4444格式）
     * @param offset        像素数据在缓冲区中的偏移量
     * @param scanlength    缓冲区的行宽度（像素数）
     * @param x             目标绘制X坐标
     * @param y             目标绘制Y坐标
     * @param width         绘制区域宽度
     * @param height        绘制区域高度
     */
    public static final void blitPixels(Graphics graphics, short[] pixels, int offset,
                                        int scanlength, int x, int y, int width, int height) {
        // 获取Nokia DirectGraphics扩展接口
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // 使用ARGB4444格式批量绘制像素
        directGraphics.drawPixels(pixels, true, offset, scanlength, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        return;
    }

    /**
     * 将32位ARGB颜色转换为16位ARGB4444格式（每通道4位）
     *
     * @param argbColor 32位ARGB颜色值 (0xAARRGGBB)
     * @return 16位ARGB4444颜色值 (0xARGB)
     */
    public final static short toRgb444(int argbColor) {
        // 如果alpha通道为0，强制设为不透明
        if ((argbColor & 0xff000000) == 0) {
            // A plain 0xRRGGBB value has a zero top byte and is made fully opaque here, which also
            // keeps its converted result nonzero.
            argbColor |= 0xff000000;
        }
        // 提取alpha通道（4位）
        int alpha = argbColor & 0xff000000;
        // >>> brings alpha down without sign extension. Each channel then keeps only its top four
        // bits, so 0xbb becomes 0xb.
        alpha >>>= 24;
        alpha = alpha >> 4;
        // 提取红色通道（4位）
        int red = argbColor >> 16 & 0xff;
        red = red >> 4;
        // 提取绿色通道（4位）
        int green = argbColor >> 8 & 0xff;
        green = green >> 4;
        // 提取蓝色通道（4位）
        int blue = argbColor & 0xff;
        blue = blue >> 4;
        // 组合为ARGB4444格式
        return (short) ((alpha << 12) | (red << 8) | (green << 4) | blue);
    }
}
