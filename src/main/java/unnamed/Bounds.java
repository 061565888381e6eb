/*
 * Holds x1, y1, x2 and y2 as public mutable ints; the constructor leaves c at zero.
 */
package unnamed;

public final class Bounds
{
    public int x1;
    public int x2;
    public int y1;
    public int y2;
    public int c;

    public Bounds(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
