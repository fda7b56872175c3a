// Stand-in for the consent service's request parameters: new j0_2(5) is the builder, new
// j0_2(builder) the built parameters.
package com.google.android.gms.internal.ads;

public final class j0_2 {

    public boolean o;

    public j0_2(int mode) {
    }

    public j0_2(j0_2 builder) {
        o = builder.o;
    }
}
