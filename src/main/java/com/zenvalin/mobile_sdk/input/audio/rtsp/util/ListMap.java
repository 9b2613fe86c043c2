/*
 * Keeps a multimap from each key to a list of values, along with a running total of the values
 * across all lists. put appends to a key's list, set replaces the whole list with one value, and
 * the two remove methods take out one matching value. When a list becomes empty its key is
 * dropped, so get returns null rather than an empty list. size() only tracks changes made through
 * put, set and the remove methods. Lists reached through get, entrySet or values do not update it.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A multimap whose lists are created with room for the expected maximum list size, given at
 * construction.
 */
public class ListMap<K, V> {
    private int _expectedMaxListSize;
    /**
     * Counts values across all lists, not keys; e.g. put(a,x), put(a,y), put(b,z) gives 3 while
     * the map holds 2 keys.
     */
    private volatile int _size;
    private HashMap<K, List<V>> _map;

    public ListMap(int initialCapacity, int expectedMaxListSize) {
        _expectedMaxListSize = expectedMaxListSize;
        _map = new HashMap<>(initialCapacity);
    }

    public void clear() {
        _map.clear();
        _size = 0;
    }

    public boolean containsKey(K key) {
        return _map.containsKey(key);
    }

    public Set<java.util.Map.Entry<K, List<V>>> entrySet() {
        return _map.entrySet();
    }

    /**
     * Two instances are equal only when the expected list size, the key-to-list contents and the
     * value count all match; hashCode combines the same three fields.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ListMap<K, V> other = (ListMap) obj;
        if (_expectedMaxListSize != other._expectedMaxListSize)
            return false;
        if (_map == null) {
            if (other._map != null) {
                return false;
            }
        } else if (!_map.equals(other._map)) {
            return false;
        }
        if (_size != other._size)
            return false;
        return true;
    }

    public List<V> get(K key) {
        return _map.get(key);
    }

    public int hashCode() {
        int result = 1;
        result = (31 * result) + _expectedMaxListSize;
        result = (31 * result) + ((_map == null) ? 0 : _map.hashCode());
        return (31 * result) + _size;
    }

    public Set<K> keySet() {
        return _map.keySet();
    }

    public void put(K key, V value) {
        List<V> list = _map.get(key);
        if (list == null) {
            // A key gets its list on its first value, so every key in the map has a non-empty
            // list.
            list = new ArrayList<>(_expectedMaxListSize);
            _map.put(key, list);
        }
        list.add(value);
        _size += 1;
    }

    /**
     * List.remove(Object) drops only the first equal element, so a value stored twice under the
     * key needs two calls.
     */
    public void remove(K key, V value) {
        List<V> list = _map.get(key);
        if (list != null) {
            if (list.remove(value))
                _size -= 1;
            // The empty list is dropped along with its key, so containsKey stays false for keys
            // with no values left.
            if (list.size() == 0)
                _map.remove(key);
        }
    }

    /**
     * The size is corrected by the length of the replaced list; e.g. a key holding 3 values adds 1
     * - 3 = -2, and a new key adds 1.
     */
    public void set(K key, V value) {
        List<V> list = new ArrayList<>(_expectedMaxListSize);
        list.add(value);
        List<V> old = _map.put(key, list);
        _size += 1 - ((old == null) ? 0 : old.size());
    }

    public int size() {
        return _size;
    }

    public String toString() {
        return _map.toString();
    }

    public Collection<List<V>> values() {
        return _map.values();
    }

    /**
     * Removes at most one occurrence of the value from each key's list, scanning every entry, and
     * drops keys whose lists become empty.
     */
    public void remove(V value) {
        Iterator<Map.Entry<K, List<V>>> iterator = _map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, List<V>> entry = iterator.next();
            List<V> list = entry.getValue();
            if (list != null) {
                if (list.remove(value))
                    _size -= 1;
                if (list.size() == 0) {
                    // Remove through the iterator to avoid concurrent modification
                    iterator.remove();
                }
            }
        }
    }
}
