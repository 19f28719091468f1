package com.sellatia.baidunetdisk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * List adapter with one item layout (subclasses fill each row in convert) that shows an empty
 * view, set with setEmptyView, as its only row while the list is empty. The list is used as given,
 * so callers change it and then notify.
 */
public abstract class EmptyAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = -1;

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    private int mEmptyLayoutId;
    private ConvertEmptyView mConvertEmptyView;

    public EmptyAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    /** Fills one row. */
    protected abstract void convert(ViewHolder holder, T t, int position);

    public void setEmptyView(int layoutId, ConvertEmptyView convertEmptyView) {
        mEmptyLayoutId = layoutId;
        mConvertEmptyView = convertEmptyView;
        notifyDataSetChanged();
    }

    private boolean isEmpty() {
        return mEmptyLayoutId != 0 && (mDatas == null || mDatas.isEmpty());
    }

    @Override
    public int getItemCount() {
        if (isEmpty()) {
            return 1;
        }
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_EMPTY ? mEmptyLayoutId : mLayoutId;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            if (mConvertEmptyView != null) {
                mConvertEmptyView.convertEmptyView(holder);
            }
        } else {
            convert(holder, mDatas.get(position), position);
        }
    }

    /** Fills the empty view. */
    public interface ConvertEmptyView {
        void convertEmptyView(ViewHolder holder);
    }
}
