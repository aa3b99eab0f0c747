package com.zenretec.ads.utilities;

import java.util.Queue;

/**
 * No-op versions of all three callbacks, so subclasses override only the ones they need.
 */
public class NoDuplicatesQueueAdapter<T> implements NoDuplicatesQueueListener<T> {

	@Override
	public void onSizeChanged(Queue<T> queue) {
	}

	@Override
	public void onItemAdded(Queue<T> queue, T item) {
	}

	@Override
	public void onItemRemoved(Queue<T> queue, T item) {
	}

}
