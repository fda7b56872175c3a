// Stand-in for the consent service's state provider.
package consent;

public final class StateProvider {

    public final ConsentState state;

    public StateProvider(ConsentState state) {
        this.state = state;
    }

    public ConsentState get() {
        return state;
    }
}
