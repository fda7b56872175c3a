// Stand-in for the ad service's holder that ll reads.
package com.google.android.gms.internal.ads;

public final class Nt {
    public Object o;
}
