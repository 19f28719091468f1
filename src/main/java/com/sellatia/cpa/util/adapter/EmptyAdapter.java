package com.sellatia.cpa.util.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The app's list adapter: rows of one layout filled by convert, an optional empty view (set with
 * setEmptyView) shown as the only row while the list is empty, and, for lists with several row
 * kinds, item view delegates (addItemViewDelegate) that take over from the plain layout. The list
 * is the caller's own, so callers change it and then notify.
 */
public abstract class EmptyAdapter<T> extends MultiItemTypeAdapter<T> {

    private final int mLayoutId;
    private int mEmptyLayoutId;
    private ConvertEmptyView mConvertEmptyView;
    private boolean mHasDelegates;

    public EmptyAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    /** Fills one row of the plain layout. */
    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Shows layoutId as the only row while the list is empty; convertEmptyView fills it (text,
     * picture). A later call replaces the empty view.
     */
    public void setEmptyView(int layoutId, ConvertEmptyView convertEmptyView) {
        mEmptyLayoutId = layoutId;
        mConvertEmptyView = convertEmptyView;
        notifyDataSetChanged();
    }

    @Override
    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        mHasDelegates = true;
        return super.addItemViewDelegate(viewType, delegate);
    }

    private boolean isShowEmpty() {
        return mEmptyLayoutId != 0 && (mDatas == null || mDatas.isEmpty());
    }

    @Override
    public int getItemCount() {
        return isShowEmpty() ? 1 : super.getItemCount();
    }

    /**
     * The empty row's type is its layout id and a plain row's type is the item layout id, so a
     * replaced empty view or layout never reuses an old holder. A row no delegate accepts falls
     * back to the plain layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (isShowEmpty()) {
            return mEmptyLayoutId;
        }
        if (mHasDelegates) {
            try {
                return super.getItemViewType(position);
            } catch (IllegalArgumentException e) {
                return mLayoutId;
            }
        }
        return mLayoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mEmptyLayoutId != 0 && viewType == mEmptyLayoutId) {
            return ViewHolder.createViewHolder(mContext, parent, mEmptyLayoutId);
        }
        if (viewType == mLayoutId) {
            return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (mEmptyLayoutId != 0 && viewType == mEmptyLayoutId) {
            if (mConvertEmptyView != null) {
                mConvertEmptyView.convertEmptyView(holder);
            }
        } else if (viewType == mLayoutId) {
            convert(holder, mDatas.get(position), position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /** Fills the empty view. */
    public interface ConvertEmptyView {
        void convertEmptyView(ViewHolder holder);
    }
}
