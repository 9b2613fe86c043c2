/*
 * Area list with an int limit and a negated flag. Equality and hashing use the list and negated
 * but not limit, so sets that differ only in limit are equal.
 */
package app.geo;

import java.util.ArrayList;
import java.util.List;

public final class AreaSet {
    public final List<Area> areas;
    public final int limit;
    public final boolean negated;
    public AreaSet(List<Area> areas, int limit, boolean negated) {
        // Copies the caller's list, so later changes to that list do not reach this set; a null
        // argument throws here. The public field and getAreas hand out the copy itself.
        this.areas = new ArrayList<>(areas);
        this.limit = limit;
        this.negated = negated;
    }
    public List<Area> getAreas() {
        return areas;
    }
    public int getLimit() {
        return limit;
    }
    public boolean matchesAreas(List<Area> list) {
        // List.equals compares element by element in order, so the same areas in another order do
        // not match.
        return areas.equals(list);
    }
    public boolean isNegated() {
        return negated;
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AreaSet)) return false;
        AreaSet set = (AreaSet) obj;
        return areas.equals(set.getAreas()) && negated == set.negated;
    }
    @Override
    public int hashCode() {
        return areas.hashCode() ^ Boolean.valueOf(negated).hashCode();
    }
    @Override
    public String toString() {
        return "{ " + areas + " }";
    }
}
