package com.mikepenz.fastadapter_extensions;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

/**
 * Stand-in: fastadapter-extensions' ActionModeHelper (not served at a support-library version).
 * A long press starts a support action mode with the given menu and selects that row; while the
 * mode is open a click toggles the row's selection, the title shows the count, and the mode ends
 * when nothing is selected. The caller's callback gets every action-mode call.
 */
public class ActionModeHelper {
    private final FastAdapter fastAdapter;
    private final int cabMenu;
    private final ActionMode.Callback callback;
    private ActionMode actionMode;

    public ActionModeHelper(FastAdapter fastAdapter, int cabMenu, ActionMode.Callback callback) {
        this.fastAdapter = fastAdapter;
        this.cabMenu = cabMenu;
        this.callback = callback;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /** Inside an action mode: toggles the item and returns true. Outside: null (not handled). */
    public Boolean onClick(IItem item) {
        if (actionMode == null || item == null || !item.isSelectable()) {
            return null;
        }
        int position = fastAdapter.getPosition(item);
        if (position < 0) {
            return null;
        }
        fastAdapter.toggleSelection(position);
        return checkActionMode();
    }

    /** Starts the mode on the row at position; null when a mode is already open or it cannot start. */
    public ActionMode onLongClick(AppCompatActivity activity, int position) {
        if (actionMode != null || activity == null || position < 0 || position >= fastAdapter.getItemCount()) {
            return null;
        }
        IItem item = fastAdapter.getItem(position);
        if (item == null || !item.isSelectable()) {
            return null;
        }
        actionMode = activity.startSupportActionMode(new Callback());
        fastAdapter.select(position);
        checkActionMode();
        return actionMode;
    }

    private Boolean checkActionMode() {
        int selected = fastAdapter.getSelections().size();
        if (actionMode != null) {
            if (selected == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(selected));
            }
        }
        return true;
    }

    private class Callback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(cabMenu, menu);
            return callback == null || callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback != null && callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback != null && callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            fastAdapter.deselect();
            if (callback != null) {
                callback.onDestroyActionMode(mode);
            }
        }
    }
}
