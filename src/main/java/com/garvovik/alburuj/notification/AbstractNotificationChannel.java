/*
 * Registers an Android notification channel from two string resource ids and an id that a subclass
 * supplies. Callers pass a Context to setup. On API 26 and later it builds a default-importance
 * channel and hands it to the system NotificationManager. On earlier versions it does nothing.
 */
package com.garvovik.alburuj.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public abstract class AbstractNotificationChannel {

    /**
     * Both ids are boxed. context.getString takes an int, so a null id makes setup throw
     * NullPointerException on unboxing.
     */
    private Integer nameStringId;
    private Integer descriptionStringId;

    public AbstractNotificationChannel(Integer nameStringId, Integer descriptionStringId) {
        this.nameStringId = nameStringId;
        this.descriptionStringId = descriptionStringId;
    }

    public void setup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            CharSequence name = context.getString(nameStringId);
            String description = context.getString(descriptionStringId);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel is keyed by getChannelId, so calling setup again with the same id reuses
            // that channel rather than adding a second one.
            NotificationChannel channel = new NotificationChannel(getChannelId(), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Read on every setup call, so it should return the same id each time.
     */
    public abstract String getChannelId();
}
