/*
 * Point quadtree: items report a Point through Located, are stored in leaf lists and are found
 * again by rectangle. A leaf that exceeds MAX_ITEMS splits into four children at midX and midY,
 * unless it is at MAX_DEPTH, and moves its items down. Insert, remove and query all descend by
 * comparing coordinates against those midlines. insert and remove ignore points outside the root
 * bounds.
 */
package app.spatial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import geometry.Bounds;
import geometry.Point;

public class QuadTree<T extends QuadTree.Located> {
    public interface Located {
        Point getArea();
    }
    /**
     * A leaf splits on its 51st item, since the check is size() > MAX_ITEMS after the add.
     */
    public static final int MAX_ITEMS = 50;
    /**
     * Leaves at this depth never split, so many items on one point cannot make splitting recurse
     * without end; such a leaf just keeps growing.
     */
    public static final int MAX_DEPTH = 40;
    public final Bounds bounds;
    public final int depth;
    /**
     * Null until the first insert into this node, and set back to null when the node splits, so
     * only leaves hold items.
     */
    public List<T> items;
    /**
     * Null for a leaf; otherwise exactly four children in the order noted in split.
     */
    public List<QuadTree<T>> children = null;
    /**
     * Parameters run minX, maxX, then the two y bounds, not as x/y pairs.
     */
    public QuadTree(double minX, double maxX, double minYNorth, double maxYSouth) {
        this(new Bounds(minX, maxX, minYNorth, maxYSouth));
    }
    public QuadTree(Bounds bounds) {
        this(bounds, 0);
    }
    public QuadTree(double minX, double maxX, double minYNorth, double maxYSouth, int depth) {
        this(new Bounds(minX, maxX, minYNorth, maxYSouth), depth);
    }
    public QuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }
    public void insert(T obj) {
        Point pos = obj.getArea();
        if (bounds.contains(pos.x, pos.y)) {
            insertAt(pos.x, pos.y, obj);
        }
    }
    /**
     * Does no bounds check itself: called directly with an outside point, the midline tests still
     * route it into some edge child.
     */
    public final void insertAt(double x, double y, T obj) {
        if (children != null) {
            // A point exactly on a midline goes to the high side, because the tests are strict
            // less-than. removeAt routes the same way, so it finds the point again.
            if (y < bounds.midY) {
                if (x < bounds.midX) children.get(0).insertAt(x, y, obj);
                else children.get(1).insertAt(x, y, obj);
            }
            else {
                if (x < bounds.midX) children.get(2).insertAt(x, y, obj);
                else children.get(3).insertAt(x, y, obj);
            }
            // Returns early because an inner node never keeps items of its own.
            return;
        }
        if (items == null) items = new ArrayList<>();
        items.add(obj);
        // Splits after the add, so the new item is redistributed along with the rest.
        if (items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
            split();
        }
    }
    /**
     * Drops the whole subtree. A root that had split has null items, so only a never-split root's
     * list is emptied in place.
     */
    public void clear() {
        children = null;
        if (items != null) items.clear();
    }
    /**
     * Routes by the item's current Point, so an item whose Point changed since insertion is looked
     * for in the wrong leaf and not found. In that case, or when the point is outside the bounds,
     * it returns false.
     */
    public boolean remove(T obj) {
        Point pos = obj.getArea();
        if (bounds.contains(pos.x, pos.y)) {
            return removeAt(pos.x, pos.y, obj);
        }
        return false;
    }
    /**
     * Leaves never merge after removals, so the tree keeps its split shape even when emptied.
     */
    public final boolean removeAt(double x, double y, T obj) {
        if (children != null) {
            if (y < bounds.midY) {
                if (x < bounds.midX) return children.get(0).removeAt(x, y, obj);
                else return children.get(1).removeAt(x, y, obj);
            }
            else {
                if (x < bounds.midX) return children.get(2).removeAt(x, y, obj);
                else return children.get(3).removeAt(x, y, obj);
            }
        }
        if (items == null) return false;
        // List.remove(Object) removes only the first element equal to obj.
        return items.remove(obj);
    }
    /**
     * Builds a new list in one traversal. The parameter shadows the field, so bounds here is the
     * query rectangle.
     */
    public Collection<T> query(Bounds bounds) {
        ArrayList<T> found = new ArrayList<>();
        collectInto(bounds, found);
        return found;
    }
    public final void collectInto(Bounds bounds, Collection<T> result) {
        // Prunes every subtree whose box misses the query rectangle.
        if (!this.bounds.intersects(bounds)) return;
        if (children != null) {
            for (QuadTree<T> q : children) {
                q.collectInto(bounds, result);
            }
        }
        else if (items != null) {
            // The whole leaf lies inside the query, so all its items are added without testing
            // each point.
            if (bounds.containsBounds(this.bounds)) {
                result.addAll(items);
            }
            else for (T obj : items) {
                // Partial overlap: each item's point is tested, and whether edge points count
                // depends on Bounds.containsPoint.
                if (bounds.containsPoint(obj.getArea())) result.add(obj);
            }
        }
    }
    public final void split() {
        // child order: low x/low y, high x/low y, low x/high y, high x/high y
        children = new ArrayList<>(4);
        children.add(new QuadTree<T>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree<T>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree<T>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
        children.add(new QuadTree<T>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));
        // Detaches the old list before reinserting. With children now set, insertAt routes every
        // item down instead of appending it back here.
        List<T> list = items;
        items = null;
        for (T obj : list) {
            // A child that receives more than MAX_ITEMS of these items splits in turn within this
            // loop, if its depth allows.
            insertAt(obj.getArea().x, obj.getArea().y, obj);
        }
    }
}
