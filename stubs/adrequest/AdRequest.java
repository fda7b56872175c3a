// Stand-in for the ad service's request and its builder.
package adrequest;

public final class AdRequest {

    public static final class Builder {
    }

    public AdRequest(Builder builder) {
    }
}
