package com.zenvalin.mobile_sdk.media_client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map which holds a {@link List} of values per key.
 */
public class ListMap<K, V>
{
  /** Expected average maximum list size. */
  private int _expectedMaxListSize;
  
  /** Map which holds values. */
  private HashMap<K, List<V>> _map;
  
  /** Number of objects in this map. */
  private volatile int _size;
  
  /**
   * Create new list map with given capacity.
   *
   * @param capacity     Starting capacity of the map. (Same as {@link HashMap#HashMap(int)}).
   * @param maxListSize  Maximum expected average list size.
   */
  public ListMap(int capacity, int maxListSize)
  {
    _expectedMaxListSize = maxListSize;
    _map = new HashMap<K, List<V>>(capacity);
  }
  
  /**
   * Clear data.
   */
  public void clear()
  {
    _map.clear();
    _size = 0;
  }

  /** @see HashMap#containsKey(Object) */
  public boolean containsKey(K key)
  {
    return _map.containsKey(key);
  }

  /** @see HashMap#entrySet() */
  public Set<Map.Entry<K, List<V>>> entrySet()
  {
    return _map.entrySet();
  }

  /** @see Object#equals(Object) */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ListMap<?, ?> other = (ListMap<?, ?>)obj;
    if (_expectedMaxListSize != other._expectedMaxListSize) {
      return false;
    }
    if (_map == null) {
      if (other._map != null) {
        return false;
      }
    }
    else if (!_map.equals(other._map)) {
      return false;
    }
    if (_size != other._size) {
      return false;
    }
    return true;
  }

  /** Get the list of values stored with given key. */
  public List<V> get(K key)
  {
    return _map.get(key);
  }
  
  /** @see Object#hashCode() */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + _expectedMaxListSize;
    result = prime * result + ((_map == null) ? 0 : _map.hashCode());
    result = prime * result + _size;
    return result;
  }
  
  /** @see Map#keySet() */
  public Set<K> keySet()
  {
    return _map.keySet();
  }

  /** Stores given value with given key in map (included at end of it's list). */
  public void put(K key, V value)
  {
    List<V> list = _map.get(key);
    if (list == null) {
      list = new ArrayList<V>(_expectedMaxListSize);
      _map.put(key, list);
    }
    list.add(value);
    _size++;
  }
  
  /** Removes given value from list with given key in map. */
  public void remove(K key, V value)
  {
    List<V> list = _map.get(key);
    if (list != null) {
      if (list.remove(value)) {
        _size--;
      }
      if (list.size() == 0) {
        _map.remove(key);
      }
    }
  }

  public void remove(V value)
  {
    Iterator<Map.Entry<K, List<V>>> iterator = _map.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<K, List<V>> entry = iterator.next();
      List<V> list = entry.getValue();
      if (list != null) {
        if (list.remove(value)) {
          _size--;
        }
        if (list.size() == 0) {
          iterator.remove();
        }
      }
    }
  }

  /** Replaces the list for given key with a list holding only given value. */
  public void set(K key, V value)
  {
    List<V> list = new ArrayList<V>(_expectedMaxListSize);
    list.add(value);
    List<V> old = _map.put(key, list);
    _size += 1 - (old == null ? 0 : old.size());
  }
  
  /** Current size of this map. */
  public int size()
  {
    return _size;
  }
  
  @Override
  public String toString()
  {
    return _map.toString();
  }

  /** @see HashMap#values() */
  public Collection<List<V>> values()
  {
    return _map.values();
  }
}
