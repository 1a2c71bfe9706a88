// Stand-in for CommonRecyclerViewHolder of zhousuqiang's TvRecyclerView library, written for this
// app from its calls.
package com.owen.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final Helper helper;

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
        helper = new Helper(itemView);
    }

    public Helper getHelper() {
        return helper;
    }

    /**
     * Finds views of the item and fills them.
     */
    public static class Helper {

        private final View itemView;

        Helper(View itemView) {
            this.itemView = itemView;
        }

        public <V extends View> V getView(int viewId) {
            return itemView.findViewById(viewId);
        }

        public Helper setText(int viewId, CharSequence text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }
    }
}
