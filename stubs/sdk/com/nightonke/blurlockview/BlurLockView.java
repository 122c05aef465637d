package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Directions.ShowType;
import com.nightonke.blurlockview.Eases.EaseType;

/**
 * Stand-in for com.nightonke:blurlockview (not served): a PIN keypad over a tinted background, with
 * no blur. Each key press adds a digit; when the entry equals the correct password the listener
 * gets correct(), while it is shorter it gets input(), otherwise incorrect() and the entry is
 * cleared. The right button deletes the last digit, the left button calls its listener.
 */
public class BlurLockView extends FrameLayout {

    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final StringBuilder entry = new StringBuilder();
    private String correctPassword = "";
    private final TextView title;
    private final TextView indicator;
    private final Button leftButton;
    private final Button rightButton;
    private final Button[] keys = new Button[10];
    private OnPasswordInputListener onPasswordInputListener;
    private OnLeftButtonClickListener onLeftButtonClickListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        column.addView(title);
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setGravity(Gravity.CENTER);
        column.addView(indicator);
        leftButton = new Button(context);
        rightButton = new Button(context);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (int col = 0; col < 3; col++) {
                int digit = row < 3 ? row * 3 + col + 1 : (col == 1 ? 0 : -1);
                if (digit >= 0) {
                    keys[digit] = newKey(String.valueOf(digit));
                    line.addView(keys[digit]);
                } else {
                    line.addView(col == 0 ? leftButton : rightButton);
                }
            }
            column.addView(line);
        }
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftButtonClickListener != null) onLeftButtonClickListener.onClick();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.length() > 0) entry.setLength(entry.length() - 1);
                showEntry();
            }
        });
    }

    private Button newKey(final String digit) {
        Button key = new Button(getContext());
        key.setText(digit);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                press(digit);
            }
        });
        return key;
    }

    private void press(String digit) {
        if (entry.length() >= correctPassword.length()) return;
        entry.append(digit);
        String input = entry.toString();
        if (input.equals(correctPassword)) {
            showEntry();
            if (onPasswordInputListener != null) onPasswordInputListener.correct(input);
        } else if (input.length() < correctPassword.length()) {
            showEntry();
            if (onPasswordInputListener != null) onPasswordInputListener.input(input);
        } else {
            entry.setLength(0);
            showEntry();
            if (onPasswordInputListener != null) onPasswordInputListener.incorrect(input);
        }
    }

    private void showEntry() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < correctPassword.length(); i++) dots.append(i < entry.length() ? '\u25CF' : '\u25CB');
        indicator.setText(dots);
    }

    /**
     * Does nothing here, whereas the library draws a blurred copy of this view behind the keypad.
     */
    public void setBlurredView(View blurredView) {
    }

    /**
     * The PIN length is the length of this password.
     */
    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword == null ? "" : correctPassword;
        entry.setLength(0);
        showEntry();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        title.setTypeface(typeface);
        leftButton.setTypeface(typeface);
        rightButton.setTypeface(typeface);
        for (Button key : keys) key.setTypeface(typeface);
    }

    /**
     * Only the number keypad is offered.
     */
    public void setType(Password type, boolean smoothly) {
        entry.setLength(0);
        showEntry();
    }

    /**
     * A no-op here, whereas the library shrinks the image by this factor before blurring it.
     */
    public void setDownsampleFactor(int downsampleFactor) {
    }

    /**
     * A no-op here, whereas the library blurs with this radius.
     */
    public void setBlurRadius(int blurRadius) {
    }

    /**
     * Here this only tints the background, whereas the library lays this colour over the blurred
     * image.
     */
    public void setOverlayColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.onPasswordInputListener = listener;
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        this.onLeftButtonClickListener = listener;
    }

    /**
     * showType and easeType are ignored and the view only fades in over duration, whereas the
     * library moves it in from the given direction with the given easing.
     */
    public void show(int duration, ShowType showType, EaseType easeType) {
        entry.setLength(0);
        showEntry();
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(duration);
    }

    /**
     * This is likewise a plain fade, ending with the view INVISIBLE, whereas the library moves it
     * out by hideType with easing.
     */
    public void hide(int duration, HideType hideType, EaseType easeType) {
        animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        });
    }
}
