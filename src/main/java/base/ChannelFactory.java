/*
 * Builds notification channels with default importance from an id and a user-visible name.
 */
package base;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelFactory {

    /** A notification channel of default importance. */
    public static NotificationChannel create(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
