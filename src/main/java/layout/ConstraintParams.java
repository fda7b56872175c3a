/*
 * ConstraintLayout params whose width and height both wrap the content, with no constraints set
 * yet.
 */
package layout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Wrap-content ConstraintLayout params.
 */
public final class ConstraintParams extends ConstraintLayout.LayoutParams {

    public ConstraintParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }
}
