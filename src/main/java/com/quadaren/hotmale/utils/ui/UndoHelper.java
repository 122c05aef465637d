/*
 * Keeps one undoable change at a time, either removing rows or marking rows read in a FastAdapter
 * list, and offers it through a Snackbar. Each show method first commits any pending change
 * through the callback, then records the RelativeInfo of every given position in lastAction and
 * shows the bar. The change is applied to the list in onShown. The bar's action runs undo, which
 * restores the rows and reports onItemsUpdated, while a timeout dismissal commits the change
 * through onItemsRemoved or onItemsMarked. Exceptions from these steps are logged to Crashlytics
 * and printed rather than thrown.
 */
package com.quadaren.hotmale.utils.ui;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.quadaren.hotmale.hearts.adapters.HeartsItem;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;

import java.util.ArrayList;
import java.util.Set;

public class UndoHelper<Item extends IItem> {

    /**
     * items holds one RelativeInfo per position, captured in the set's iteration order, so
     * items.get(i) pairs with the i-th position later read from the set.
     */
    private class HistoryRecord {
        public Set<Integer> positions;
        public ArrayList<FastAdapter.RelativeInfo<Item>> items = new ArrayList<>();
        // 2 = remove, 1 = mark read
        public int action;
    }

    public interface UndoCallback<Item extends IItem> {
        void onItemsRemoved(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<Item>> history);
        void onItemsMarked(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<Item>> history);
        void onItemsUpdated(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<Item>> history, Boolean undoRead);
    }

    private UndoCallback callback;
    private FastAdapter<Item> adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The single pending change; null when there is nothing to undo or commit.
     */
    private HistoryRecord lastAction = null;

