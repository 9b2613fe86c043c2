/*
 * Static list helpers that each test elements against a Filter predicate: two build new lists of
 * the matching or non-matching elements, one removes matches in place, and two return the first
 * match.
 */
package listutil;

import logging.Logger2;
import filter.Filter;

import java.util.ArrayList;
import java.util.List;

public class ListFilterer {
    public static final String TAG = "ListFilterer";

    /**
     * Returns a new list in the original order; the input list is never changed, and an empty
     * input gives an empty result.
     */
    public static <T> List<T> filter(List<T> target, Filter<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T element : target)
            if (predicate.apply(element))
                result.add(element);
        return result;
    }

    /**
     * Does the opposite of filter: keeps only the elements the predicate rejects, in a new list.
     */
    public static <T> List<T> reject(List<T> target, Filter<T> predicate) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < target.size(); i++) {
            T element = target.get(i);
            if (!predicate.apply(element))
                result.add(element);
        }
        return result;
    }

    /**
     * Changes target in place, so target must support remove. Example with [a, b, b] and a
     * predicate matching b: at i = 1 the first b is removed and i steps back, so the second b, now
     * at index 1, is checked and removed too.
     */
    public static <T> void removeMatching(List<T> target, Filter<T> predicate) {
        for (int i = 0; i < target.size(); i++) {
            T element = target.get(i);
            try {
                // Step back so the element shifted into this index is checked too
                if (predicate.apply(element))
                    target.remove(i--);
            } catch (IndexOutOfBoundsException e) {
                // A failing index is only logged, and the loop goes on with the next index.
                Logger2.debug(TAG, "remove: ", e);
            }
        }
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T findFirst(List<T> target, Filter<T> predicate) {
        for (T element : target) {
            if (predicate.apply(element))
                return element;
        }
        return null;
    }

    /**
     * Same search as findFirst, but gives defaultValue instead of null when no element matches.
     */
    public static <T> T findOrDefault(List<T> target, Filter<T> predicate, T defaultValue) {
        T result = defaultValue;
        for (T element : target) {
            if (predicate.apply(element)) {
                result = element;
                break;
            }
        }
        return result;
    }

}
