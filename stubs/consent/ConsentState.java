// Stand-in for the consent service's consent information.
package consent;

public final class ConsentState {

    public final Object lock = new Object();

    public final ConsentRegistry registry;

    public boolean updateRequested;

    public boolean adsAllowed;

    public ConsentState(ConsentRegistry registry) {
        this.registry = registry;
    }

    public boolean canRequestAds() {
        synchronized (lock) {
            return adsAllowed;
        }
    }
}
