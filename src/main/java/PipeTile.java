/*
 * Draws one grid cell of a pipe board by copying a 30-pixel frame out of a horizontal image strip.
 * drawTile picks the strip and frame from the tile type and from whether the cell lies on the
 * border ring: row -1 or rows - 2, column -1 or cols - 2. There /line2.png supplies the border
 * frames and /line.png the inner ones. drawSprite then clips to the cell and offsets the strip so
 * only that frame shows. col and row are grid indices, turned into pixels only at draw time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PipeTile {
    public int tileWidth = 30;
    public int tileHeight = 30;
    /**
     * cols and rows only fix the border indices tested in drawTile: with 9 and 8, the last column
     * is 7 and the last row is 6.
     */
    public int cols = 9;
    public int rows = 8;
    public int col; // cột
    public int row; // hàng
    public int type; // kiểu của ống nước trong ô

    // tạo 1 ống dẫn
    public PipeTile(int x, int y, int type) {
        // These are grid indices, not pixels: drawTile multiplies them by the tile size, so a cell
        // at column -1 lands one tile left of the grid origin.
        this.col = x;
        this.row = y;
        this.type = type;
    }

    // vẽ ống dẫn, (x,y) là gốc của lưới trên màn hình
    public void drawTile(Graphics graphics, int x, int y) {
        // Each case draws at x + tileWidth * col, y + tileHeight * row; for origin (10, 20),
        // column 2 and row 3 give (70, 110). The source x is tileWidth times the frame number, so
        // frame 6 starts at pixel 180 of the strip. A type outside 1 to 6 matches no case and
        // draws nothing.
        switch (type) {
            case 1: {
                // Type 1 has border frames only for the top and bottom rows; on a left or right
                // border column it falls through to inner frame 1 of /line.png.
                if (row == -1) { // hàng đầu tiên
                    // For a top-row type 1 cell the source x is 30, so strip columns 30 to 59 of
                    // /line2.png show.
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 1,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                // hàng cuối
                else if (row == rows - 2) {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 6,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else // mấy hàng giữa
                {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 1,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                // Without this break, control would fall into case 2 and draw a second frame over
                // the same cell.
                break;
            }
            // Type 2 only tests columns: column -1 takes frame 7 and column 7 takes frame 5 of
            // /line2.png, while a top or bottom row cell uses inner frame 5.
            case 2: {
                // cột đầu tiên
                if (col == -1) {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 7,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                // cột cuối
                else if (col == cols - 2) {
                    // The last column is cols - 2, so changing cols moves the right border; frame
                    // 5 here comes from /line2.png, while the inner frame 5 comes from /line.png.
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 5,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else // mấy cột giữa
                {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 5,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                break;
            }

            // The column test comes first, so the corner cell at column 7, row 6 takes frame 11,
            // not frame 4; each two-test case below resolves its corner by whichever test comes
            // first.
            case 3: {
                if (col == cols - 2) { // cột cuối
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 11,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else if (row == rows - 2) { // hàng cuối
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 4,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else // vẽ bình thường
                {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 3,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                break;
            }
            // The corner at column -1, row 6 takes frame 10, because the column is tested before
            // the row.
            case 4: {
                if (col == -1) { // cột đầu tiên
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 10,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else if (row == rows - 2) { // row cuối
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 3,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else  // vẽ bình thường
                {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 4,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                break;
            }
            // Column 7 wins at the corner cell column 7, row -1, giving frame 9; a top-row cell
            // elsewhere takes frame 2, the same number as the inner frame but from /line2.png.
            case 5: {
                if (col == cols - 2) { // cột cuối
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 9,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else if (row == -1) {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 2,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 2,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                break;
            }
            // The top-left corner, column -1 and row -1, takes frame 8; other top-row cells take
            // frame 0 of /line2.png, which at tileWidth * 0 starts at the strip's left edge.
            case 6: {
                if (col == -1) {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 8,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else if (row == -1) {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line2.png"),
                            tileWidth * 0,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                } else {
                    drawSprite(graphics,
                            PairGameCanvas.loadImage("/line.png"),
                            tileWidth * 0,
                            0,
                            tileWidth,
                            tileHeight,
                            0,
                            x + tileWidth * col,
                            y + tileHeight * row,
                            0);
                }
                break;
            }

        }
    }

    // vẽ một ô w x h tại (anchorX, anchorY), lấy từ vị trí (wSrc, hSrc) trong ảnh
    public void drawSprite(Graphics graphics, Image image, int wSrc, int hSrc,
                    int w, int h, int frameIndex, int anchorX, int anchorY, int anchor) {

        // Clipping to the w x h cell and shifting the image left by wSrc shows only that frame.
        // For example, wSrc 90 at anchorX 70 draws the strip from x -20, so strip column 90 falls
        // at 70. hSrc is subtracted from anchorY the same way.
        graphics.setClip(anchorX, anchorY, w, h);
        // TOP | LEFT makes the computed point the strip's top-left corner, which the offset
        // arithmetic above relies on.
        graphics.drawImage(image,
                anchorX - wSrc,
                anchorY - hSrc,
                Graphics.TOP | Graphics.LEFT);
        // Resets the clip to a fixed 176 by 208 area from the origin, so drawing after this call
        // is no longer held to the cell.
        graphics.setClip(0, 0, 176, 208);

    }
}
