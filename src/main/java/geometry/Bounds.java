/*
 * Stores the four edges and precomputes both midpoints, then answers point containment, overlap
 * and nesting with plain comparisons.
 */
package geometry;

/** An axis-aligned rectangle, edges included, with its midpoints. */
public class Bounds {
    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;
    public final double midX;
    public final double midY;

    /**
     * Arguments come as both x edges, then both y edges; Bounds(0, 10, 0, 4) gives midX 5 and midY
     * 2.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean containsPoint(Point point) {
        return contains(point.x, point.y);
    }

    /**
     * Strict, unlike contains: rectangles sharing only an edge, such as x ranges 0..10 and 10..20,
     * do not intersect.
     */
    public boolean intersects(Bounds other) {
        return other.minX < maxX && minX < other.maxX && other.minY < maxY && minY < other.maxY;
    }

    public boolean containsBounds(Bounds other) {
        return other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY;
    }
}
