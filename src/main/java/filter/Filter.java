package filter;

/** Decides whether an item passes; two filters match when they would select the same items. */
public interface Filter<T> {

    boolean apply(T item);

    boolean matchesFilter(Filter other);
}
