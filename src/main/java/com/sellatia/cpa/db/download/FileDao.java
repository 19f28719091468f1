package com.sellatia.cpa.db.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FileDao {
    /**
     * This plain insert uses Room's default ABORT, unlike the insertOrReplace methods, so a key
     * clash throws.
     */
    @Insert
    void insert(FileDB... products);

    /**
     * REPLACE deletes a row with the same key and inserts the new one, so an existing row is
     * replaced in full, not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(List<FileDB> products);

    /**
     * Insert or replace files
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(FileDB... products);

    /**
     * Delete files
     */
    @Delete
    void deleteAll(List<FileDB> products);

    /**
     * delete files
     */
    @Delete
    void delete(FileDB... products);

    /**
     * Update files
     */
    @Update
    void update(FileDB... products);

    @Query("SELECT * FROM FileDB")
    List<FileDB> getAllFiles();

    /**
     * Returns a list even though id is matched; no match gives an empty list.
     */
    @Query("SELECT * FROM FileDB WHERE id = :id")
    List<FileDB> getFileById(int id);

    /**
     * Rows are looked up by downloadID or fid as well as by id, all through int parameters.
     */
    @Query("SELECT * FROM FileDB WHERE downloadID = :downloadID")
    List<FileDB> getFileByDownloadId(int downloadID);

    @Query("SELECT * FROM FileDB WHERE fid = :fid")
    List<FileDB> getFileByFid(int fid);
}
