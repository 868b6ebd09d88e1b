package com.zaldarix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/**
 * Base of the chat service; notifications it shows are keyed by a tag.
 */
public abstract class BaseService extends Service {

    /**
     * Cancels only the notification posted under this tag with id 0.
     */
    public void clearNotification(String tag) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(tag, 0);
    }
}
