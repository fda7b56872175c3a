/*
 * Swaps between the main and options panels of a TestSettings screen and animates whichever one it
 * shows, chosen by viewToShow: 0 shows the main panel, any other value the options panel. Showing
 * the options panel also sets viewsReady and re-enables the four sign checkboxes that
 * ActionClickListener's sign-confirm branch disables.
 */
package app.calculate.ui;

import android.view.View;
import android.view.animation.Animation;

import com.valviRel.calculate.TestSettings;

/**
 * 設定画面のパネルを切り替え、表示したパネルでアニメーションを開始する Runnable。
 * <p>
 * Switches the visible panel of the settings screen and starts the given animation on it.
 */
public final class ViewSwitchRunnable implements Runnable {

    public final TestSettings settings;
    public final Animation animation;
    public final int viewToShow;

    public ViewSwitchRunnable(TestSettings settings, Animation animation, int viewToShow) {
        this.viewToShow = viewToShow;
        this.settings = settings;
        this.animation = animation;
    }

    @Override public final void run() {
        switch (viewToShow) {
            case 0:
                TestSettings screen = settings;
                // 詳細パネルを GONE、メインパネルを VISIBLE にする
                screen.optionsPanel.setVisibility(View.GONE);
                screen.mainPanel.setVisibility(View.VISIBLE);
                // Code 0 passes doneButton to disableBriefly, while the other branch passes
                // submitButton.
                TestSettings.disableBriefly(screen.doneButton);
                screen.mainPanel.startAnimation(animation);
                return;
            default:
                TestSettings settingsScreen = settings;
                settingsScreen.mainPanel.setVisibility(View.GONE);
                settingsScreen.optionsPanel.setVisibility(View.VISIBLE);
                TestSettings.disableBriefly(settingsScreen.submitButton);
                settingsScreen.optionsPanel.startAnimation(animation);
                // Set only on this branch; code 0 leaves it unchanged.
                settingsScreen.viewsReady = true;
                int i = 0;
                while (i < 4) {
                    // チェックボックスを有効化
                    settingsScreen.signCheckBoxes[i].setEnabled(true);
                    i++;
                }
                return;
        }
    }
}
