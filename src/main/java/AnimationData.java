import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Animation set read from a binary stream by load. Parts map to indices in the shared frameTable,
 * and each animation (node) owns a run of frames in linkData, two shorts per frame.
 */
public final class AnimationData {
    private static short[] returnBufferTwo = new short[4];
    private static short[] returnBufferOne = new short[4];
    private short[] currentParts;
    private short[] defaultParts;
    /**
     * Shared by every instance. It must be set before any call to drawFrame, drawWithPose or
     * findPart, since those index it directly.
     */
    private static PaletteSprite[] frameTable;
    public short partCount;
    private short[] baseParts;
    private short[][] partAlternates;
    public short[][] altParts;
    private short packedInfoCount;
    private int[] packedInfo;
    private short cellCount;
    private byte[] cellIndexBytes;
    private byte[] cellSizes;
    private short[] cellStart;
    private short stripCount;
    private int[] stripData;
    public short nodeCount;
    private byte[] nodeIndex;
    public byte[] nodeKinds;
    public short[] nodeStart;
    private short linkCount;
    public short[] linkData;
    private short groupCountA;
    private short groupCountB;
    private short[] groupsA;
    private short[] groupsB;
    private short frameCount;
    private byte[] frameData;

    // setFrameTable
    // Paramètros: table Tabela de frames
    // Descrição: Define tabela de frames de animação globalmente
    public static final void setFrameTable(PaletteSprite[] table) {
        frameTable = table;
    }

    // getFrameTable
    // Paramètros: nenhum
    public static final PaletteSprite[] getFrameTable() {
        return frameTable;
    }

    // drawPosed
    // Paramètros: graphics gráficos, animIndex lista índice, cursor cursor da animação, x x pos, y y pos, flip flipar, pose visual override
    // Descrição: Chama drawWithPose usando o frame atual do cursor
    public final void drawPosed(Graphics graphics, int animIndex, short[] cursor, int x, int y, boolean flip, short[] pose) {
        drawWithPose(graphics, animIndex, cursor[0], x, y, flip, pose);
    }

    // drawWithPose
    // Paramètros: graphics gráficos, animIndex lista, frame frame, x x pos, y y pos, flip direção, pose visual override
    // Descrição: Aplica a pose nas partes e desenha o frame
    public final void drawWithPose(Graphics graphics, int animIndex, int frame, int x, int y, boolean flip, short[] pose) {
        // A null pose falls back to defaultParts, which load fills with zeros through
        // copyDefaultPose, so every part draws its base sprite.
        short[] partPose = pose == null ? this.defaultParts : pose;
        for (int part = 0; part < this.partCount; part++) {
            // Each pose entry packs two bytes. The high byte selects the sprite (0 means the base
            // part, n means altParts[part][n-1]) and the low byte goes to linkTo. For example,
            // 0x0203 picks altParts[part][1] with argument 3.
            int altIndex = (partPose[part] >> 8) & 0xFF;
            int linkArg = partPose[part] & 0xFF;
            // currentParts is rewritten for every part here, and findPart reads it during
            // drawFrame, so this loop must run before drawing.
            this.currentParts[part] = altIndex == 0 ? this.baseParts[part] : this.altParts[part][altIndex - 1];
            frameTable[this.currentParts[part]].linkTo(frameTable[this.baseParts[part]], linkArg);
        }
        drawFrame(graphics, animIndex, frame, x, y, flip);
    }

