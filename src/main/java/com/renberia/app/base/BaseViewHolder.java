/*
 * Pairs an item view with the bean and adapter that BaseRecyclerAdapter gives it.
 */
package com.renberia.app.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a BaseRecyclerAdapter item: its bean, its adapter and views looked up by id.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    /**
     * Package-private so the adapter can overwrite it on every bind; a recycled holder carries the
     * newest bean.
     */
    T bean;
    private final BaseRecyclerAdapter<T> adapter;

    public BaseViewHolder(@NonNull View itemView, BaseRecyclerAdapter<T> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public T getBean() {
        return bean;
    }

    public BaseRecyclerAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * Searches the item view tree on each call; nothing is cached.
     */
    public <V extends View> V getView(int id) {
        return itemView.findViewById(id);
    }

    public void addOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
