/*
 * Holds a sprite sheet as one PNG whose PLTE chunk can be swapped for any of several stored
 * palettes, plus per-frame size and source-position tables. load reads the data and, when palettes
 * exist, builds the palette 0 image by patching the PLTE bytes, rewriting the chunk CRC-32 and
 * decoding. setPalette repeats this for each palette, caching every image and freeing the raw
 * bytes once all exist. buildImages can instead cut every frame of every palette into its own
 * Image, after which drawFrame picks images by index. Sprites loaded without frame tables borrow
 * them from another instance through linkTo.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 调色板精灵类 - 管理支持多调色板的精灵图像
 * 使用PNG的PLTE块作为调色板数据，可在运行时切换不同颜色表
 * 数据中可选地包含每帧的尺寸和源图裁剪位置
 */
public final class PaletteSprite {

    /** 是否包含帧矩形数据 */
    private boolean compressed;

    /** 帧数量 */
    private short frameCount;

    /**
     * 帧矩形数据，格式：{width, height, ...}
     * 每帧占2个short（宽度和高度）
     */
    private short[] frameRects;

    /**
     * 源图裁剪矩形数据，格式：{x, y, ...}
     * 每帧占2个short（起始X和Y坐标）
     */
    private short[] sourceRects;

    /** 调色板数量 */
    private byte paletteCount;

    /** PLTE数据大小（字节） */
    private short paletteSize;

    /** 调色板数据，大小为 paletteCount * paletteSize */
    private byte[] paletteIndex;

    /** 完整PNG文件数据（修补PLTE块后使用） */
    private byte[] pngData;

    /** 各调色板对应的PNG图像数组 */
    public Image[] paletteImages;

    /** 预生成的帧图像数组（按调色板分组） */
    private Image[] frameImages;

    /** 当前调色板索引 */
    private int currentPalette;

    /** 当前使用的源图像 */
    public Image sourceImage;

    /** 帧图像是否已全部构建完毕 */
    private boolean imagesBuilt;

    /** CRC-32校验表，用于重新计算PNG块的CRC校验值 */
    private static int[] crcTable;

    /**
     * 切换到指定调色板
     * 如果已预构建所有帧图像则只记录索引；
     * 否则通过修补PNG的PLTE块来创建调色板图像
     *
     * @param paletteIndex 目标调色板索引（从0开始）
     */
    public final void setPalette(int paletteIndex) {
        // A sprite loaded without palettes has one fixed image, so switching is ignored.
        if (this.paletteSize <= 0) {
            return;
        }
        if (paletteIndex == this.currentPalette) {
            return;
        }
        // Out-of-range indices throw instead of being clamped.
        if (paletteIndex < 0 || paletteIndex >= this.paletteCount) {
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }
        if (paletteIndex != this.currentPalette) {
            this.currentPalette = paletteIndex;
            // sourceImage is cleared first. When imagesBuilt is true it stays null, which makes
            // drawFrame use the prebuilt frame images for the new palette.
            this.sourceImage = null;
            if (!this.imagesBuilt) {
                // 检查该调色板图像是否已缓存
                if (this.paletteImages[this.currentPalette] != null) {
                    // A palette decoded earlier is reused, so each palette's PNG is patched and
                    // decoded only once.
                    this.sourceImage = this.paletteImages[this.currentPalette];
                    return;
                }
                // 修补PNG数据中的PLTE块为目标调色板颜色
                this.patchPaletteChunk(this.pngData, this.paletteIndex,
                        this.currentPalette, this.paletteSize);
                // 从修补后的PNG数据创建图像
                this.sourceImage = this.paletteImages[this.currentPalette] = Image.createImage(
                        this.pngData, 0, this.pngData.length);
                // 检查所有调色板图像是否都已创建
                int i = 0;
                // Once no entry of paletteImages is null, the palette and PNG bytes are dropped,
                // and later switches only read the cache.
                do {
                    if (i >= this.paletteCount) {
                        // 全部创建完成，释放调色板数据和PNG数据以节省内存
                        this.paletteIndex = null;
                        this.pngData = null;
                        return;
                    }
                    if (this.paletteImages[i] == null) {
                        return;
                    }
                    i++;
                } while (true);
            }
        }
    }

