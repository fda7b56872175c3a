/*
 * Runs the app's main menu screen. On creation it clears notifications and, when the boot flag
 * allows it, broadcasts a reset to NotifyingReceiver and enables BootReceiver. It records the open
 * time and a running average of the minute of day the app is opened, creates the notification
 * channel and wires five menu views to click listeners before painting them for day or night. On
 * the first run it moves three-character result files into the tests folder and starts a migration
 * thread. onResume re-enables the menu and requests a consent update once, and onDestroy
 * interrupts the migration thread.
 */
package com.valviRel.calculate;

import ads.ConsentListener;

import androidx.appcompat.app.AppCompatActivity;
import base.ChannelFactory;

import callback.Callback;

import consent.ConsentRegistry;
import consent.ConsentState;
import consent.UpdateTask;

import result.ResultCallback;

import tasks.PostTask;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import tasks.MigrationTask;
import androidx.activity.result.contract.ActivityResultContracts;
import app.calculate.ui.BackPressCallback;

import androidx.core.content.ContextCompat;
import consent.ConsentParams;
import app.calculate.ui.BlankItemClickListener;
import com.valviRel.calculate.receiver.BootReceiver;
import com.valviRel.calculate.receiver.NotifyingReceiver;

import java.util.Calendar;

import app.calculate.ui.LayoutHeightListener;
import app.calculate.ui.MainMenuClickListener;

import util.AnimationHelper;

import common.Utils;

public class MainActivity extends AppCompatActivity {

	public SharedPreferences prefs;

	public Toast toast;

	public static final int defaultPage = 0;

	/**
	 * Slots 0 to 3 are the clickable menu entries, in the same order as the menuIntents array
	 * built in onCreate. Slot 4 is the blank item, which gets its own listener. onCreate fills
	 * these slots before calling applyTheme, and applyTheme walks all five, so calling it earlier
	 * would hit null entries.
	 */
	public final ViewGroup[] menuItems = new ViewGroup[5];

	public ConstraintLayout rootLayout;

	public Thread migrationThread;

	/**
	 * Set to true just before the migration thread starts. It is volatile so that reads from other
	 * threads see the latest value.
	 */
	public volatile boolean migrating = false;

