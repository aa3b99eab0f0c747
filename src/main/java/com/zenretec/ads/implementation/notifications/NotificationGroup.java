/*
 * Keeps the listeners for one notification name through weak references, so a listener no longer
 * strongly referenced elsewhere can be collected and its entry is then dropped during the next
 * post. All public methods synchronize on the group, and find matches listeners by identity, so
 * one listener object is held at most once.
 */
package com.zenretec.ads.implementation.notifications;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class NotificationGroup {

	private List<WeakReference<NotificationListener>> listeners;
	
	public NotificationGroup() {
		listeners = new ArrayList<WeakReference<NotificationListener>>();
	}
	
    public synchronized void postNotification(String name, Object data) {
    	// Uses the list iterator so cleared references can be removed while looping; listeners are
    	// called in the order they were added, while the group lock is held.
    	for (ListIterator<WeakReference<NotificationListener>> iter = listeners.listIterator(); iter.hasNext(); ) {
    		WeakReference<NotificationListener> reference = iter.next();
    		NotificationListener listener = reference.get();
    		if (listener != null) {
    			listener.notificationReceived(name, data);
    		} 
    		else {
    			iter.remove();
    		}	
    	}		
    }
    
    public synchronized void addListener(NotificationListener listener) {
    	if (listener == null) {
    		throw new IllegalArgumentException("Notification listener is null");
    	}
    	// Adding an already registered listener does nothing, so registration can safely be
    	// repeated.
    	WeakReference<NotificationListener> existingReference = find(listener);
		if (existingReference == null) {
			listeners.add(new WeakReference<NotificationListener>(listener));
		}
    }
    
    public synchronized void removeListener(NotificationListener listener) {
    	WeakReference<NotificationListener> instance = find(listener);
    	if (instance != null) {
    		listeners.remove(instance);
    	}
    }
    
    private WeakReference<NotificationListener> find(NotificationListener listener) {
    	if (listener == null) {
    		throw new IllegalArgumentException("Notification listener is null");
    	}
    	for (Iterator<WeakReference<NotificationListener>> iterator = listeners.iterator(); iterator.hasNext();) {
    		WeakReference<NotificationListener> reference = iterator.next();
			// Compares by identity, not equals; a cleared reference never matches, because
			// listener is known to be non-null here.
			if (reference.get() == listener) {
				return reference;
			}
		}
    	return null;
    }
}
