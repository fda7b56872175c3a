/*
 * Touch listener with two roles chosen by mode. On the Test's backspace key, a press deletes one
 * character and sets keypadInput, and a release clears it. On the History screen, any touch hides
 * whichever dropdown list is open.
 */
package input;

import android.view.MotionEvent;
import android.view.View;

import com.valviRel.calculate.History;
import com.valviRel.calculate.Test;

/**
 * Mode 2: the keypad's ← key on the test screen. Mode 1: the history scroll view. Never consumes
 * the touch.
 */
public final class ButtonTouchListener implements View.OnTouchListener {

    public final Object owner;
    public final int mode;

    public ButtonTouchListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (mode == 2) {
            Test test = (Test) owner;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Deletes one character now; the long press then repeats while keypadInput stays set.
                test.keypadInput = true;
                test.onBackspace(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // CANCEL is handled like UP, so a gesture taken over by a parent still clears the
                // flag.
                test.keypadInput = false;
            }
        } else {
            // A touch anywhere on the page closes an open dropdown list.
            History history = (History) owner;
            // Exactly two dropdown lists are checked, indices 0 and 1.
            for (int i = 0; i < 2; i++) {
                if (history.dropdownLists[i].getVisibility() == View.VISIBLE) {
                    history.hideDropdown(i);
                }
            }
        }
        return false;
    }
}
