package com.dravavio.widget.commonadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. getItemView gives a layout id (or a ready View) per view
 * type, onItemViewCreated runs once per holder and onItemViewConvert binds the item at a position.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private List<T> itemList = new ArrayList<>();
    private RecyclerView parent;

    public CommonAdapter() {
    }

    public CommonAdapter(List<T> itemList) {
        if (itemList != null) {
            this.itemList = itemList;
        }
    }

    protected abstract Object getItemView(int viewType);

    protected abstract void onItemViewConvert(CommonViewHolder holder, T item, int position);

    protected void onItemViewCreated(CommonViewHolder holder) {
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object itemView = getItemView(viewType);
        View view = itemView instanceof View ? (View) itemView
                : LayoutInflater.from(parent.getContext()).inflate((Integer) itemView, parent, false);
        CommonViewHolder holder = new CommonViewHolder(view, viewType);
        onItemViewCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        onItemViewConvert(holder, itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parent = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        parent = null;
    }

    /**
     * The RecyclerView this adapter is attached to, or null before it is attached.
     */
    public RecyclerView getParent() {
        return parent;
    }

    public Context getContext() {
        return parent == null ? null : parent.getContext();
    }

    public List<T> getItemList() {
        return itemList;
    }

    /**
     * Keeps the given list itself (not a copy); null stands for an empty list.
     */
    public void setItemList(List<T> itemList) {
        this.itemList = itemList == null ? new ArrayList<>() : itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items.
     */
    public void addItemList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addItem(T item) {
        itemList.add(item);
        notifyItemInserted(itemList.size() - 1);
    }

    public void updateItem(int position, T item) {
        itemList.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }
}