    public UndoHelper(FastAdapter adapter, LinearLayoutManager layoutManager, UndoCallback callback) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.callback = callback;
    }

    public Snackbar showRemoveSnackbar(View view, String text, String actionText,
                                       int actionTextColor, int duration,
                                       Set<Integer> positions) {

        // Commits a pending removal or mark-read before replacing it.
        if (lastAction != null) {
            try {
                // Only the confirm matching the pending action does anything, and it clears
                // lastAction, so calling both commits exactly the one pending change.
                confirmRemoval();
                confirmMarkRead();
            }
            catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        HistoryRecord history = new HistoryRecord();
        history.positions = positions;
        history.action = 2;
        for (int pos : positions) {
            // Captured before anything is removed, while each position still points at the row it
            // names.
            history.items.add(adapter.getRelativeInfo(pos));
        }
        lastAction = history;

        Snackbar sb = Snackbar
                .make(view, text, duration)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        switch (event) {
                            // Only a timeout commits. Other dismissals leave lastAction for the
                            // next show call to commit, and after the action is tapped undo has
                            // already cleared it.
                            case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                                try {
                                    confirmRemoval();
                                }
                                catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        try {
                            // The rows are taken out only once the bar is on screen, not when it
                            // is built.
                            removeItems();
                        }
                        catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                })
                .setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            undo();
                        }
                        catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                })
                .setActionTextColor(actionTextColor);

        // Show the snackbar
        sb.show();

        return sb;
    }

    public Snackbar showMarkReadSnackbar(View view, String text, String actionText,
                                         int actionTextColor, int duration,
                                         Set<Integer> positions) {

        // Commits a pending mark-read or removal before replacing it.
        if (lastAction != null) {
            try {
                // Same commit as in showRemoveSnackbar with the mark-read tried first; the order
                // makes no difference since only one kind can be pending.
                confirmMarkRead();
                confirmRemoval();
            }
            catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        HistoryRecord history = new HistoryRecord();
        history.positions = positions;
        history.action = 1;
        for (int pos : positions) {
            history.items.add(adapter.getRelativeInfo(pos));
        }
        lastAction = history;

        Snackbar sb = Snackbar
                .make(view, text, duration)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        switch (event) {
                            case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                                try {
                                    confirmMarkRead();
                                }
                                catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        try {
                            markItemsRead();
                        }
                        catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                })
                .setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            undo();
                        }
                        catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                })
                .setActionTextColor(actionTextColor);

        // Show the snackbar
        sb.show();

        return sb;
    }

    private void confirmRemoval() {
        if (lastAction != null && lastAction.action == 2) {
            // Reports the removal as final and drops the record, so a later undo has nothing to
            // restore.
            callback.onItemsRemoved(lastAction.positions, lastAction.items);
            lastAction = null;
        }
    }

    private void confirmMarkRead() {
        if (lastAction != null && lastAction.action == 1) {
            // Same as confirmRemoval for a pending mark-read, reported through onItemsMarked.
            callback.onItemsMarked(lastAction.positions, lastAction.items);
            lastAction = null;
        }
    }

    private void removeItems() {
        if (lastAction != null && lastAction.action == 2) {

            // Convert to Integer array
            Integer[] itemPositions = new Integer[lastAction.positions.size()];
            lastAction.positions.toArray(itemPositions);

            // Walks from the last entry back. When positions come out in ascending order, e.g. [2,
            // 5], position 5 is removed before 2, so the first removal does not shift the row
            // still to be removed.
            for (int i = itemPositions.length - 1; i >= 0; i--) {
                FastAdapter.RelativeInfo history = lastAction.items.get(i);
                if (history.adapter instanceof IItemAdapter) {
                    // Removal is skipped when the sub-adapter holding the row is already empty.
                    if (((IItemAdapter) history.adapter).getAdapterItemCount() > 0) {
                        ((IItemAdapter) history.adapter).remove(itemPositions[i]);
                    }
                }
            }
        }
    }

    private void markItemsRead() {
        if (lastAction != null && lastAction.action == 1) {

            // Convert to Integer array
            Integer[] itemPositions = new Integer[lastAction.positions.size()];
            lastAction.positions.toArray(itemPositions);

            for (int i = itemPositions.length - 1; i >= 0; i--) {
                FastAdapter.RelativeInfo history = lastAction.items.get(i);
                if (history.adapter instanceof IItemAdapter) {
                    // Only selected records are marked. A HeartsItem read flag of "0"
                    // becomes "-1", the reverse of undo's mark-read branch.
                    if (history.item.isSelected()){
                        // The row is deselected and made unselectable; undo reverses both calls.
                        history.item.withSetSelected(false);
                        history.item.withSelectable(false);
                        if (history.item instanceof HeartsItem) {
                            if ("0".equals(((HeartsItem) history.item).heart.getIsRead()))
                                ((HeartsItem) history.item).heart.setIsRead("-1");
                        }
                        // Redraws the row at its recorded position so the new state shows.
                        adapter.notifyAdapterItemChanged(itemPositions[i]);
                    }
                }
            }

            for (int thisPosition: itemPositions) {
                lastAction.positions.add(thisPosition);
            }
            // Reports the change to the list with undoRead false; the final commit still waits for
            // onItemsMarked on timeout.
            callback.onItemsUpdated(lastAction.positions, lastAction.items, false);
        }
    }

    private void undo() {
        if (lastAction != null) {
            // size bounds the walk, so positions beyond the captured items are skipped.
            int size = lastAction.items.size();
            if (lastAction.positions != null) {
                // Logs the pending position count at error level before restoring.
                Log.e("UndoHelper", "mHistory.positions.size: " + lastAction.positions.size());
            }
            if (lastAction.action == 2) {
                if (lastAction.positions != null) {
                    int itemPosition = 0;
                    boolean reselect = false;
                    // Positions are re-added in the set's iteration order; for ascending [2, 5],
                    // inserting 2 first puts 5 back at its original index.
                    for (int position: lastAction.positions) {
                        if (itemPosition < size) {
                            FastAdapter.RelativeInfo history = lastAction.items.get(itemPosition);
                            if (history.adapter instanceof IItemAdapter) {
                                // Restoring position 0 scrolls the list to the top afterwards so
                                // the restored first row is in view.
                                if (position == 0) {
                                    reselect = true;
                                }
                                ((IItemAdapter) history.adapter).add(position, new IItem[]{history.item});
                                // A row that was selected when captured is selected again through
                                // the top-level adapter.
                                if (history.item.isSelected()) {
                                    adapter.select(position);
                                }
                            }
                            itemPosition++;
                        }
                    }
                    if (reselect) {
                        layoutManager.scrollToPosition(0);
                    }
                }
                // Passes true here, as the mark-read branch does, whereas markItemsRead passes
                // false.
                callback.onItemsUpdated(lastAction.positions, lastAction.items, true);
            }
            else if (lastAction.action == 1) {
                if (lastAction.positions != null) {
                    int itemPosition = 0;
                    for (int position: lastAction.positions) {
                        if (itemPosition < size) {
                            FastAdapter.RelativeInfo history = lastAction.items.get(itemPosition);
                            if (history.adapter instanceof IItemAdapter) {
                                // Only unselected rows are reverted: they are made selectable and
                                // selected again, and a read flag of "-1" is set back to "0".
                                if (!history.item.isSelected()) {
                                    history.item.withSelectable(true);
                                    history.item.withSetSelected(true);
                                    if (history.item instanceof HeartsItem) {
                                        if ("-1".equals(((HeartsItem) history.item).heart.getIsRead()))
                                            ((HeartsItem) history.item).heart.setIsRead("0");
                                    }
                                    adapter.notifyAdapterItemChanged(position);

                                }
                            }
                            itemPosition++;
                        }
                    }
                }
                callback.onItemsUpdated(lastAction.positions, lastAction.items, true);
            }
        }
        // The record is dropped whether or not anything was restored, so later confirms find
        // nothing to commit.
        lastAction = null;
    }
}
