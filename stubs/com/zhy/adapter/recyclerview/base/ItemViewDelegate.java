// Stand-in for the unserved library zhy base-rvadapter (package com.zhy.adapter.recyclerview.base):
// only the members this app calls. One row kind of a MultiItemTypeAdapter: its layout, which items
// it takes, and how a row is bound.
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
