package com.sellatia.baidunetdisk.database;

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
     * A null url or path matches no row.
     */
    @Query("SELECT * FROM FileDB WHERE url=:url and path=:path")
    FileDB getFileByUrlAndPath(String url, String path);

    /**
     * Rows are looked up by download_id or fid, through int parameters.
     */
    @Query("SELECT * FROM FileDB WHERE downloadID = :downloadID")
    List<FileDB> getFileByDownloadId(int downloadID);

    @Query("SELECT * FROM FileDB WHERE fid = :fid")
    List<FileDB> getFileByFid(int fid);
}
