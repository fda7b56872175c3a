// Stand-in for the ad service's request builder.
package adrequest;

public final class AdRequest {

    public final int mode;

    public AdRequest(int mode) {
        this.mode = mode;
    }
}
