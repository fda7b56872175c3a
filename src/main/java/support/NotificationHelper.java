/*
 * Wraps the system NotificationManager, obtained once at construction, and reports whether the
 * user allows this app's notifications at all.
 */
package support;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the app may post notifications.
 */
public final class NotificationHelper {

    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public final boolean areEnabled() {
        // Reflects the app-wide switch in system settings, not individual channels.
        return manager.areNotificationsEnabled();
    }
}
