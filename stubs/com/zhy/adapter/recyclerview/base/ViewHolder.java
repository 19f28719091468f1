// Stand-in for the unserved library zhy base-rvadapter (package com.zhy.adapter.recyclerview.base):
// only the members this app calls. A RecyclerView holder that caches the views found by id.
package com.zhy.adapter.recyclerview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    /** Inflates layoutId into a new holder (parent gives the layout params, it is not attached). */
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        Context inflaterContext = context != null ? context : parent.getContext();
        View itemView = LayoutInflater.from(inflaterContext).inflate(layoutId, parent, false);
        return new ViewHolder(inflaterContext, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
