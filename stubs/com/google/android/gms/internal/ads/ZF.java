// Stand-in for the ad service's provider interface that ll implements.
package com.google.android.gms.internal.ads;

public interface ZF {
    Object f();
}
