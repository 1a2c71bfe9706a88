// Stand-in for FocusBorder of zhousuqiang's FocusBorder library, written for this app from its
// calls.
package com.owen.focus;

import android.view.View;

/**
 * A border drawn around the focused view, which is scaled up while the border is shown.
 */
public interface FocusBorder {

    /**
     * Moves the border around the view, scales the view by the options (the view the border was
     * around before goes back to its size) and shows the border.
     */
    void onFocus(View focusView, Options options);

    /**
     * Shows or hides the border; the view it is around is scaled or back to its size with it.
     */
    void setVisible(boolean visible);

    void setVisible(boolean visible, boolean animated);

    View getView();

    class Builder {
        public ColorFocusBorder.Builder asColor() {
            return new ColorFocusBorder.Builder();
        }
    }

    class Options {
        public final float scaleX;
        public final float scaleY;
        public final float roundRadius;

        Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    class OptionsFactory {
        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }
}
