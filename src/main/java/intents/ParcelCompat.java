/*
 * Reads the "advDigits" extra as an int[][]; the result is null when the extra is absent or of
 * another type.
 */
package intents;

import android.content.Intent;

public final class ParcelCompat {

    /** The "advDigits" extra through the typed call of API 33. */
    public static int[][] readSerializable(Intent intent) {
        return intent.getSerializableExtra("advDigits", int[][].class);
    }
}
