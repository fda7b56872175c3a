/*
 * Mutable per-date totals read from 20-byte stats records through IntCursor, merged when dates
 * collide, and sorted by date through compareTo.
 */
package model;

import records.IntCursor;

/**
 * One day's totals of a stats file (a day part of 00 is a month bucket), ordered by date.
 */
public final class DayRecord implements Comparable<DayRecord> {

    public int date;

    public int correct;

    public int wrong;

    public int correctTime;

    public int wrongTime;

    public DayRecord(int date, int correct, int wrong, int correctTime, int wrongTime) {
        this.date = date;
        this.correct = correct;
        this.wrong = wrong;
        this.correctTime = correctTime;
        this.wrongTime = wrongTime;
    }

    /** Reads date, correct, wrong, correct ms and wrong ms. */
    public DayRecord(IntCursor reader) {
        // Java evaluates arguments left to right, so the five ints are read in field order.
        this(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
    }

    /** Adds the other record's totals; times stop at Integer.MAX_VALUE. */
    public final void merge(DayRecord other) {
        correct += other.correct;
        wrong += other.wrong;
        // Widening to long before adding avoids wraparound: MAX_VALUE - 10 plus 100 gives
        // MAX_VALUE instead of a negative value.
        correctTime = (int) Math.min((long) correctTime + other.correctTime, Integer.MAX_VALUE);
        wrongTime = (int) Math.min((long) wrongTime + other.wrongTime, Integer.MAX_VALUE);
    }

    @Override
    public final int compareTo(DayRecord other) {
        // Only the date is compared, so records with equal dates compare as equal, which
        // MigrationTask's binary search relies on to find merge partners.
        return Integer.compare(date, other.date);
    }
}
