/*
 * Holds one tag's text, image fields and time; tags sort by ascending time, e.g. 5 before 12.
 */
package com.sellatia.video.bean;

public class TagBean implements Comparable<TagBean> {

    public String content;
    public int time;

    public long id;
    public String imgUrl;
    public String thumb64;

    @Override
    public int compareTo(TagBean other) {
        return this.time - other.time;
    }
}
