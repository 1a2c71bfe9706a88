/*
 * Builds every key in code as a focusable, clickable TextView with a StateListDrawable background
 * that changes colour on focus. The 36 single-column keys fill six rows of six, and the two action
 * keys share a seventh row. Both key presses and clicks end in press, which maps the key's text to
 * clearInput, deleteLastChar or appendText and passes the current defaultKeyboard flag along. With
 * no listener set, presses are ignored. setSquareKey resizes the keys after they all exist.
 */
package keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * On-screen keyboard: a grid of focusable keys for A-Z and 0-9, then a clear key and a delete
 * key. OK/Enter (or a click) on a key reports it to the KeySelectListener.
 */
public class KeyBordView extends GridLayout {
    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String CLEAR = "清空";
    private static final String DELETE = "删除";
    private static final int COLUMNS = 6;
    private static final float KEY_DP = 46f;
    private static final float GAP_DP = 3f;

    private KeySelectListener keySelectListener;
    /**
     * Passed unchanged to every listener call and never read otherwise here, so its meaning
     * belongs to the listener.
     */
    private boolean defaultKeyboard = true;

    public interface KeySelectListener {
        void clearInput(boolean isDefault);

        void appendText(String text, boolean isDefault);

        void deleteLastChar(boolean isDefault);
    }

    public KeyBordView(Context context) {
        this(context, null);
    }

    public KeyBordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
        for (int i = 0; i < KEYS.length(); i++) {
            addKey(String.valueOf(KEYS.charAt(i)), 1);
        }
        // COLUMNS / 2 is 3, so the clear and delete keys together fill the seventh row.
        addKey(CLEAR, COLUMNS / 2);
        addKey(DELETE, COLUMNS / 2);
        // Sizes are only set in setSquareKey, so the constructor calls it once to give the keys
        // non-square dimensions.
        setSquareKey(false);
    }

    public void setDefaultKeyboard(boolean defaultKeyboard) {
        this.defaultKeyboard = defaultKeyboard;
    }

    public void setKeySelectListener(KeySelectListener keySelectListener) {
        this.keySelectListener = keySelectListener;
    }

    /**
     * Square keys are as high as they are wide; other keys are three quarters as high.
     */
    public void setSquareKey(boolean squareKey) {
        int width = KeyboardDimenUtil.dp(getContext(), KEY_DP);
        int gap = KeyboardDimenUtil.dp(getContext(), GAP_DP);
        for (int i = 0; i < getChildCount(); i++) {
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) getChildAt(i).getLayoutParams();
            // Relies on the children still being in constructor order: the first KEYS.length()
            // children are single keys, and the rest are wide.
            int span = i < KEYS.length() ? 1 : COLUMNS / 2;
            // A wide key also covers the inner margins it spans. At mdpi, 46 dp keys with 3 dp
            // gaps give span 3 a width of 3 * 46 + 2 * 2 * 3 = 150 px. With its own margins that
            // is 156 px, the same as three single keys.
            params.width = span * width + (span - 1) * 2 * gap;
            // In integer math, a non-square key is 46 * 3 / 4 = 34 px high at mdpi.
            params.height = squareKey ? width : width * 3 / 4;
            params.setMargins(gap, gap, gap, gap);
        }
        // The layout params were changed in place, so a layout pass is requested to apply them.
        requestLayout();
    }

    private void addKey(final String text, int span) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextColor(Color.WHITE);
        key.setTextSize(16);
        key.setGravity(Gravity.CENTER);
        key.setFocusable(true);
        key.setClickable(true);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching state, so the focused colour must be added
        // before the empty catch-all state.
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#524CF4")));
        background.addState(new int[0], new ColorDrawable(Color.parseColor("#33FFFFFF")));
        key.setBackground(background);
        key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key down calls press, and the event is consumed. Auto-repeat events are
                // also key downs, so holding OK presses the key again on each repeat.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    press(text);
                    return true;
                }
                return false;
            }
        });
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(text);
            }
        });
        // UNDEFINED row and column specs let GridLayout place keys in the order they are added,
        // wrapping after six columns.
        addView(key, new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, span)));
    }

    private void press(String text) {
        if (keySelectListener == null) {
            return;
        }
        // Actions are matched by label text, so the labels double as action ids and can never
        // equal a single letter or digit key.
        if (CLEAR.equals(text)) {
            keySelectListener.clearInput(defaultKeyboard);
        } else if (DELETE.equals(text)) {
            keySelectListener.deleteLastChar(defaultKeyboard);
        } else {
            keySelectListener.appendText(text, defaultKeyboard);
        }
    }
}
