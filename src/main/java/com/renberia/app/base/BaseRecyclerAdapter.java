/*
 * Item creation runs through a LayoutInflater handoff: onCreateViewHolder asks the subclass for an
 * inflater, casts it to ItemInflater and wraps its item view in a BaseViewHolder. Binding goes
 * through the payload overload, which stores the bean on the holder and then calls the plain
 * onBindViewHolder the subclass implements.
 */
package com.renberia.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list of beans. Subclasses create each item view through inflaterInflate, whose
 * result carries the inflated view, and bind it in onBindViewHolder; the holder gets its bean first.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected List<T> data;

    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * Must return the result of inflaterInflate; any other LayoutInflater fails the cast in
     * onCreateViewHolder.
     */
    @NonNull
    protected abstract LayoutInflater onCreatingItemView(@NonNull ViewGroup parent, int type, Lifecycle.Event showReason);

    protected LayoutInflater inflaterInflate(int layout, ViewGroup parent, Lifecycle.Event showReason) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new ItemInflater(context, LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemInflater inflater = (ItemInflater) onCreatingItemView(parent, viewType, Lifecycle.Event.ON_CREATE);
        return new BaseViewHolder<>(inflater.itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        // Set before the subclass binds, so getBean inside onBindViewHolder already returns this
        // position's bean.
        holder.bean = data.get(position);
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return data == null ? 0 : data.size();
    }

    /** A LayoutInflater that carries the item view it inflated. */
    private static class ItemInflater extends LayoutInflater {
        final View itemView;

        ItemInflater(Context context, View itemView) {
            super(context);
            this.itemView = itemView;
        }

        /**
         * Required by LayoutInflater; the clone keeps the same item view.
         */
        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new ItemInflater(newContext, itemView);
        }
    }
}