    // drawFrame
    // Paramètros: graphics gráficos, animIndex lista de frames, frame frame, x x pos, y y pos, flip direção
    // Descrição: Desenha animação de um frame
    public final void drawFrame(Graphics graphics, int animIndex, int frame, int x, int y, boolean flip) {
        // Frame entry layout: the first short holds the cell index in bits 0-9 and the span in
        // bits 10-14. The second short is read by hasSecondary and getValueA to getValueD.
        int link = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 0];
        int cell = (link >> 0) & 0x3FF;
        for (int strip = 0; strip < this.cellSizes[cell]; strip++) {
            int stripIndex = this.cellStart[cell] + strip;
            // Strip word layout: bits 28-30 hold the transform, bits 18-27 the packedInfo index,
            // bits 9-17 the signed X offset and bits 0-8 the signed Y offset.
            int infoIndex = (this.stripData[stripIndex] >> 18) & 0x3FF;
            int offsetX = (this.stripData[stripIndex] >>  9) & 0x1FF;
            int offsetY = (this.stripData[stripIndex] >>  0) & 0x1FF;
            int transform = (this.stripData[stripIndex] >> 28) & 0x007;
            // extensão de sinal dos offsets de 9 bits
            offsetX = ((offsetX & 0x100) == 0 ? offsetX : offsetX | 0xFFFFFE00);
            offsetY = ((offsetY & 0x100) == 0 ? offsetY : offsetY | 0xFFFFFE00);
            // The high 16 bits are a part id, matched against baseParts by findPart. The low 16
            // bits are the sprite region.
            int partId = (this.packedInfo[infoIndex] >> 16) & 0xFFFF;
            int region = this.packedInfo[infoIndex] & 0xFFFF;
            PaletteSprite sprite = findPart(partId);
            if (flip) {
                // Transforms 0 and 4 swap, as do 2 and 5. Transform 1 becomes 6 and 3 becomes 7.
                // Anything else, including 6 and 7, is kept.
                transform = (transform == 0 ? 4 : (transform == 4 ? 0 : (transform == 2 ? 5 : (transform == 5 ? 2 : (transform == 1 ? 6 : (transform == 3 ? 7 : transform))))));
                // The offset is mirrored around x and shifted by the region width, or by its
                // height for transforms 6 and 7. For example, offset 10 with width 16 becomes -26.
                offsetX = -offsetX - ((transform == 7) || (transform == 6) ? sprite.getFrameHeight(region) : sprite.getFrameWidth(region));
            }
            // 20 equals Graphics.TOP | Graphics.LEFT (16 | 4).
            sprite.drawFrame(graphics, region, x + offsetX, y + offsetY, 20, transform);
        }
    }

    // findPart
    // Paramètros: partId ID da parte
    // Descrição: Acha a modificação atual daquela parte
    private PaletteSprite findPart(int partId) {
        // partId must be one of baseParts. With no match, index reaches partCount and the
        // currentParts lookup runs past the array.
        int index = 0;
        while (index < this.partCount && this.baseParts[index] != partId) {
            index++;
        }
        return frameTable[this.currentParts[index]];
    }

    // copyDefaultPose
    // Paramètros: nenhum
    // Descrição: Retorna uma cópia da pose padrão
    public final short[] copyDefaultPose() {
        // Created lazily. load calls this once, so defaultParts starts as a zero pose with
        // partCount entries.
        if (this.defaultParts == null) {
            this.defaultParts = new short[this.partCount];
        }
        // Returns a fresh array, so callers can edit a pose without changing defaultParts.
        short[] copy = new short[this.partCount];
        System.arraycopy(this.defaultParts, 0, copy, 0, this.partCount);
        return copy;
    }

    // getGroup
    // Paramètros: groupType tipo de grupo, animIndex indice da lista, frame frame
    // Descrição: extrai da lista de ordem do frame baseado em tipo e animação
    public final short[] getGroup(byte groupType, int animIndex, int frame) {
        int link = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 0];
        int cell = (link >> 0) & 0x3FF;
        int offset = 0;
        switch (groupType) {
        case 1:
            // cellIndexBytes holds two bytes per cell: the first picks a block in groupsA, the
            // second a block in groupsB. Blocks are 4 shorts each, so byte 3 gives offset 12.
            offset = ((this.cellIndexBytes[(cell << 1) + 0]) & 0xFF) << 2;
            // The result goes into a shared static buffer that the next call of the same type
            // overwrites, so copy it to keep it. Any groupType other than 1 or 2 returns null.
            System.arraycopy(this.groupsA, offset, returnBufferOne, 0, 4);
            return returnBufferOne;

        case 2:
            offset = ((this.cellIndexBytes[(cell << 1) + 1]) & 0xFF) << 2;
            System.arraycopy(this.groupsB, offset, returnBufferTwo, 0, 4);
            return returnBufferTwo;
        }
        return null;
    }

    // hasSecondary
    // Paramètros: animIndex indice da lista, frame frame
    // Descrição: Ve se o frame atual tem dados secundarios
    public final boolean hasSecondary(int animIndex, int frame) {
        short value;
        if ((value = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 1]) != 0) {
            return true;
        }
        return false;
    }

    // getValueA
    // Paramètros: animIndex indice lista, frame frame
    public final int getValueA(int animIndex, int frame) {
        short value;
        // The second frame short packs four 4-bit values: A in bits 0-3, B in 4-7, C in 8-11 and D
        // in 12-15. For example, 0x4321 gives A=1, B=2, C=3, D=4.
        return ((value = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 1]) & 0x000F) >> 0;
    }

    // getValueB
    // Paramètros: animIndex indice lista, frame frame
    public final int getValueB(int animIndex, int frame) {
        short value;
        return ((value = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 1]) & 0x00F0) >> 4;
    }

    // getValueC
    // Paramètros: animIndex indice lista, frame frame
    public final int getValueC(int animIndex, int frame) {
        short value;
        return ((value = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 1]) & 0x0F00) >> 8;
    }

    // getValueD
    // Paramètros: animIndex indice lista, frame frame
    public final int getValueD(int animIndex, int frame) {
        short value;
        return ((value = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 1]) & 0xF000) >> 12;
    }

    // getNodeKind
    // Paramètros: animIndex indice lista
    public final int getNodeKind(int animIndex) {
        // nodeKinds also serves as the frame count of each animation, which advanceCursor and
        // getTotalDuration loop up to.
        return this.nodeKinds[animIndex];
    }

    // getSpanLength
    // Paramètros: animIndex indice lista, frame frame
    public final int getSpanLength(int animIndex, int frame) {
        int link = this.linkData[this.nodeStart[animIndex] + (frame << 1) + 0];
        // The span ranges from 0 to 31 ticks.
        int span = (link >> 10) & 0x1F;
        return span;
    }

    // advanceCursor
    // Paramètros: animIndex indice lista, cursor lista da ordem de frames
    public final void advanceCursor(short animIndex, short[] cursor) {
        // The cursor is {frame, tick within frame}. Ticks count up to the frame's span, then the
        // frame advances and wraps to 0 after the last one, so animations loop. A span of 0 still
        // lasts one tick.
        cursor[1]++;
        if (cursor[1] < ((this.linkData[this.nodeStart[animIndex] + (cursor[0] << 1) + 0] >> 10) & 0x1F)) {
            return;
        }
        cursor[1] = 0;
        cursor[0]++;
        if (cursor[0] < this.nodeKinds[animIndex]) {
            return;
        }
        cursor[0] = 0;
    }

    // load
    // Paramètros: stream leitura binaria de bytes
    public static final AnimationData load(DataInputStream stream) throws Exception {
        // The stream must hold the sections in exactly this order, each count followed by its
        // data.
        AnimationData data = new AnimationData();
        data.partCount = stream.readShort();
        data.baseParts = new short[data.partCount];
        data.currentParts = new short[data.partCount];
        data.partAlternates = new short[data.partCount][];
        data.altParts = new short[data.partCount][];
        for (int i = 0; i < data.partCount; i++) {
            data.baseParts[i] = stream.readShort();
            data.currentParts[i] = data.baseParts[i];
        }
        for (int i = 0; i < data.partCount; i++) {
            short count = stream.readShort();
            data.partAlternates[i] = new short[count];
            for (int j = 0; j < count; j++) {
                data.partAlternates[i][j] = stream.readShort();
            }
        }
        for (int i = 0; i < data.partCount; i++) {
            // Counts here are single bytes, unlike the short counts read for partAlternates.
            byte count = stream.readByte();
            data.altParts[i] = new short[count];
            for (int j = 0; j < count; j++) {
                data.altParts[i][j] = stream.readShort();
            }
        }
        data.packedInfoCount = stream.readShort();
        data.packedInfo = new int[data.packedInfoCount];
        for (int i = 0; i < data.packedInfoCount; i++) {
            data.packedInfo[i] = stream.readInt();
        }
        data.cellCount = stream.readShort();
        data.cellIndexBytes = new byte[data.cellCount << 1];
        stream.readFully(data.cellIndexBytes);
        data.cellSizes = new byte[data.cellCount];
        stream.readFully(data.cellSizes);
        // Reads cellCount + 1 shorts, so the stream must supply the extra entry. nodeStart below
        // does the same.
        data.cellStart = new short[data.cellCount + 1];
        for (int i = 0; i < data.cellStart.length; i++) {
            data.cellStart[i] = stream.readShort();
        }
        data.stripCount = stream.readShort();
        data.stripData = new int[data.stripCount];
        for (int i = 0; i < data.stripCount; i++) {
            data.stripData[i] = stream.readInt();
        }
        data.nodeCount = stream.readShort();
        data.nodeIndex = new byte[data.nodeCount];
        stream.readFully(data.nodeIndex);
        data.nodeKinds = new byte[data.nodeCount];
        stream.readFully(data.nodeKinds);
        data.nodeStart = new short[data.nodeCount + 1];
        for (int i = 0; i < data.nodeStart.length; i++) {
            data.nodeStart[i] = stream.readShort();
        }
        data.linkCount = stream.readShort();
        // Two shorts per link, matching the (frame << 1) indexing used by the readers.
        data.linkData = new short[data.linkCount << 1];
        for (int i = 0; i < data.linkData.length; i++) {
            data.linkData[i] = stream.readShort();
        }
        data.groupCountA = stream.readShort();
        data.groupCountB = stream.readShort();
        data.groupsA = new short[data.groupCountA << 2];
        data.groupsB = new short[data.groupCountB << 2];
        for (int i = 0; i < data.groupsA.length; i++) {
            data.groupsA[i] = stream.readShort();
        }
        for (int i = 0; i < data.groupsB.length; i++) {
            data.groupsB[i] = stream.readShort();
        }
        data.frameCount = stream.readShort();
        // Five bytes per record, reached through nodeIndex in getParamZero, getParamOne and
        // getParamThree.
        data.frameData = new byte[data.frameCount * 5];
        stream.readFully(data.frameData);
        // Creates the zero-filled defaultParts used when drawWithPose gets a null pose.
        data.copyDefaultPose();
        return data;
    }

    // markUsed
    // Paramètros: usedBits vetor de bits de 64bit
    public final void markUsed(long[] usedBits) {
        for (int part = 0; part < this.baseParts.length; part++) {
            // Sets one bit per frameTable index used by baseParts and altParts, but not by
            // partAlternates. For example, index 70 sets bit 6 of usedBits[1]. usedBits needs at
            // least highest index / 64 + 1 entries.
            usedBits[this.baseParts[part] / 64] |= 1L << (this.baseParts[part] % 64);
            for (int alt = 0; alt < this.altParts[part].length; alt++) {
                usedBits[this.altParts[part][alt] / 64] |= 1L << (this.altParts[part][alt] % 64);
            }
        }
    }

    // releaseData
    // Paramètros: nenhum
    // Descrição: libera os dados da animação
    public final void releaseData() {
        // After this call, drawing and the frame and node queries fail on null arrays. Only the
        // part tables, cellStart and nodeStart remain, so markUsed still works.
        this.packedInfo = null;
        this.cellIndexBytes = null;
        this.cellSizes = null;
        this.stripData = null;
        this.nodeIndex = null;
        this.nodeKinds = null;
        this.linkData = null;
        this.groupsA = null;
        this.groupsB = null;
        this.frameData = null;
    }

    // getParamZero
    // Paramètros: animIndex indice nó
    public final int getParamZero(int animIndex) {
        return this.frameData[this.nodeIndex[animIndex] * 5 + 0];
    }

    // getParamOne
    // Paramètros: animIndex indice nó
    public final int getParamOne(int animIndex) {
        return this.frameData[this.nodeIndex[animIndex] * 5 + 1];
    }

    // getParamThree
    // Paramètros: animIndex indice nó
    public final int getParamThree(int animIndex) {
        return this.frameData[this.nodeIndex[animIndex] * 5 + 3];
    }

    // getTotalDuration
    // Paramètros: animIndex indice nó
    public final int getTotalDuration(int animIndex) {
        int total = 0;
        // Sum of all frame spans. It equals the ticks of one advanceCursor loop only when no span
        // is 0.
        for (int frame = 0; frame < this.nodeKinds[animIndex]; frame++) {
            int span = (this.linkData[this.nodeStart[animIndex] + (frame << 1) + 0] >> 10) & 0x1F;
            total += span;
        }
        return total;
    }

    // getIndexOffset
    // Paramètros: animIndex indice nó, cursor lista frames
    public final int getIndexOffset(int animIndex, short[] cursor) {
        int total = 0;
        // Ticks from the start of the animation to the cursor. For example, cursor {2, 1} with
        // spans 3 and 4 gives 3 + 4 + 1 = 8.
        for (int frame = 0; frame < cursor[0]; frame++) {
            int span = (this.linkData[this.nodeStart[animIndex] + (frame << 1) + 0] >> 10) & 0x1F;
            total += span;
        }
        return total + cursor[1];
    }
}
