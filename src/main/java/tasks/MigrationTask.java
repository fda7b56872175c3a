/*
 * Background migration of result files. Mode 1 runs on a worker thread and takes each old file in
 * turn. It reads that file's records and those of the same-named history file into one date-sorted
 * list, writes the list back to the history file as 20-byte records, and deletes the old file.
 * After the loop it posts a mode 2 instance to the UI thread, which sets the done preference and
 * clears MainActivity.migrating; an interrupted thread skips this step.
 */
package tasks;

import com.valviRel.calculate.MainActivity;
import com.valviRel.calculate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import model.DayRecord;
import records.IntCursor;
import records.RecordUtils;

/**
 * Mode 1, the migration thread: moves each old result file into the history folder, merging its
 * records by date into a file of the same name already there. Mode 2, run on the UI thread at the
 * end: marks the migration done.
 */
public final class MigrationTask implements Runnable {

    public final MainActivity activity;
    public final File[] files;
    public final File historyFolder;
    public final int mode;

    public MigrationTask(MainActivity activity, File[] files, File historyFolder, int mode) {
        this.activity = activity;
        this.files = files;
        this.historyFolder = historyFolder;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 2) {
            // Recorded after every file has been tried; files that failed stay in place.
            activity.prefs.edit().putBoolean(activity.getString(R.string.oldInitKey), true).apply();
            activity.migrating = false;
            return;
        }
        for (File file : files) {
            // Stops between files; the files not yet moved stay for the next start.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            File target = new File(historyFolder, file.getName());
            ArrayList<DayRecord> records = new ArrayList<>();
            // If either file cannot be read, both are left untouched. An absent target reads as
            // empty, so the old records are copied as they are.
            if (!readRecords(file, records) || !readRecords(target, records)) {
                continue;
            }
            // Each record is five ints of four bytes, so three records take 60 bytes.
            byte[] bytes = new byte[records.size() * 20];
            IntCursor writer = new IntCursor(bytes);
            for (DayRecord record : records) {
                writer.writeInt(record.date);
                writer.writeInt(record.correct);
                writer.writeInt(record.wrong);
                writer.writeInt(record.correctTime);
                writer.writeInt(record.wrongTime);
            }
            // FileOutputStream truncates the target before writing, so the merged list replaces
            // its old contents.
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(bytes);
            } catch (IOException e) {
                continue;
            }
            // The old file is deleted only after the write succeeded, so a failed write keeps both
            // files.
            file.delete();
        }
        activity.runOnUiThread(new MigrationTask(activity, null, null, 2));
    }

    /** Adds the file's whole 20-byte records to records, kept sorted with equal dates merged. */
    private static boolean readRecords(File file, ArrayList<DayRecord> records) {
        byte[] bytes = RecordUtils.readFile(file);
        if (bytes == null) {
            return false;
        }
        IntCursor reader = new IntCursor(bytes);
        // Trailing bytes of a partial record are ignored: 45 bytes give limit 40 and two records.
        reader.limit = reader.limit / 20 * 20;
        while (reader.position != reader.limit) {
            DayRecord record = new DayRecord(reader);
            // binarySearch on the sorted list finds an equal date to merge into, or encodes the
            // insertion point as -(point) - 1, which the add reverses.
            int index = Collections.binarySearch(records, record);
            if (index < 0) {
                records.add(-(index + 1), record);
            } else {
                records.get(index).merge(record);
            }
        }
        return true;
    }
}
