/*
 * When run, copies source's current height into container's layout params and requests a new
 * layout, so the container is measured again with that height.
 */
package tasks;

import android.view.View;

/**
 * Gives container the laid-out height of source, once.
 */
public final class PostTask implements Runnable {

    public final View container;
    public final int mode;
    public final View source;

    public PostTask(View container, int mode, View source) {
        this.container = container;
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void run() {
        container.getLayoutParams().height = source.getHeight();
        container.requestLayout();
    }
}
