package com.zenretec.ads.implementation.notifications;

import java.util.HashMap;

/**
 * NotificationCenter is a simple class that allows broadcast messages betwen different threads. 
 * The broadcaster doesn't know about the listeners. 
 */
public class NotificationCenter {

    private static final Object    mutex = new Object();
    
    private static NotificationCenter defaultCenter;
    
    private HashMap<String, NotificationGroup> notificationGroups;

    /**
     * Returns a singleton object
     */
    public static NotificationCenter getDefaultCenter() {
        synchronized (mutex) {
        	if (defaultCenter == null) {
        		defaultCenter = new NotificationCenter();
        	}
        	return defaultCenter;
        }
    }
    
    public NotificationCenter() {  
    	notificationGroups = new HashMap<String, NotificationGroup>();
    }

    /**
     * Groups are created on demand per notification name and never removed, even after their last
     * listener goes away.
     */
    public synchronized void addListener(String notification, NotificationListener listener) {
    	NotificationGroup group = notificationGroups.get(notification);
    	if (group == null) {
    		group = new NotificationGroup();
    		notificationGroups.put(notification, group);
    	}
    	group.addListener(listener);
    }
    
    public synchronized void removeListener(String notification, NotificationListener listener) {
    	NotificationGroup group = notificationGroups.get(notification);
    	if (group != null) {
    		group.removeListener(listener);
    	}	
    }  
    
    /**
     * Post a new notification (without data).
     * @param notification name of a notification
     */
    public synchronized void postNotification(String notification) {
    	postNotification(notification, null);
    }
    
    /**
     * Post a new notification (with data).
     * @param notification name of a notification
     * @param data some data to send to listeners
     */
    public synchronized void postNotification(String notification, Object data) {
    	NotificationGroup group = notificationGroups.get(notification);
    	if (group != null) {
    		group.postNotification(notification, data);
    	}
    }
}
