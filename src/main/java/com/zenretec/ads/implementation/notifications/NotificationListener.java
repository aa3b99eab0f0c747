package com.zenretec.ads.implementation.notifications;

/**
 * Callback run for each post, receiving the notification name and its data, which may be null.
 */
public interface NotificationListener {

    public void notificationReceived(String notificationName, Object data);

}