	/**
	 * Picks background, border and text colours and a selector drawable by night mode. It applies
	 * the drawable to all five menu items, then tints every TextView and ImageView found under
	 * rootLayout with the text colour.
	 */
	public final void applyTheme(SharedPreferences sharedPreferences) {

		final int backgroundColor;

		final int backgroundOtherColor;

		final int textColor;

		final int imageId;

		if (AnimationHelper.isNightMode(this, sharedPreferences)) {
			backgroundColor = R.color.dark_back_day;
			backgroundOtherColor = R.color.dark_back_other_day;
			textColor = R.color.main_text_color_day;
			imageId = R.drawable.main_item_selector_night;
		} else {
			backgroundColor = R.color.light_back_day;
			backgroundOtherColor = R.color.light_back_other_day;
			textColor = R.color.main_text_color_night;
			imageId = R.drawable.main_item_selector_day;
		}

		findViewById(R.id.main_layout_background).setBackgroundColor(AnimationHelper.getColor(this, backgroundColor));
		findViewById(R.id.main_border).setBackgroundColor(AnimationHelper.getColor(this, backgroundOtherColor));
		final int ct = AnimationHelper.getColor(this, textColor);

		for (ViewGroup cv : menuItems) {
			cv.setBackgroundResource(imageId);
		}

		for (TextView tv : Utils.findTextViews(rootLayout)) {
			tv.setTextColor(ct);
		}

		for (ImageView iv : Utils.findImageViews(rootLayout)) {
			iv.setColorFilter(ct, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Cancels any toast still showing so that rapid calls replace each other instead of queueing.
	 */
	public final void showToast(final String text, int length) {

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(getApplicationContext(), text, length);

		toast.show();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getOnBackPressedDispatcher().addCallback(this, backCallback);

		final String appPrefName = getString(R.string.app_preference_key);

		prefs = getSharedPreferences(appPrefName, MODE_PRIVATE);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancelAll();

		final long nowDate = System.currentTimeMillis();

		final String onBootKey = getString(R.string.CAFKeyB);

		// The flag defaults to true when absent, so a fresh install takes this branch.
		if (prefs.getBoolean(onBootKey, true)) {

			int newPeriod = prefs.getInt(getString(R.string.NSPeriodKey), 7);

			int maxPeriod = 7;

			// Values outside 1 to 7 fall back to 7. For example, 0 or 9 become 7, and 3 stays 3.
			newPeriod = (1 <= newPeriod && newPeriod <= maxPeriod) ? newPeriod : maxPeriod;

			Intent newPeriodIntent = new Intent(this, NotifyingReceiver.class);

			newPeriodIntent.putExtra("isFirst", true);

			newPeriodIntent.putExtra("newPeriod", newPeriod);

			newPeriodIntent.putExtra("lastUpdate", nowDate);

			newPeriodIntent.putExtra("isReset", true);

			sendBroadcast(newPeriodIntent);

			ComponentName name = new ComponentName(this, BootReceiver.class);
			PackageManager pm = getPackageManager();
			pm.setComponentEnabledSetting(name,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP); // 재부팅 리스너 가동
		}

		prefs.edit().putLong(getString(R.string.lastOpenKey), nowDate).apply();

		// Running average of the minute of the day at which the app is opened
		long visitCount = prefs.getLong(getString(R.string.regiNumE), 0);

		// Any long is at most Long.MAX_VALUE, so only a negative stored count is reset to 0.
		visitCount = 0 <= visitCount && visitCount <= Long.MAX_VALUE ? visitCount : 0;

		Calendar cal = Calendar.getInstance();

		// Gives a value from 0 to 1439. For example, 14:30 gives 14*60+30 = 870.
		final int minutesOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

		int averageTime = prefs.getInt(getString(R.string.regiTimeE), 0);

		if (averageTime < 0 || averageTime > 1440) {
			averageTime = 0;
		}

		// The arithmetic is done in long, so count*average cannot overflow int. Example: with
		// count 3, average 600 and now 870, (1800+870)/4 = 667, because integer division drops the
		// .5.
		int newAverage = (int) ((visitCount * averageTime + minutesOfDay) / (visitCount + 1));

		visitCount++;

		final SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(getString(R.string.regiNumE), visitCount);

		editor.putInt(getString(R.string.regiTimeE), newAverage);

		editor.apply();

		Window window = getWindow();

		window.setNavigationBarColor(Color.BLACK);

		// Notification channels exist only from API 26, so older devices skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = ChannelFactory.create(getString(R.string.channelKey), getString(R.string.channelName));

			NotificationManager manager = ContextCompat.getSystemService(this, NotificationManager.class);

			manager.createNotificationChannel(channel);
		}

		// Index i here is launched by the listener on menuItems[i], so this order must match the
		// first four ids in fitParentGroup.
		final Intent[] menuIntents = new Intent[]{
				new Intent(this, TestSettings.class),
				new Intent(this, History.class),
				new Intent(this, AppSettings.class),
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"))
		};

		final int[] fitParentGroup = new int[]{
				R.id.test_background_button,
				R.id.record_history_button,
				R.id.app_settings_button,
				R.id.other_apps_button,
				R.id.app_blank};

		rootLayout = findViewById(R.id.main_layout_background);

		for (int i = 0; i < 5; i++) {
			menuItems[i] = findViewById(fitParentGroup[i]);
		}

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// Taking the larger dimension gives the long side in either orientation. The limit is 80%
		// of it; for example, 2400 px gives 1920.
		final int screenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

		final int maxViewHeight = screenHeight * 4 / 5;

		final ScrollView scrollerView = findViewById(R.id.option_scroll_view);

		final LinearLayout menuContainer = findViewById(R.id.option_title_unill_view);

		// post runs PostTask after the scroll view's pending layout pass, not right away.
		scrollerView.post(new PostTask(menuContainer, 3, scrollerView));

		scrollerView.addOnLayoutChangeListener(new LayoutHeightListener(maxViewHeight, menuContainer));

		applyTheme(prefs);

		for (int i = 0; i < 4; i++) {

			menuItems[i].setOnClickListener(new MainMenuClickListener(this, i, menuIntents));
		}

		menuItems[4].setOnClickListener(new BlankItemClickListener(this, 4));

		final java.io.File accuracyData = new java.io.File(getFilesDir(), "accuracyData");

		// One-time move of old result files into the tests folder, processed in the background
		if (!prefs.getBoolean(getString(R.string.oldInitKey), false)) {

			final java.io.File testsFolder = new java.io.File(getFilesDir(), getString(R.string.testsFolderName));

			final java.io.File historyFolder = new java.io.File(getFilesDir(), getString(R.string.historyFolderName));

			if (accuracyData.exists()) {
				accuracyData.delete();
			}

			if (!testsFolder.exists()) {

				testsFolder.mkdir();

			}

			if (!historyFolder.exists()) {

				historyFolder.mkdir();

			}

			// Continues only if both folders exist after the mkdir attempts. If either is missing,
			// oldInitKey stays false and this block runs again on the next launch.
			if (testsFolder.exists() && historyFolder.exists()) {

				java.io.File[] oldDirectoryFile;

				oldDirectoryFile = getFilesDir().listFiles();

				if (oldDirectoryFile != null) {

					for (java.io.File path : oldDirectoryFile) {

						if (!path.isDirectory()) {

							final String directoryName = path.getName();

							// Only plain files whose name is exactly three characters are moved
							// into the tests folder. Directories and other files stay where they
							// are.
							if (directoryName.length() == 3) {

								path.renameTo(new java.io.File(testsFolder, directoryName));

							}

						}

					}
				}

				// This listing also holds files moved into the tests folder on an earlier launch,
				// not only the ones just moved.
				java.io.File[] backupDirectory = testsFolder.listFiles();

				// An empty or unreadable folder marks the migration done at once. The thread path
				// does not set oldInitKey here.
				if (backupDirectory != null && backupDirectory.length != 0) {

					showToast(getString(R.string.databaseInit), 1);

					migrating = true;

					migrationThread = new Thread(new MigrationTask(this, backupDirectory, historyFolder, 1));

					migrationThread.start();

				} else {

					prefs.edit().putBoolean(getString(R.string.oldInitKey), true).apply();

				}

			}
		}
	}

	/**
	 * Registering in a field initializer runs during construction, before the activity is started,
	 * which is when the Activity Result API requires registration.
	 */
	public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 2));

