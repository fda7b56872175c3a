// Stand-in for the ad service's built request, handed to a load.
package adload;

import adrequest.AdRequest;

public final class AdLoadCallback {

    public final AdRequest request;

    public AdLoadCallback(AdRequest request) {
        this.request = request;
    }
}
