/*
 * Fixed width-by-height grid of ints kept in one flat array of width*height cells, all zero at
 * start.
 */
package animation;

public final class IntGrid {
    public int[] cells;
    public int width;
    public int height;

    public IntGrid(int width, int height) {
        this.width = width;
        this.height = height;
        cells = new int[width * height];
    }
}