    /**
     * 修补PNG数据中的PLTE块，将目标调色板的颜色数据写入
     * PNG格式结构：8字节签名 + N个块，每个块：4字节长度 + 4字节类型 + 数据 + 4字节CRC
     * 此方法遍历PNG块，找到PLTE块后从调色板数组中复制对应的颜色数据，并重新计算CRC
     *
     * @param pngData   完整的PNG文件数据
     * @param paletteIdx 调色板数据数组
     * @param colorIndex 目标调色板索引
     * @param colorDataLen 每套调色板数据的长度（字节）
     */
    private void patchPaletteChunk(byte[] pngData, byte[] paletteIdx, int colorIndex, int colorDataLen) {
        // 跳过PNG签名（前8字节）
        int chunkOffset = 8;

        // The walk starts just after the 8-byte signature and stops only at a PLTE chunk, so the
        // data must contain one. For example, a 13-byte IHDR at offset 8 moves the walk to 8 + 8 +
        // 13 + 4 = 33.
        do {
            // 读取当前块的数据长度（4字节大端序）
            int chunkLength = ((pngData[chunkOffset] & 255) << 24) +
                    ((pngData[chunkOffset + 1] & 255) << 16) +
                    ((pngData[chunkOffset + 2] & 255) << 8) +
                    (pngData[chunkOffset + 3] & 255);

            // 检查块类型是否为PLTE（0x50 0x4C 0x54 0x45）
            if (pngData[chunkOffset + 4] == 80 &&
                    pngData[chunkOffset + 5] == 76 &&
                    pngData[chunkOffset + 6] == 84 &&
                    pngData[chunkOffset + 7] == 69) {
                // 找到PLTE块，从调色板数组覆盖对应数据
                System.arraycopy(paletteIdx, colorIndex * colorDataLen,
                        pngData, chunkOffset + 4 + 4,
                        chunkLength);

                // 重新计算CRC校验值
                updateCrc(pngData, chunkOffset + 4, 4 + chunkLength);
                // The copy length comes from the chunk header, so each stored palette must be the
                // same size as the PLTE data. With 48-byte palettes, palette 2 is read from offset
                // 96 into the data that starts 8 bytes into the chunk. The CRC is then recomputed
                // over the type and data bytes so the patched PNG still decodes.
                return;
            }

            // 移动到下一个块：4字节长度 + 4字节类型 + 数据 + 4字节CRC
            chunkOffset += 8 + chunkLength + 4;
        } while (true);
    }

