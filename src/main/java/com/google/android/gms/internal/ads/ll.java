/*
 * Returns the o field of the Nt passed to the constructor, cast to gb, each time f is called.
 */
package com.google.android.gms.internal.ads;

public final class ll implements ZF {
    public final Nt a;

    public ll(Nt a) {
        this.a = a;
    }

    @Override
    public final Object f() {
        return (gb) (this.a).o;
    }
}
