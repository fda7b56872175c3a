/*
 * Runs the test settings screen, which has two panels. The main panel holds four operation
 * checkboxes; the options panel shows one section per checked operation in either a simple or an
 * advanced mode. Settings are stored in this activity's own preferences, while the app-wide
 * preferences are read only to choose night colours. onCreate restores only the checkboxes. The
 * options views are looked up on the first showSelectedSections call, which then loads the
 * remaining settings. collectSelectedSigns must run before showSelectedSections or collectNumbers,
 * because both walk selectedSigns. The current panel and mode are kept across recreation through
 * the instance-state bundle.
 */
package com.valviRel.calculate;

import actions.DelayedAction;

import ads.BannerView;

import result.ResultCallback;

import androidx.core.widget.CompoundButtonCompat;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;
import app.calculate.ui.BackPressCallback;

import androidx.appcompat.app.AppCompatActivity;

import callback.Callback;

import java.util.ArrayList;

import storage.PrefReader;

import app.calculate.ui.ViewSwitchRunnable;
import app.calculate.ui.OptionClickListener;
import app.calculate.ui.ActionClickListener;

import util.AnimationHelper;

import common.Utils;

public class TestSettings extends AppCompatActivity {

	public SharedPreferences prefs;

	public Toast toast;

	/**
	 * One editor, created in onCreate, is reused by every saveSettings call, and each call ends
	 * with apply.
	 */
	public SharedPreferences.Editor prefsEditor;

	public final RadioButton[] fixRadios = new RadioButton[4];

	public final RadioButton[] randomRadios = new RadioButton[4];

	public EditText simpleDigitsField;

	public EditText simpleProbField;

	public EditText advancedProbField;

	/**
	 * Holds two fields per section, [section][0] and [section][1], used when that section's fixed
	 * radio is checked. randomDigitFields holds the single field used in random mode.
	 */
	public final EditText[][] fixDigitFields = new EditText[4][2];

	public final EditText[] randomDigitFields = new EditText[4];

	/**
	 * Holds the sign indices of the checked boxes in ascending order. It is null until
	 * collectSelectedSigns runs.
	 */
	public int[] selectedSigns;

	/**
	 * Parallel to selectedSigns. Each entry has two values when the section's fixed radio is
	 * checked, and one value otherwise.
	 */
	public int[][] selectedNumbers;

	public int digitCount;

	public int probCount;

	public LinearLayout mainPanel;

	public LinearLayout optionsPanel;

	public Animation hideAnimation;

	public Animation showAnimation;

	public final CheckBox[] signCheckBoxes = new CheckBox[4];

	public Button doneButton;

	public Button clearButton;

	public Button simpleButton;

	public Button advancedButton;

	public Button submitButton;

	public LinearLayout simpleLayout;

	public LinearLayout advancedLayout;

	public final LinearLayout[] sectionLayouts = new LinearLayout[4];

	public final View[] sectionViews = new View[4];

	/**
	 * Set to false while the panels switch. In this class it becomes true again only in the
	 * non-animated branch of showSelectedSections.
	 */
	public boolean viewsReady = true;

	public boolean isSimple = true;

	public boolean inMainPanel = true;

	/**
	 * Guards the one-time view lookup in showSelectedSections. Until that runs, simpleDigitsField,
	 * the radios and the other option fields are null, so saveSettings, hideKeyboard and the mode
	 * methods need it to have happened first.
	 */
	public boolean viewsBound = false;

	/**
	 * While true, selectFixed and selectRandom change only enabled states and do not grab focus or
	 * open the keyboard.
	 */
	public boolean isRestoring = false;

	public InputMethodManager inputManager;
	
	public BannerView adView;

