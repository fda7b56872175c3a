/*
 * Appends an index to a key prefix: prefix "key" and 2 give "key2".
 */
package keys;

public final class KeyUtil {

    public static String indexedKey(String prefix, int index) {
        return prefix + index;
    }
}
