package com.zenretec.ads.utilities;

import java.util.Queue;

/**
 * A queue delegate interface that notifies client that something has changed in NoDuplicatesQueue
 */
public interface NoDuplicatesQueueListener <T>{
	
	/**
	 * Size of a given queue was changed
	 * @param queue
	 */
	void onSizeChanged(Queue<T> queue);
	
	/**
	 * Item was added to queue
	 * @param queue
	 * @param item
	 */
	void onItemAdded(Queue<T> queue, T item);
	
	/**
	 * Item was removed from queue
	 * @param queue
	 * @param item
	 */
    void onItemRemoved(Queue<T> queue, T item);
}
