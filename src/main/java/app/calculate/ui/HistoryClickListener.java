/*
 * Handles the history screen's clicks, picked by mode. The default mode and mode 5 ask for
 * confirmation and pass a new listener of this class, mode 0 or mode 1, as the dialog's action.
 * Those delete the selected tab's files or every file in the two history directories, then reload
 * the data. Modes 3 to 5 and the default do nothing while transitionIdle is false, so taps during
 * a view transition are dropped.
 */
package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.History;
import com.valviRel.calculate.R;

import java.io.File;
import java.util.ArrayList;

public final class HistoryClickListener implements View.OnClickListener {

    public final int mode;
    public final History history;

    public HistoryClickListener(History history, int mode) {
        this.mode = mode;
        this.history = history;
    }

    @Override
    public final void onClick(final View v) {
        final History ctx = this.history;
        switch (mode) {
            case 0: {
                ctx.dialog.dismiss();
                // Only the files grouped under the selected tab are deleted, and failed deletes go
                // unreported, so the reload reflects whatever is left on disk.
                for (final File file : (ArrayList<File>) ctx.fileGroups.get(ctx.selectedTab)) {
                    file.delete();
                }

                ctx.refreshData(true, false);
                ctx.openSection(ctx.selectedTab, false);
                break;
            }
            case 1: {
                ctx.dialog.dismiss();

                final File standardDir = new File(ctx.getFilesDir(), ctx.getString(R.string.std_dir));
                // listFiles returns null when the directory is missing or unreadable, so each loop
                // is guarded, and File.delete does not remove a subdirectory that still has
                // entries.
                final File[] standardFiles = standardDir.listFiles();
                if (standardFiles != null) {
                    for (final File file : standardFiles) {
                        file.delete();
                    }
                }

                final File advancedDir = new File(ctx.getFilesDir(), ctx.getString(R.string.adv_dir));
                final File[] advancedFiles = advancedDir.listFiles();
                if (advancedFiles != null) {
                    for (final File file : advancedFiles) {
                        file.delete();
                    }
                }

                ctx.refreshData(true, true);
                break;
            }
            case 2: {
                ctx.dialog.dismiss();
                break;
            }
            case 3: {
                if (!ctx.transitionIdle) {
                    return;
                }

                ctx.finish();
                break;
            }
            case 4: {
                if (!ctx.transitionIdle) {
                    return;
                }

                ctx.refreshData(false, true);
                ctx.setSummaryMode(true);
                break;
            }
            case 5: {
                // hasData gates the delete-all prompt, so nothing is offered when there is no
                // history at all.
                if (!ctx.hasData || !ctx.transitionIdle) {
                    return;
                }
                ctx.showConfirmDialog(ctx.getString(R.string.confirm_all_history), true, new HistoryClickListener(ctx, 1));
                break;
            }
            default: {
                if (!ctx.cardHasData[ctx.selectedTab] || !ctx.transitionIdle) {
                    return;
                }
                // The section prompt names the selected tab through titleIds and is offered only
                // when that tab's card has data.
                ctx.showConfirmDialog(String.format(ctx.getString(R.string.confirm_section_history), ctx.getString(History.titleIds[ctx.selectedTab])), true, new HistoryClickListener(ctx, 0));
                break;
            }
        }
    }
}
