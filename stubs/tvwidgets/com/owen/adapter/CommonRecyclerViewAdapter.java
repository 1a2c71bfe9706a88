// Stand-in for CommonRecyclerViewAdapter of zhousuqiang's TvRecyclerView library, written for this
// app from its calls.
package com.owen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items: subclasses give the item layout and bind one item to its holder.
 * The list passed to setData is kept as it is (not copied), so later changes to it show after
 * notifyDataSetChanged.
 */
public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    private final Context context;
    private List<T> data = new ArrayList<>();

    public CommonRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void onBindObject(CommonRecyclerViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
        return new CommonRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        onBindObject(holder, getItem(position), position);
    }
}
