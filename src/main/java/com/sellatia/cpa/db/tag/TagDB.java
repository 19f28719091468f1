/*
 * Room entity for the TagDB table; each field, including the private tagId reached through its
 * getter and setter, is stored as a column of the same name.
 */
package com.sellatia.cpa.db.tag;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TagDB {

    @PrimaryKey(autoGenerate = true)
    private long tagId;

    public long fs_id;
    public String thumb64;
    public int time;

    public String content;
    public long createTime;
    public long updateTime;
    public String imgUrl;
    public String jsonStr;


    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
