/*
 * Starts the screen chosen from the main menu, one intent per menu index, unless a data migration
 * is running, in which case only a toast is shown.
 */
package app.calculate.ui;

import android.content.Intent;
import android.view.View;

import com.valviRel.calculate.MainActivity;
import com.valviRel.calculate.R;

public final class MainMenuClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int index;
    public final Intent[] intents;

    public MainMenuClickListener(MainActivity activity, int index, Intent[] intents) {
        this.activity = activity;
        this.index = index;
        this.intents = intents;
    }

    @Override
    public final void onClick(final View v) {
        final MainActivity ctx = this.activity;
        final int index = this.index;
        final Intent[] intents = this.intents;
        if (ctx.migrating) {
            ctx.showToast(ctx.getString(R.string.restart_migration), 0);
        }
        else {
            // All four menu items are disabled before launching, so further taps cannot start a
            // second screen meanwhile. menuItems must have four entries, and index must lie within
            // intents.
            for (int i = 0; i < 4; i++) {
                ctx.menuItems[i].setEnabled(false);
            }
            // The third entry is launched for a result
            if (index == 2) {
                ctx.resultLauncher.launch(intents[index]);
            }
            else {
                ctx.startActivity(intents[index]);
            }
        }
    }
}