	public static final int defaultState = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_settings);

		getOnBackPressedDispatcher().addCallback(this, backCallback);

		getWindow().setNavigationBarColor(Color.BLACK);

		// getPreferences uses a file private to this activity, so keys such as signChk0 do not mix
		// with the app-wide preferences read below.
		prefs = getPreferences(MODE_PRIVATE);

		prefsEditor = prefs.edit();

		final ConstraintLayout rootLayout = findViewById(R.id.test_background_layout);

		mainPanel = findViewById(R.id.open_menu_view);

		optionsPanel = findViewById(R.id.option_menu_view);

		doneButton = findViewById(R.id.done_button);

		final SharedPreferences appPreferences = getSharedPreferences(getString(R.string.app_preference_key), MODE_PRIVATE);

		int backColor;
		int appColor;
		int textColor;

		if (AnimationHelper.isNightMode(this, appPreferences)) {
			backColor = R.color.dark_back_day;
			appColor = R.color.dark_back_other_day;
			textColor = R.color.main_text_color_day;
		} else {
			backColor = R.color.light_back_day;
			appColor = R.color.light_back_other_day;
			textColor = R.color.main_text_color_night;
		}

		final int toolTextColor = AnimationHelper.getColor(this, textColor);

		rootLayout.setBackgroundColor(AnimationHelper.getColor(this, backColor));

		findViewById(R.id.test_border).setBackgroundColor(AnimationHelper.getColor(this, appColor));

		for (TextView tv : Utils.findTextViews(rootLayout)) {
			tv.setTextColor(toolTextColor);
		}

		// Tints the button drawable of every CompoundButton found under the root layout.
		for (CompoundButton checkBox : Utils.findCompoundButtons(rootLayout)) {
			CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(toolTextColor));
		}

		final ImageView backImageView = findViewById(R.id.back_button);

		backImageView.setColorFilter(toolTextColor, PorterDuff.Mode.SRC_ATOP);

		// The position in this array is the sign index saved as signChk0 to signChk3 and collected
		// into selectedSigns.
		final int[] signIds = new int[]{R.id.original_check_box, R.id.sum_check_box,
				R.id.subtract_check_box, R.id.multiply_check_box};

		for (int i = 0; i < 4; i++) {
			signCheckBoxes[i] = findViewById(signIds[i]);
		}

		final Button backActionButton = findViewById(R.id.back_action_button);

		backActionButton.setOnClickListener(new ActionClickListener(this, 4));

		doneButton.setOnClickListener(new ActionClickListener(this, 5));

		// Only the checkboxes can be restored here, because the option fields are not bound until
		// showSelectedSections runs.
		loadSettings(true);

		adView = new BannerView(getApplicationContext());

		final ViewGroup adContainerView = findViewById(R.id.ad_view_container);

        adContainerView.addView(adView);

		Utils.loadAd(adView, Utils.getAdSize(getApplicationContext(), getResources().getDisplayMetrics()));

	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		Utils.destroyAd(adView);

	}

	/**
	 * Disables the button and posts a DelayedAction to it, run after 500 ms, so repeat taps during
	 * a panel switch are ignored.
	 */
	public static void disableBriefly(final Button button) {

		button.setEnabled(false);

		button.postDelayed(new DelayedAction(button, 15), 500);

	}

	/**
	 * Checkbox states are always saved; only the current mode's fields are saved. Digit keys join
	 * the section and field index, so section 0, field 1 is stored as fixDigits01. Values for
	 * sections whose radio is not checked keep whatever was stored before.
	 */
	public final void saveSettings() {

		for (int i = 0; i < 4; i++) {
			prefsEditor.putBoolean("signChk" + i, signCheckBoxes[i].isChecked());
		}

		prefsEditor.putBoolean("isSimp", isSimple);

		if (isSimple) {

			prefsEditor.putString("simDigits", simpleDigitsField.getText().toString());

			prefsEditor.putString("simProbNum", simpleProbField.getText().toString());

		} else {

			for (int i = 0; i < 4; i++) {

				prefsEditor.putBoolean("fixChecked" + i, fixRadios[i].isChecked());

				prefsEditor.putBoolean("rdChecked" + i, randomRadios[i].isChecked());

				if (fixRadios[i].isChecked()) {

					for (int k = 0; k < 2; k++) {

						prefsEditor.putString("fixDigits" + i + k, fixDigitFields[i][k].getText().toString());

					}
				}

				if (randomRadios[i].isChecked()) {

					prefsEditor.putString("rdDigits" + i, randomDigitFields[i].getText().toString());

				}

			}

			prefsEditor.putString("advProbNum", advancedProbField.getText().toString());
		}

		prefsEditor.apply();

	}

	/**
	 * For example, if only boxes 1 and 3 are checked, the result is [1, 3]. With no box checked,
	 * the result is an empty array.
	 */
	public final void collectSelectedSigns() {

		ArrayList<Integer> signList = new ArrayList<>();

		for (int i = 0; i < 4; i++) {

			if (signCheckBoxes[i].isChecked()) {

				signList.add(i);

			}

		}

		selectedSigns = new int[signList.size()];

		int idx = 0;

		for (Integer value : signList) {

			selectedSigns[idx] = value;

			idx++;

		}

	}

	/**
	 * Integer.parseInt throws NumberFormatException on empty or non-numeric text, and that
	 * exception propagates from here. Callers need bound views and a current selectedSigns array.
	 */
	public final void collectNumbers() {

		selectedNumbers = new int[selectedSigns.length][];

		int cnt = 0;

		for (int index : selectedSigns) {

			if (fixRadios[index].isChecked()) {

				selectedNumbers[cnt] = new int[]{Integer.parseInt(fixDigitFields[index][0].getText().toString()),
						Integer.parseInt(fixDigitFields[index][1].getText().toString())};

			} else {

				selectedNumbers[cnt] = new int[]{Integer.parseInt(randomDigitFields[index].getText().toString())};

			}

			cnt++;

		}

	}

	/**
	 * With resetFlag true, only the checkboxes are restored. With false, it restores the mode, the
	 * field texts and the radios, and the option views must already be bound. Text passes through
	 * PrefReader with the given Callback filters.
	 */
	public final void loadSettings(boolean resetFlag) {

		isRestoring = true;

		Callback numberInputFilter = new Callback(2);

		Callback probInputFilter = new Callback(3);

		if (resetFlag) {

			for (int i = 0; i < 4; i++) {

				signCheckBoxes[i].setChecked(prefs.getBoolean("signChk" + i, false));

			}

		} else {

			isSimple = prefs.getBoolean("isSimp", true);

			if (!isSimple) {
				showAdvancedMode();
			}

			simpleDigitsField.setText(PrefReader.readString(prefs, "simDigits", numberInputFilter));

			simpleProbField.setText(PrefReader.readString(prefs, "simProbNum", probInputFilter));

			for (int i = 0; i < 4; i++) {

				// If both stored flags for a section are true, selectRandom runs second and
				// unchecks the fixed radio, so random mode wins.
				if (prefs.getBoolean("fixChecked" + i, false)) {

					fixRadios[i].setChecked(true);

					selectFixed(i);

				}

				for (int k = 0; k < 2; k++) {
					fixDigitFields[i][k].setText(PrefReader.readString(prefs, "fixDigits" + i + k, numberInputFilter));
				}

				if (prefs.getBoolean("rdChecked" + i, false)) {

					randomRadios[i].setChecked(true);

					selectRandom(i);

				}

				randomDigitFields[i].setText(PrefReader.readString(prefs, "rdDigits" + i, numberInputFilter));

			}

			advancedProbField.setText(PrefReader.readString(prefs, "advProbNum", probInputFilter));

		}

		isRestoring = false;

	}

	/**
	 * Hides the keyboard for every field of the current mode, since it is not tracked which field
	 * holds input.
	 */
	public final void hideKeyboard() {

		if (isSimple) {
			inputManager.hideSoftInputFromWindow(simpleDigitsField.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(simpleProbField.getWindowToken(), 0);
		} else {
			for (int i = 0; i < randomDigitFields.length; i++) {
				inputManager.hideSoftInputFromWindow(randomDigitFields[i].getWindowToken(), 0);
				for (int k = 0; k < 2; k++) {
					inputManager.hideSoftInputFromWindow(fixDigitFields[i][k].getWindowToken(), 0);
				}
			}
		}

	}

	public final void showAdvancedMode() {

		advancedLayout.setVisibility(View.VISIBLE);

		simpleLayout.setVisibility(View.GONE);

		simpleButton.setVisibility(View.VISIBLE);

		advancedButton.setVisibility(View.GONE);

		hideKeyboard();

		// isSimple changes only after hideKeyboard, so hideKeyboard acts on the simple fields
		// being left. The same order holds in showSimpleMode.
		isSimple = false;

	}

	public final void showSimpleMode() {

		advancedLayout.setVisibility(View.GONE);

		simpleLayout.setVisibility(View.VISIBLE);

		simpleButton.setVisibility(View.GONE);

		advancedButton.setVisibility(View.VISIBLE);

		hideKeyboard();

		isSimple = true;

	}

	/**
	 * On bad input it focuses the field, shows the keyboard and toasts one message for empty text
	 * and another for other text. It then rethrows so the caller stops processing.
	 */
	public final int parseNumber(EditText editText) {

		try {

			return Integer.parseInt(editText.getText().toString());

		} catch (NumberFormatException e) {

			focusAndShowKeyboard(editText);

			final CharSequence filledText = editText.getText();

			final int stringId = filledText.length() == 0 ? R.string.forget_error_text : R.string.use_error_text;

			final String messageText = getString(stringId);

			showToast(messageText, 0);

			throw e;

		}
	}

	/**
	 * Binds the option views on first use, then shows only the sections whose indices are in
	 * selectedSigns. The switch from the main panel is either animated or immediate.
	 */
	public final void showSelectedSections(boolean withAnimation) {

		viewsReady = false;

		inMainPanel = false;

		// Views of the options panel are looked up on first use
		if (!viewsBound) {

			advancedLayout = findViewById(R.id.advanced_layout);
			simpleLayout = findViewById(R.id.simple_layout);
			simpleButton = findViewById(R.id.simple_button);
			advancedButton = findViewById(R.id.advanced_button);
			submitButton = findViewById(R.id.submit_button);
			clearButton = findViewById(R.id.clear_button);
			simpleDigitsField = findViewById(R.id.simple_digits_field);
			simpleProbField = findViewById(R.id.simple_prob_field);
			advancedProbField = findViewById(R.id.advanced_prob_field);
			inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			simpleButton.setVisibility(View.GONE);
			advancedLayout.setVisibility(View.GONE);

			// Index i of each id array is bound into slot i of the matching field array.
			final int[] gridIds = new int[]{R.id.sum_grid, R.id.subtract_grid,
					R.id.multiply_grid, R.id.original_grid};

			final int[] fixRadioIds = new int[]{R.id.sum_fix_button, R.id.subtract_fix_button,
					R.id.multiply_fix_button, R.id.original_fix_button};

			final int[] randomRadioIds = new int[]{R.id.sum_random_button, R.id.subtract_random_button,
					R.id.multiply_random_button, R.id.original_random_button};

			final int[][] fixFieldIds = new int[][]{{R.id.original_field01, R.id.original_field02},
					{R.id.sum_field01, R.id.sum_field02},
					{R.id.multiply_field01, R.id.multiply_field02},
					{R.id.subtract_field01, R.id.subtract_field02}};

			final int[] randomFieldIds = new int[]{R.id.original_single_field, R.id.sum_single_field,
					R.id.multiply_single_field, R.id.subtract_single_field};

			final int[] layoutIds = new int[]{R.id.multiply_fixation_layout, R.id.original_fixation_layout,
					R.id.subtract_fixation_layout, R.id.sum_fixation_layout};

			for (int i = 0; i < 4; i++) {

				fixRadios[i] = findViewById(fixRadioIds[i]);

				randomRadios[i] = findViewById(randomRadioIds[i]);

				randomDigitFields[i] = findViewById(randomFieldIds[i]);

				sectionViews[i] = findViewById(gridIds[i]);

				sectionLayouts[i] = findViewById(layoutIds[i]);

				for (int k = 0; k < 2; k++) {

					fixDigitFields[i][k] = findViewById(fixFieldIds[i][k]);

				}

				// Moving focus down from the first fixed field goes to the second. The second
				// field and the single field show a Done action on the keyboard.
				fixDigitFields[i][0].setNextFocusDownId(fixDigitFields[i][1].getId());

				fixDigitFields[i][1].setImeOptions(EditorInfo.IME_ACTION_DONE);

				randomDigitFields[i].setImeOptions(EditorInfo.IME_ACTION_DONE);

				// All digit inputs start disabled; selectFixed or selectRandom enables the set
				// that matches the chosen radio.
				fixDigitFields[i][0].setEnabled(false);

				fixDigitFields[i][1].setEnabled(false);

				randomDigitFields[i].setEnabled(false);

				randomRadios[i].setOnClickListener(new OptionClickListener(this, i, 0));

				fixRadios[i].setOnClickListener(new OptionClickListener(this, i, 1));

			}

			advancedButton.setOnClickListener(new ActionClickListener(this, 0));

			simpleButton.setOnClickListener(new ActionClickListener(this, 1));

			submitButton.setOnClickListener(new ActionClickListener(this, 2));

			clearButton.setOnClickListener(new ActionClickListener(this, 3));

			// Runs after every lookup above so the fields it fills exist, and before viewsBound is
			// set.
			loadSettings(false);

			viewsBound = true;
		}

		// Hides all four sections first so that sections unchecked since the last call do not stay
		// visible.
		for (int i = 0; i < 4; i++) {
			sectionViews[i].setVisibility(View.GONE);
			sectionLayouts[i].setVisibility(View.GONE);
		}

		for (int index : selectedSigns) {

			sectionLayouts[index].setVisibility(View.VISIBLE);

			sectionViews[index].setVisibility(View.VISIBLE);

		}

		if (withAnimation) {

			// The animation is built once and cached for later switches, with a ViewSwitchRunnable
			// given the loaded fade-in.
			if (hideAnimation == null) {

				Animation baseAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

				hideAnimation = AnimationHelper.loadAnimation(this, R.anim.fade_out,
						new ViewSwitchRunnable(this, baseAnimation, 1));

			}

			mainPanel.startAnimation(hideAnimation);

			disableBriefly(doneButton);

		} else {

			// The immediate path used by onRestoreInstanceState swaps the panels directly and
			// marks the views ready.
			mainPanel.setVisibility(View.GONE);

			optionsPanel.setVisibility(View.VISIBLE);

			viewsReady = true;

		}
	}

	/**
	 * Created at construction, before onCreate adds it to the back dispatcher.
	 */
	public final BackPressCallback backCallback = new BackPressCallback(this, 5);

	public final void focusAndShowKeyboard(EditText editText) {

		editText.requestFocus();

		inputManager.showSoftInput(editText, 0);

	}

	public final void selectFixed(int index) {

		randomRadios[index].setChecked(false);

		fixDigitFields[index][0].setEnabled(true);

		fixDigitFields[index][1].setEnabled(true);

		randomDigitFields[index].setEnabled(false);

		if (!isRestoring) {

			// Focuses the second fixed field if the first already has text, and the first field
			// otherwise. For example, if the first field holds "12", focus goes to the second.
			focusAndShowKeyboard(fixDigitFields[index][fixDigitFields[index][0].getText().length() != 0 ? 1 : 0]);

		}

	}

	public final void selectRandom(int index) {

		fixRadios[index].setChecked(false);

		fixDigitFields[index][0].setEnabled(false);

		fixDigitFields[index][1].setEnabled(false);

		randomDigitFields[index].setEnabled(true);

		if (!isRestoring) {

			focusAndShowKeyboard(randomDigitFields[index]);

		}

	}

	/**
	 * Registered during construction, as the Activity Result API requires, before the activity
	 * starts.
	 */
	public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 4));

	/**
	 * Sets inMainPanel but leaves viewsReady unchanged.
	 */
	public final void showMainPanel(boolean withAnimation) {

		inMainPanel = true;

		if (withAnimation) {

			if (showAnimation == null) {

				Animation baseAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

				showAnimation = AnimationHelper.loadAnimation(this, R.anim.fade_out,
						new ViewSwitchRunnable(this, baseAnimation, 0));

			}

			optionsPanel.startAnimation(showAnimation);

			disableBriefly(submitButton);

		} else {

			optionsPanel.setVisibility(View.GONE);

			mainPanel.setVisibility(View.VISIBLE);

		}
	}

	public final void showToast(final String text, int length) {

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(getApplicationContext(), text, length);

		toast.show();

	}

	@Override
	public final void onResume() {

		super.onResume();

        // Forwards the activity's resume and pause to the banner.
        if (adView != null) {
            adView.resume();
        }
	}

	@Override
	public final void onPause() {

		super.onPause();

        if (adView != null) {
            adView.pause();
        }

	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// When the activity was saved on the main panel, the checkboxes restored in onCreate are
		// enough.
		if (savedInstanceState.getBoolean("isIn1")) {

			return;

		}

		// Reads the checkbox states after super has restored the view states, so the sections
		// shown match the boxes.
		collectSelectedSigns();

		if (selectedSigns.length > 0) {

			showSelectedSections(false);

			// The mode in the bundle overrides the stored isSimp value that loadSettings(false)
			// applied inside showSelectedSections.
			if (!savedInstanceState.getBoolean("isSimple")) {

				showAdvancedMode();

			} else {

				showSimpleMode();

			}

		}

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		// These keys are read back in onRestoreInstanceState to rebuild the same panel and mode.
		outState.putBoolean("isIn1", inMainPanel);

		outState.putBoolean("isSimple", isSimple);

		super.onSaveInstanceState(outState);

	}

}
