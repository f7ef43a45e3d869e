/**
 * Holds a mutable pair of integer x and y values set at construction.
 */
public class Point {
    public int x;
    public int y;
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
