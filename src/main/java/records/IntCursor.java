/*
 * Reads and writes four-byte big-endian ints at a moving position in a shared byte array. readInt
 * and writeInt move only position, and callers stop at limit themselves.
 */
package records;

/**
 * Big-endian int cursor over a byte array, from position up to limit.
 */
public final class IntCursor {

    public final byte[] bytes;

    public int position;

    public int limit;

    public IntCursor(byte[] bytes) {
        this.bytes = bytes;
        limit = bytes.length;
    }

    /** Reads an int at position and advances. */
    public final int readInt() {
        // The & 0xff masks stop sign extension: bytes 00 00 01 02 read as 258, and a leading 0xff
        // byte yields a negative int.
        int value = (bytes[position] & 0xff) << 24 | (bytes[position + 1] & 0xff) << 16 | (bytes[position + 2] & 0xff) << 8 | (bytes[position + 3] & 0xff);
        position += 4;
        return value;
    }

    /** Moves the position by n bytes. */
    public final void skip(int n) {
        position += n;
    }

    /** Writes an int at position and advances. */
    public final void writeInt(int value) {
        // >>> brings the top byte down first, so the bytes go out most significant first, matching
        // readInt.
        bytes[position] = (byte) (value >>> 24);
        bytes[position + 1] = (byte) (value >>> 16);
        bytes[position + 2] = (byte) (value >>> 8);
        bytes[position + 3] = (byte) value;
        position += 4;
    }
}
