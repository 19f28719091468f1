/*
 * Room DAO for the SectionDB rows of the download database. It offers batch writes, and reads of
 * all rows, by id, by owning course, or by course, section and type together.
 */
package com.sellatia.cpa.db.download;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SectionDao {
    /**
     * Uses REPLACE like insertOrReplace, so a section whose id already exists replaces the stored
     * row instead of failing, unlike CourseDao.insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SectionDB... products);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(List<SectionDB> products);

    /**
     * Insert or replace multiple sections
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(SectionDB... products);

    /**
     * Delete multiple sections
     */
    @Delete
    void deleteAll(List<SectionDB> products);

    /**
     * delete sections
     */
    @Delete
    void delete(SectionDB... products);

    /**
     * Update sections
     */
    @Update
    void update(SectionDB... products);

    @Query("SELECT * FROM SectionDB")
    List<SectionDB> getAllFiles();

    /**
     * id is the primary key, so the list holds at most one row.
     */
    @Query("SELECT * FROM SectionDB WHERE id = :id")
    List<SectionDB> getFileById(int id);

    /**
     * A null courseId can match no row, because courseDBId is NOT NULL and an equality with NULL
     * is never true.
     */
    @Query("SELECT * FROM SectionDB WHERE courseDBId = :courseId")
    List<SectionDB> getSectionByCourseId(Long courseId);

    /**
     * All three values must match. With no match the result is null, and with several only the
     * first is returned.
     */
    @Query("SELECT * FROM SectionDB WHERE courseDBId = :courseId and sectionId =:sectionId and type =:type")
    SectionDB getSectionByCourseIdAndSectionId(long courseId, long sectionId, int type);
}
