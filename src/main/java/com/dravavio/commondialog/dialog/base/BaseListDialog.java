/*
 * Shows a list of ItemBehavior entries in a dialog and reports taps and the confirmed choice. The
 * setters store texts, listeners, the item list and the layouts. onCreate runs after BaseDialog
 * has inflated the custom view: it looks up the views, applies the stored texts, wires the buttons
 * and attaches the adapter. The adapter binds every entry with one item layout and marks each row
 * selected or not from the selection list. A tap updates that list in single-choice mode, rebinds
 * the rows and tells the selection listener; the positive button passes a copy of the list on.
 */
package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.widget.R;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing ItemBehavior entries in the RecyclerView with id recyclerView of its custom view,
 * one item layout per entry (its TextView with id titleView shows the title). It also finds
 * titleView, positiveView and negativeView in the custom view. In single-choice mode a tapped
 * entry becomes the selection (its item view is marked selected), and the positive button hands
 * the selection on.
 */
public class BaseListDialog<T extends BaseListDialog<T>> extends BaseDialog<T> {
    /**
     * This is the only choiceMode value that keeps a selection. It is private, so callers pass the
     * number 1 to setCustomView.
     */
    private static final int CHOICE_MODE_SINGLE = 1;

    protected TextView titleView;
    protected RecyclerView recyclerView;
    private TextView positiveView;
    private TextView negativeView;
    private CharSequence title;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnItemCompletedListener positiveListener;
    private OnDialogClickListener negativeListener;
    private OnItemViewCustomize onItemViewCustomize;
    private OnItemSelectedListener onItemSelectedListener;
    private RecyclerView.ItemDecoration itemDecoration;
    private int itemLayout;
    private int choiceMode;
    /**
     * Holds the entries chosen in single-choice mode: at most one entry. setItemList empties it,
     * and every bind reads it.
     */
    private final List<ItemBehavior> selection = new ArrayList<>();
    private final CommonAdapter<ItemBehavior> adapter = new CommonAdapter<ItemBehavior>() {
        @Override
        protected Object getItemView(int viewType) {
            // The same itemLayout is returned for every view type.
            return itemLayout;
        }

        @Override
        protected void onItemViewConvert(CommonViewHolder holder, ItemBehavior item, int position) {
            TextView itemTitleView = holder.getTextView(R.id.titleView);
            if (itemTitleView != null) {
                itemTitleView.setText(item.getTitle());
            }
            // This is set on every bind, not only on click, so a recycled row drops the selected
            // state of the entry it showed before.
            holder.itemView.setSelected(selection.contains(item));
            // The listener is set again on every bind, so it captures the entry the row shows now
            // rather than one it showed before it was recycled.
            holder.itemView.setOnClickListener(v -> onItemClick(item));
            if (onItemViewCustomize != null) {
                customize(holder.itemView, item);
            }
        }
    };

    public BaseListDialog(Context context) {
        super(context);
    }

    /**
     * Passes choiceMode 0: taps still reach the selection listener, but the positive listener
     * always receives an empty list.
     */
    public T setCustomView(int layout, int itemLayout) {
        return setCustomView(layout, itemLayout, 0);
    }

    /**
     * choiceMode 1 is single choice; any other value keeps no selection.
     */
    public T setCustomView(int layout, int itemLayout, int choiceMode) {
        this.itemLayout = itemLayout;
        this.choiceMode = choiceMode;
        return setCustomView(layout);
    }

    public T setItemList(List<? extends ItemBehavior> itemList) {
        // Cleared because the old selection may name entries that are not in the new list. The new
        // ArrayList keeps later changes to the caller's list out of the adapter.
        selection.clear();
        adapter.setItemList(new ArrayList<>(itemList));
        return self();
    }

    public T setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        return self();
    }

    /**
     * The callback runs for the item view and each view inside it, on every bind.
     */
    public T setOnItemViewCustomize(OnItemViewCustomize onItemViewCustomize) {
        this.onItemViewCustomize = onItemViewCustomize;
        return self();
    }

    public T setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return self();
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        // Before onCreate, titleView is null, so this only stores the text. After onCreate, the
        // text shows at once, and null or empty text hides the view.
        setText(titleView, title, View.GONE);
        return self();
    }

    public T setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        setText(positiveView, positiveText, View.GONE);
        return self();
    }

    public T setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        setText(negativeView, negativeText, View.GONE);
        return self();
    }

    /**
     * Without a listener the positive button dismisses the dialog.
     */
    public T setPositiveListener(OnItemCompletedListener listener) {
        this.positiveListener = listener;
        return self();
    }

    public T setNegativeListener(OnDialogClickListener listener) {
        this.negativeListener = listener;
        return self();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run first because it inflates the custom view. Without it, every getView below
        // returns null.
        super.onCreate(savedInstanceState);
        titleView = getView(R.id.titleView);
        recyclerView = getView(R.id.recyclerView);
        positiveView = getView(R.id.positiveView);
        negativeView = getView(R.id.negativeView);
        // Only texts that were set are applied. An unset title keeps the layout's own text instead
        // of being hidden as an empty one.
        if (title != null) {
            setText(titleView, title, View.GONE);
        }
        if (positiveText != null) {
            setText(positiveView, positiveText, View.GONE);
        }
        if (negativeText != null) {
            setText(negativeView, negativeText, View.GONE);
        }
        if (positiveView != null) {
            positiveView.setOnClickListener(v -> {
                if (positiveListener != null) {
                    // The listener gets a copy, so it cannot alter the selection, and later taps
                    // do not change the list it holds. The dialog stays open, and the listener
                    // must dismiss it itself.
                    positiveListener.onItemCompleted(this, new ArrayList<>(selection));
                } else {
                    dismiss();
                }
            });
        }
        if (negativeView != null) {
            negativeView.setOnClickListener(v -> {
                if (negativeListener != null) {
                    negativeListener.onClick(this);
                } else {
                    dismiss();
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (itemDecoration != null) {
                // The decoration is attached only here, when the dialog window is built. One set
                // after that is stored but not attached.
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    private void onItemClick(ItemBehavior item) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Clearing and then adding keeps one entry. Tapping B after A leaves [B];
            // notifyDataSetChanged then rebinds every row, so A's row loses its selected state and
            // B's gains it.
            selection.clear();
            selection.add(item);
            adapter.notifyDataSetChanged();
        }
        // Runs in every choice mode, after the selection is updated, so the listener already sees
        // the new choice.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, item);
        }
    }

    /**
     * Walks the view tree depth-first, parent before children. An item view holding a text and an
     * image gets three calls, the item view first.
     */
    private void customize(View view, ItemBehavior item) {
        onItemViewCustomize.onItemViewCustomize(this, view, item);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                customize(group.getChildAt(i), item);
            }
        }
    }

    public interface OnItemViewCustomize {
        void onItemViewCustomize(BaseListDialog dialog, View itemView, ItemBehavior itemBehavior);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BaseListDialog dialog, ItemBehavior itemBehavior);
    }

    public interface OnItemCompletedListener {
        void onItemCompleted(BaseListDialog dialog, List<ItemBehavior> itemList);
    }

    /**
     * Leaves the given horizontal gap right of and the vertical gap below every item.
     */
    public static class CommonItemDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpacing;
        private final int verticalSpacing;

        public CommonItemDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Sets right and bottom insets only, and also for the last item. With (8, 16), every
            // row, including the last, gets 8 px to its right and 16 px below.
            outRect.set(0, 0, horizontalSpacing, verticalSpacing);
        }
    }
}
