// Stand-in for the consent service's entry point: one per process, no network.
package consent;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ConsentRegistry {

    private static ConsentRegistry instance;

    public final ConsentState state = new ConsentState(this);

    public final StateProvider provider = new StateProvider(state);

    public final Executor executor = Runnable::run;

    public static synchronized ConsentRegistry get(Context context) {
        if (instance == null) {
            instance = new ConsentRegistry();
        }
        return instance;
    }
}
