/*
 * Stand-in for the rvadapter-states library (not served by the registries here): wraps another
 * RecyclerView adapter and shows a loading, an empty or an error view in place of its rows.
 */
package com.rockerhieu.rvadapter.states;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StatesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    /** View types of the state views: each state has its own, so a holder never shows another's. */
    private static final int TYPE_STATE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter wrapped;
    private final View loadingView, emptyView, errorView;
    private int state = STATE_NORMAL;

    public StatesRecyclerViewAdapter(RecyclerView.Adapter wrapped, View loadingView, View emptyView, View errorView) {
        this.wrapped = wrapped;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.errorView = errorView;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    private View stateView() {
        return stateView(state);
    }

    private View stateView(int state) {
        switch (state) {
            case STATE_LOADING: return loadingView;
            case STATE_EMPTY: return emptyView;
            case STATE_ERROR: return errorView;
            default: return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return stateView() != null ? TYPE_STATE + state : wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_STATE && viewType <= TYPE_STATE + STATE_ERROR) {
            View view = stateView(viewType - TYPE_STATE);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) { };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (stateView() == null) {
            wrapped.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return stateView() != null ? 1 : wrapped.getItemCount();
    }
}
