package com.google.android.gms.internal.ads;

/**
 * Big-endian int cursor over a byte array: c is the position, e the limit.
 */
public final class i0_2 {

    public final byte[] a;

    public int c;

    public int e;

    public i0_2(byte[] bytes, int mode, byte unused) {
        a = bytes;
        e = bytes.length;
    }

    /** Reads an int at c and advances. */
    public final int b() {
        int value = (a[c] & 0xff) << 24 | (a[c + 1] & 0xff) << 16 | (a[c + 2] & 0xff) << 8 | (a[c + 3] & 0xff);
        c += 4;
        return value;
    }

    /** Moves the position by n bytes. */
    public final void c(int n) {
        c += n;
    }

    /** Writes an int at c and advances. */
    public final void d(int value) {
        a[c] = (byte) (value >>> 24);
        a[c + 1] = (byte) (value >>> 16);
        a[c + 2] = (byte) (value >>> 8);
        a[c + 3] = (byte) value;
        c += 4;
    }
}
