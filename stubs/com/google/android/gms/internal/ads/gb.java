// Stand-in for the ad service's value type that ll returns.
package com.google.android.gms.internal.ads;

public final class gb {
}