    /**
     * 初始化CRC-32校验表（标准多项式 0xEDB88320）
     */
    private static void initCrcTable() {
        // This builds the table for the reflected CRC-32 that PNG uses; it is built once, on first
        // use.
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) == 1) {
                    crc = 0xEDB88320 ^ (crc >>> 1);
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[i] = crc;
        }
    }

    /**
     * 计算并写入PNG块的CRC-32校验值
     * @param data   PNG数据
     * @param offset 块类型字段的偏移
     * @param length 计算范围（包含类型+数据，不包含CRC自身）
     */
    private static void updateCrc(byte[] data, int offset, int length) {
        // The CRC starts at all ones and is inverted at the end, as PNG's CRC-32 requires.
        int crc = 0xFFFFFFFF;
        int end = offset + length;
        // 确保CRC表已初始化
        if (crcTable == null) {
            initCrcTable();
        }
        for (int i = offset; i < end; i++) {
            // The data byte is sign-extended in the XOR, but & 0xFF keeps only its low eight bits
            // for the table index.
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        int result = ~crc;
        // 将CRC写入块末尾（大端序）
        data[end] = (byte) ((0xFF000000 & result) >> 24);
        data[end + 1] = (byte) ((0x00FF0000 & result) >> 16);
        data[end + 2] = (byte) ((0x0000FF00 & result) >> 8);
        data[end + 3] = (byte) (0x000000FF & result);
    }

    /**
     * 从另一个PaletteSprite实例引用帧矩形数据和调色板
     * 用于多个精灵共享帧数据（减少内存占用）
     *
     * @param source 源精灵（提供帧数据）
     * @param palette 要切换到的调色板索引
     */
    public final void linkTo(PaletteSprite source, int palette) {
        // compressed is true when the sprite read its own frame tables, so only sprites without
        // them take another sprite's arrays, by reference.
        if (!this.compressed) {
            this.frameRects = source.frameRects;
            this.sourceRects = source.sourceRects;
            this.setPalette(palette);
        }
    }

    /**
     * 绘制指定帧
     * 已预构建帧图像时从帧图像数组中取；否则从当前源图像裁剪
     *
     * @param graphics Graphics绘制上下文
     * @param frameIdx 帧索引
     * @param x        绘制X坐标
     * @param y        绘制Y坐标
     * @param anchor    锚点
     * @param transform 变换 (见 Game.drawRegion)
     */
    public final void drawFrame(Graphics graphics, int frameIdx, int x, int y,
                                int anchor, int transform) {
        // 获取帧的宽和高
        short frameWidth = this.frameRects[frameIdx << 1];
        short frameHeight = this.frameRects[(frameIdx << 1) + 1];
        // With sourceImage null, the prebuilt image index is frameIdx + frameCount*currentPalette.
        // Frame 3 of palette 2, with 10 frames per palette, is entry 23.
        if (this.sourceImage == null) {
            // 从预构建的帧图像数组中获取，索引 = frameIdx + frameCount * currentPalette
            Game.drawRegion(graphics, this.frameImages[frameIdx + this.frameCount * this.currentPalette],
                    0, 0, frameWidth, frameHeight, x, y, anchor, transform);
            return;
        }
        // 从当前源图像中使用sourceRects定位裁剪
        short srcX = this.sourceRects[frameIdx << 1];
        // Otherwise the frame is clipped from the sheet at its stored source position.
        short srcY = this.sourceRects[(frameIdx << 1) + 1];
        Game.drawRegion(graphics, this.sourceImage, srcX, srcY, frameWidth, frameHeight, x, y, anchor, transform);
    }

    /**
     * 预构建所有帧图像
     * 遍历所有调色板和所有帧，从源图像裁剪生成独立帧图像
     * 完成后如果deleteAllImages为true，则释放所有原始图像数据以节省内存
     *
     * @param deleteAllImages 是否在构建完成后释放原始图像数据（调色板图像、源图像）
     * @return 预构建的帧图像数组
     */
    public final Image[] buildImages(boolean deleteAllImages) {
        int frameImageIndex = 0;
        int i = 0;
        // This needs palette mode, where frameImages is allocated, and frame tables on this
        // instance. Images are stored palette by palette, matching the index that drawFrame
        // computes.
        for (i = 0; i < this.paletteCount; i++) {
            // 切换到当前调色板（切换后sourceImage指向当前调色板图像）
            this.setPalette(i);
            for (int j = 0; j < this.frameCount; j++) {
                // 获取帧在图像中的位置
                short srcX = this.sourceRects[j << 1];
                short srcY = this.sourceRects[(j << 1) + 1];
                // 获取帧的尺寸
                short frameW = this.frameRects[j << 1];
                short frameH = this.frameRects[(j << 1) + 1];
                // 从源图像裁剪生成帧图像
                this.frameImages[frameImageIndex++] = Image.createImage(
                        this.sourceImage, srcX, srcY, frameW, frameH, 0);
            }
        }
        // imagesBuilt becomes true only when the sources are freed. Otherwise setPalette keeps
        // switching sourceImage and drawFrame keeps clipping from the sheet.
        this.imagesBuilt = deleteAllImages;
        if (deleteAllImages) {
            // 释放原始图像数据以节省内存
            this.sourceRects = null;
            this.paletteIndex = null;
            this.pngData = null;
            this.paletteImages = null;
            this.sourceImage = null;
        }
        // Setting -1 stops the following setPalette(0) from returning early because the index is
        // already equal.
        this.currentPalette = -1;
        this.setPalette(0);
        return this.frameImages;
    }

    /**
     * 获取指定帧的宽度
     * @param frameIdx 帧索引
     * @return 帧宽度
     */
    public final int getFrameWidth(int frameIdx) {
        return this.frameRects[frameIdx << 1];
    }

    /**
     * 获取指定帧的高度
     * @param frameIdx 帧索引
     * @return 帧高度
     */
    public final int getFrameHeight(int frameIdx) {
        return this.frameRects[(frameIdx << 1) + 1];
    }

    /**
     * 从输入流加载PaletteSprite数据
     * 二进制格式：
     *   byte  - 标志：0=含帧矩形数据
     *   short - 帧数量
     *   [含帧矩形] short[] - 帧矩形数据（宽高对）
     *   [含帧矩形] short[] - 源图裁剪数据（坐标对）
     *   byte  - 调色板数量
     *   short - 调色板数据大小
     *   [有调色板] byte[] - 调色板颜色数据
     *   [有调色板] int - PNG数据长度
     *   [有调色板] byte[] - 完整PNG文件数据
     *   [无调色板] int - PNG数据长度
     *   [无调色板] byte[] - PNG文件数据
     *
     * @param input 二进制输入流
     * @return 加载的PaletteSprite实例
     * @throws Exception 读取失败时抛出
     */
    public static final PaletteSprite load(DataInputStream input) throws Exception {
        PaletteSprite ps = new PaletteSprite();

        // 读取标志字节：0=含帧矩形数据
        ps.compressed = (input.readByte() == 0);

        // 读取帧数量
        ps.frameCount = input.readShort();

        // 读取帧矩形和源图裁剪数据
        if (ps.compressed) {
            // Each table holds two shorts per frame, stored as consecutive pairs.
            ps.frameRects = new short[ps.frameCount << 1];
            for (int i = 0; i < ps.frameCount; i++) {
                ps.frameRects[i << 1] = input.readShort();
                ps.frameRects[(i << 1) + 1] = input.readShort();
            }
            ps.sourceRects = new short[ps.frameCount << 1];
            for (int i = 0; i < ps.frameCount; i++) {
                ps.sourceRects[i << 1] = input.readShort();
                ps.sourceRects[(i << 1) + 1] = input.readShort();
            }
        }

        // 读取调色板数量并创建图像数组
        ps.paletteCount = input.readByte();
        ps.paletteImages = new Image[ps.paletteCount];

        // 读取调色板数据大小
        ps.paletteSize = input.readShort();
        if (ps.paletteSize > 0) {
            // 有调色板模式：读取调色板颜色数据和PNG数据
            ps.paletteIndex = new byte[ps.paletteCount * ps.paletteSize];
            input.readFully(ps.paletteIndex);
            ps.pngData = new byte[input.readInt()];
            input.readFully(ps.pngData);
            ps.frameImages = new Image[ps.frameCount * ps.paletteCount];
            // -1 makes setPalette(0) build the first image right away, so sourceImage is ready
            // when load returns.
            ps.currentPalette = -1;
            ps.setPalette(0);
        } else {
            // 无调色板模式：直接读取PNG数据
            byte[] pngData = new byte[input.readInt()];
            input.readFully(pngData);
            // Without palettes the PNG is decoded once and frameImages is never allocated.
            ps.sourceImage = Image.createImage(pngData, 0, pngData.length);
        }
        return ps;
    }

    /**
     * 释放所有资源（将所有引用置空）
     */
    public final void release() {
        // Drops every array and image reference, which leaves drawFrame and setPalette with no
        // data to work from.
        frameRects = null;
        sourceRects = null;
        paletteIndex = null;
        pngData = null;
        paletteImages = null;
        frameImages = null;
        paletteIndex = null;
        pngData = null;
        sourceImage = null;
        frameImages = null;
    }
}
