// Stand-in for SimpleOnItemListener of zhousuqiang's TvRecyclerView library, written for this app
// from its calls.
package com.owen.tvrecyclerview.widget;

import android.view.View;

/**
 * Empty OnItemListener, so callers override only what they use.
 */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {

    @Override
    public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
