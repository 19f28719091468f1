/*
 * Supplies titled fragment pages to a pager from a list of PageItem pairs, where position i maps
 * to the i-th item's title and fragment. Each adapter callback records an INFO log entry and
 * starts a MonitorTime timer; setList and destroyItem also end the timer with their own method
 * label.
 */
package com.sellatia.cpa.util.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference and changed in place by setList, so the list passed to the constructor is
     * the one that gets cleared and refilled.
     */
    private List<PageItem> list;

    public FragmentPagerAdapter(FragmentManager fm, List<PageItem> list) {
        super(fm);

        this.list = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:getPageTitle");
        MonitorTime.start();
        return list.get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:getItem");
        MonitorTime.start();
        return list.get(position).fragment;
    }

    @Override
    public int getCount() {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:getCount");
        MonitorTime.start();
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:getItemPosition");
        MonitorTime.start();
        return POSITION_NONE; /*通知更新时重建所有页面*/
    }

    /**
     * Pages change on screen only after notifyDataSetChanged, which with POSITION_NONE rebuilds
     * every page from the new contents.
     */
    public void setList(List<PageItem> list) {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:setList");
        MonitorTime.start();
        this.list.clear();
        this.list.addAll(list);
        MonitorTime.end("com/sellatia/cpa/util/adapter/FragmentPagerAdapter", "method:setList");
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogSaveManager.getInstance().record(Log.INFO, "/FragmentPagerAdapter", "method:destroyItem");
        MonitorTime.start();
        super.destroyItem(container, position, object);
        MonitorTime.end("com/sellatia/cpa/util/adapter/FragmentPagerAdapter", "method:destroyItem");
    }

    /**
     * Pairs a tab title with the fragment shown at that position; both fields are public and can
     * be reassigned.
     */
    public static class PageItem {
        public PageItem(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public String title;
        public Fragment fragment;
    }
}
