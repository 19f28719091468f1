/*
 * Room DAO for TagDB: the varargs writes accept any number of entities, delete and update locate
 * rows by tagId, and each query returns a list, empty when nothing matches.
 */
package com.sellatia.cpa.db.tag;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TagDao {

    @Insert
    void insert(TagDB... tags);

    @Delete
    void delete(TagDB... tags);

    @Update
    void update(TagDB... tags);

    @Query("SELECT * FROM TagDB")
    List<TagDB> getAllTags();

    @Query("SELECT * FROM TagDB WHERE fs_id=:fsId")
    List<TagDB> getTagsByFSID(long fsId);

    @Query("SELECT * FROM TagDB WHERE tagId=:id")
    List<TagDB> getTagsByTagId(long id);


}
