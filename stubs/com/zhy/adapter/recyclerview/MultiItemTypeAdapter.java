// Stand-in for the unserved library zhy base-rvadapter (package com.zhy.adapter.recyclerview):
// only the members this app calls. A RecyclerView adapter over a list whose rows are drawn by
// ItemViewDelegates: the delegate with the lowest view type whose isForViewType accepts the item
// decides the row's layout, and its convert binds the row.
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    /** The caller's list itself (not a copy), so changes to it show after notifyDataSetChanged. */
    protected List<T> mDatas;
    /** Kept sorted by view type (SparseArray), which is the order delegates are asked in. */
    private final SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Adds a delegate under the next free view type (the number of delegates so far). */
    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        int viewType = mDelegates.size();
        while (mDelegates.get(viewType) != null) {
            viewType++;
        }
        return addItemViewDelegate(viewType, delegate);
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        if (mDelegates.get(viewType) != null) {
            throw new IllegalArgumentException(
                    "An ItemViewDelegate is already registered for the viewType = " + viewType);
        }
        mDelegates.put(viewType, delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDelegates.size() == 0) {
            return super.getItemViewType(position);
        }
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.valueAt(i).isForViewType(item, position)) {
                return mDelegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mDelegates.get(viewType);
        if (delegate == null) {
            throw new IllegalArgumentException("No ItemViewDelegate added for viewType = " + viewType);
        }
        return ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
