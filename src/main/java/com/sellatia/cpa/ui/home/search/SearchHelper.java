/*
 * Keeps a search history in a multi-process MMKV store where each key is a searched title and its
 * value the time it was last searched. addHistory writes entries; searching the same title again
 * overwrites its time. getList reads them back newest first and trims the store to ten.
 */
package com.sellatia.cpa.ui.home.search;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHelper {

    public static final String TOPIC_SEARCH_KV_FILE = "TOPIC_SEARCH_KV_FILE";

    private static MMKV getKV(){
        return MMKV.mmkvWithID(TOPIC_SEARCH_KV_FILE, MMKV.MULTI_PROCESS_MODE);
    }

    public static List<String> getList(){
        String[] value = getKV().allKeys();
        if(value == null || value.length == 0){
            return new ArrayList<>();
        }

        Map<Long, String> map = new HashMap<>();
        List<Long> list = new ArrayList<>();

        for(String s : value){
            long time = getKV().getLong(s, 0);
            map.put(time,s);
            list.add(time);
        }

        // Sorting ascending and then reversing gives newest first, so the first ten kept are the
        // most recent searches.
        Collections.sort(list);
        Collections.reverse(list);

        List<String> list1 = new ArrayList<>();

        for(Long t : list){
            if(list1.size() < 10) {
                list1.add(map.get(t));
            } else {
                // Entries beyond the tenth are deleted here, so reading the list also prunes the
                // store.
                getKV().remove(map.get(t));
            }
        }

        return list1;
    }

    public static void addHistory(String title){
        getKV().putLong(title, System.currentTimeMillis());
    }

}
