/*
 * Holds a tile grid sized in tiles and pixels, with up to three layers stored row by row as bytes.
 * getTile turns a pixel position into a cell, isBlocked treats collision value 1 and anything off
 * the map as solid, and paint draws ground tiles for the cells inside a 176 by 208 view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡地图: 图层0为地面图块, 图层2为碰撞 (1 不可通行); 宽高以像素计
 */
public final class TileMap {
    public int width;
    public int height;
    public int tileWidth;
    public int tileHeight;
    public int cols;
    public int rows;
    public byte[][] layers = new byte[3][];
    public Image tiles;

    public TileMap(int cols, int rows, int tileWidth, int tileHeight) {
        this.cols = cols;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        width = cols * tileWidth;
        height = rows * tileHeight;
    }

    /** 像素 (x, y) 处的图块, 地图外为 -1 */
    public final int getTile(byte layer, int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        // A layer that was never set reads as 0 everywhere inside the map.
        if (layers[layer] == null) {
            return 0;
        }
        // With 16-pixel tiles and 10 cols, pixel (35, 20) is row 1, col 2, index 12.
        return layers[layer][y / tileHeight * cols + x / tileWidth];
    }

    public final boolean isBlocked(int x, int y) {
        int tile = getTile((byte) 2, x, y);
        return tile == -1 || tile == 1;
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        int perRow = tiles.getWidth() / tileWidth;
        for (int row = cameraY / tileHeight; row < rows && row * tileHeight < cameraY + 208; row++) {
            for (int col = cameraX / tileWidth; col < cols && col * tileWidth < cameraX + 176; col++) {
                int tile = layers[0][row * cols + col];
                g.drawRegion(tiles, tile % perRow * tileWidth, tile / perRow * tileHeight, tileWidth, tileHeight, 0,
                        col * tileWidth - cameraX, row * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
