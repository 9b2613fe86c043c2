/*
 * Range between two Bound ends, with a Level filter and an inclusive flag, all held in final
 * fields. equals and hashCode use start, end and filter but not inclusive, so two areas that
 * differ only in inclusive compare equal and hash alike.
 */
package app.geo;

import range.Bound;
import range.Level;

public final class Area {
    public final Bound start, end;
    public final boolean inclusive;
    public final Level filter;
    public Area(Bound start, Bound end, Level filter, boolean inclusive) {
        this.start = start;
        this.end = end;
        this.filter = filter;
        this.inclusive = inclusive;
    }
    /**
     * Two nulls are equal, and a null a is unequal to a non-null b. Otherwise the call defers to
     * a.equals(b), so a non-null a against a null b depends on a's own equals.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) return b == null;
        else return a.equals(b);
    }
    public static int hashNullSafe(Object a) {
        if (a == null) return 0;
        else return a.hashCode();
    }
    public Level getFilter() {
        return filter;
    }
    public Bound getStart() {
        return start;
    }
    public Bound getEnd() {
        return end;
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Area)) return false;
        Area arr = (Area) obj;
        return equalsNullSafe(start, arr.start) && equalsNullSafe(end, arr.end) && equalsNullSafe(filter, arr.filter);
    }
    public boolean isInclusive() {
        return inclusive;
    }
    /**
     * Open means there is no end bound; a null start does not count.
     */
    public boolean isOpen() {
        return end == null;
    }
    @Override
    public int hashCode() {
        // XOR of the three hashes, with null counting as 0. XOR ignores order, so swapping start
        // and end gives the same hash.
        return hashNullSafe(start) ^ hashNullSafe(end) ^ hashNullSafe(filter);
    }
    @Override
    public String toString() {
        // A null filter prints as "null"; otherwise filter.value() is printed, and start and end
        // use string concatenation, which also prints null as "null".
        return "[ " + start + " , " + end + " : " + ((filter == null) ? "null" : filter.value()) + " ]";
    }
}
