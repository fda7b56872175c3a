/*
 * A smoke test that resolves the launcher activity through the package manager, starts it and
 * prints its visible texts. It then taps the first three menu items and builds each started screen
 * from the intent MainActivity sent, checking that the screen does not finish while starting.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import common.Utils;

/** Starts the app from its launcher intent and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsHomeScreenAndEveryScreenOpens() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's launcher activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The first match must be MainActivity.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        launcher.setClassName(context, found.get(0).activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity home = controller.get();
        List<String> texts = new ArrayList<>();
        for (TextView view : Utils.findTextViews(home.rootLayout)) {
            // Only visible, non-empty text views are kept, so the printed list is what a user
            // sees.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        System.out.println("Home screen: " + texts);
        assertTrue(texts.contains(home.getString(R.string.menu_start_test)));

        Class<?>[] screens = {TestSettings.class, History.class, AppSettings.class};
        for (int i = 0; i < 3; i++) {
            home.menuItems[i].performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Unchecked cast, since each screen class extends Activity; building from the started
            // intent passes along the extras MainActivity added.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            // A menu click disables the menu until the next resume, so the controller resumes
            // before the next item is tapped.
            controller.resume();
        }
    }
}
