/*
 * A linked list that keeps at most maxSize elements by dropping from the head after each add or
 * addAll, so the newest elements remain.
 */
package com.zenvalin.mobile_sdk.media_client.util;

import java.util.Collection;
import java.util.LinkedList;

public class DroppingQueue<E> extends LinkedList<E>
{
  private int _maxSize;
  private static final long serialVersionUID = -5464334745409896514L;

  public DroppingQueue(int maxSize)
  {
    _maxSize = maxSize;
  }
  
  @Override
  public synchronized boolean add(E object)
  {
    super.add(object);

    // With maxSize 3 and three elements, one add removes the oldest, and a negative maxSize ends
    // in NoSuchElementException.
    while (size() > _maxSize) {
      remove();
    }

    // Returns true even when the new element was dropped at once.
    return true;
  }

  @Override
  public synchronized boolean addAll(Collection<? extends E> collection)
  {
    super.addAll(collection);

    while (size() > _maxSize) {
      remove();
    }

    return true;
  }

  @Override
  public synchronized E poll()
  {
    return super.poll();
  }

  @Override
  public synchronized E remove(int index)
  {
    return super.remove(index);
  }
}
