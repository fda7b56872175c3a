/*
 * Looks up a notification channel by id through the system NotificationManager; needs Android 8 or
 * later.
 */
package support;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {

    /** The channel with that id, null when there is none. */
    public static NotificationChannel getChannel(NotificationManager manager, String id) {
        return manager.getNotificationChannel(id);
    }
}