	/**
	 * Field initializers run before onCreate, so this callback exists when onCreate adds it to the
	 * back dispatcher.
	 */
	public final BackPressCallback backCallback = new BackPressCallback(this, 3);

	@Override
	public final void onResume() {

		super.onResume();

		// Only the four real menu entries are re-enabled; the blank item at index 4 is left as it
		// is.
		for (int i = 0; i < 4; i++) {
			menuItems[i].setEnabled(true);
		}

		// Request a consent information update unless it was already requested
		if (!Utils.consentRequested) {

			// Cleared before the request so that nothing reads a stale ready state while the
			// update is pending.
			Utils.consentReady = false;

			final ConsentState consentState = ConsentRegistry.get(this).provider.get();

			final ConsentParams builder = new ConsentParams();

			builder.underAgeOfConsent = false;

			final ConsentParams params = new ConsentParams(builder);

			final ConsentListener successListener = new ConsentListener(consentState, this);

			final Callback failureListener = new Callback(0);

			// The flag is written under the state's lock so that code synchronising on the same
			// lock sees it consistently.
			synchronized (consentState.lock) {
				consentState.updateRequested = true;
			}

			final ConsentRegistry registry = consentState.registry;

			final UpdateTask task = new UpdateTask(registry, this, params, successListener, failureListener, 0);

			// The task goes to the registry's executor instead of running inline in onResume.
			registry.executor.execute(task);
		}
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		// interrupt only sets the thread's interrupt flag; the thread stops only if its task
		// checks that flag or blocks on an interruptible call.
		if (migrationThread != null) {
			migrationThread.interrupt();
		}

	}
}
