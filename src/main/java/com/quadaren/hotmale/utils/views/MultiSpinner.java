package com.quadaren.hotmale.utils.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.quadaren.hotmale.R;

import java.util.Arrays;

/**
 * MultiSpinner (similar to a Spinner) but it allows multiple choice of an option.
 */
public class MultiSpinner extends AppCompatSpinner {
    private CharSequence[] items;
    private boolean[] checked;
    private SelectionListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries come from the android:entries attribute, and every entry starts checked. Without
        // entries, items and checked both stay null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSpinner);
        items = a.getTextArray(R.styleable.MultiSpinner_android_entries);
        if (items != null) {
            checked = new boolean[items.length];
            Arrays.fill(checked, true);
        }
        a.recycle();
    }

    @Override
    public boolean[] getSelectedItem() {
        // This returns the live array, so changes a caller makes to it change the selection.
        return checked;
    }

    private void updateLabel() {
        StringBuffer label = new StringBuffer();
        // Joins the checked entries with ", " and trims the trailing separator. For example,
        // checking A and C gives "A, C", and checking nothing gives an empty label.
        for (int j = 0; j < items.length; j++) {
            if (checked[j]) {
                label.append(items[j]).append(", ");
            }
        }
        if (label.length() > 2) {
            label.setLength(label.length() - 2);
        }
        // A one-entry adapter makes the spinner display the joined label as its only item.
        setAdapter(new ArrayAdapter(getContext(), android.R.layout
                .simple_spinner_item, new String[]{label.toString()}));
    }

    private DialogInterface.OnMultiChoiceClickListener choiceListener = new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // Each toggle is written straight into checked, but the label and listener update only
            // when OK is pressed.
            checked[which] = isChecked;
        }
    };

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            updateLabel();
            if (listener != null)
                listener.onSelectionChanged(checked);
            dialog.dismiss();
        }
    };

    @Override
    public boolean performClick() {
        // The dialog opens with the current checked state.
        new AlertDialog.Builder(getContext()).setMultiChoiceItems(items, checked, choiceListener)
                .setPositiveButton(android.R.string.ok, clickListener).show();
        return true;
    }

    /**
     * Sets a listener to be invoked when selection changes.
     *
     * @param listener Listener for selection updates.
     */
    public void setMultiSpinnerListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets selected elements based on their indexes.
     *
     * @param selections Array of selection indexes.
     */
    public void setSelected(int... selections) {
        // Only matching indexes become true; other entries keep their state and out-of-range
        // indexes are ignored. Unlike the Integer[] overload, the label is not rebuilt here.
        for (int i = 0; i < checked.length; i++) {
            for (int selection : selections) {
                if (selection == i)
                    checked[i] = true;
            }
        }
    }

    /**
     * Sets selected elements based on their indexes.
     *
     * @param selections Array of selection indexes.
     */
    public void setSelected(Integer[] selections) {
        for (int i = 0; i < checked.length; i++) {
            for (int selection : selections) {
                if (selection == i)
                    checked[i] = true;
            }
        }
        updateLabel();
    }

    /**
     * Sets selected elements based on their true or false values.
     *
     * @param selection Array of selection elements to specific index.
     */
    public void setSelected(boolean[] selection) {
        // Entries beyond checked.length are ignored, and a shorter array leaves the remaining
        // entries unchanged.
        for (int i = 0; i < selection.length; i++) {
            if (i < checked.length) {
                if (selection[i])
                    this.checked[i] = true;
                else
                    this.checked[i] = false;
            }
        }

        updateLabel();
    }

    public void setTrueOrFalseAll(boolean isChecked) {
        for (int i = 0; i < checked.length; i++) {
            this.checked[i] = isChecked;
        }
        updateLabel();
    }

    /**
     * Implement this interface to receive notifications when the selection of the
     * {@link MultiSpinner} changes.
     */
    public interface SelectionListener {
        /**
         * Invoked when the selection of {@link MultiSpinner} changed
         *
         * @param selection Array of elements as their false or true value.
         */
        void onSelectionChanged(boolean[] selection);
    }
}
