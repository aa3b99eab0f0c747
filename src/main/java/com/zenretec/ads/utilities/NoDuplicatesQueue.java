/*
 * Wraps a LinkedList as a Queue whose add and addAll skip elements already present by contains,
 * and which tells an optional listener when a mutating call leaves the size different from the
 * size recorded after the previous mutating call. Only onSizeChanged is called. Read-only methods
 * and the iterator pass straight to the list, so removals through the iterator are not noticed
 * until the next mutating call.
 */
package com.zenretec.ads.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A queue that notifies a listener whenever its size changes.
 * 
 * Elements added through add() and addAll() are skipped if they are already in the queue. 
 */
public class NoDuplicatesQueue <E> implements Queue<E> {
    
	private Queue<E> queue;
    /**
     * Size recorded after the last mutating call; starts at 0, matching the empty list.
     */
    private int lastNoticedSize;
    /**
     * Raw listener type; null means no notifications are sent.
     */
    private NoDuplicatesQueueListener listener;

    public NoDuplicatesQueue() {
        queue = new LinkedList<E>();
    }

    @Override
    public boolean add(E object) {
        // Notification comes after the change, so the listener sees the new size.
        boolean added = tryAdd(object); 
        
        notifyListenerIfSizeChanged();
        
        return added;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Duplicates inside the given collection are skipped too, since each element is checked
        // against the queue as it grows; for example, [a, a, b] into an empty queue adds a and b
        // and notifies once.
        int addedCount = 0;
        for (E object : collection) {
            boolean added = tryAdd(object);
            if (added) {
                ++addedCount;
            }
        }
        
        notifyListenerIfSizeChanged();
        
        // True if at least one element was added.
        return addedCount != 0;
    }

    @Override
    public void clear() {
        queue.clear();
        notifyListenerIfSizeChanged();
    }

    @Override
    public boolean contains(Object object) {
        return queue.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return queue.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = queue.remove(object);
        
        notifyListenerIfSizeChanged();
        
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        int removedCount = 0;
        for (Object object : collection) {
            // Removes one occurrence per entry of the given collection, unlike
            // Collection.removeAll, which removes every occurrence.
            boolean removed = queue.remove(object);
            if (removed) {
                ++removedCount;
            }
        }
        
        notifyListenerIfSizeChanged();
        
        return removedCount != 0;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean removed = queue.retainAll(collection);
        
        notifyListenerIfSizeChanged();
            
        return removed;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return queue.toArray(array);
    }

    @Override
    public boolean offer(E e) {
        // offer goes straight to the list, so unlike add it accepts an element already present.
        boolean accepted = queue.offer(e);
        
        notifyListenerIfSizeChanged();
        
        return accepted;
    }

    @Override
    public E remove() {
        // Throws NoSuchElementException on an empty queue before any notification.
        E removed = queue.remove();
        
        notifyListenerIfSizeChanged();
        
        return removed;
    }

    @Override
    public E poll() {
        // Returns null on an empty queue; the size is then unchanged, so no notification is sent.
        E object = queue.poll();
        
        notifyListenerIfSizeChanged();
        
        return object;
    }

    @Override
    public E element() {
        return queue.element();
    }

    @Override
    public E peek() {
        return queue.peek();
    }
    
    public void setListener(NoDuplicatesQueueListener listener) {
        this.listener = listener;
    }
    
    public NoDuplicatesQueueListener getListener() {
        return listener;
    }
    
    /*
     **********************************************************************************************
     * Private
     **********************************************************************************************
    */

    private boolean tryAdd(E object) {
        // contains walks the list, so each add costs time linear in the queue size.
        return !queue.contains(object)? queue.add(object) : false;
    }
    
    private void notifyListenerIfSizeChanged() {
        // Comparing with the recorded size means a call that leaves the size as it was, such as
        // clear on an empty queue, is not reported.
        boolean sizeChanged = queue.size() != lastNoticedSize;
        if (sizeChanged && listener != null) {
            listener.onSizeChanged(this);
        }
        // Recorded even with no listener, so a listener set later hears only about later changes.
        lastNoticedSize = queue.size();
    }
}
