/*
 * Room DAO for the CourseDB table: batch insert, delete and update of CourseDB objects, plus reads
 * of all courses or of one by its course key.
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
public interface CourseDao {
    /**
     * ABORT makes inserting a row whose id already exists fail with a constraint error instead of
     * overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(CourseDB... products);

    /**
     * delete courses
     */
    @Delete
    void delete(CourseDB... products);

    /**
     * Update courses
     */
    @Update
    void update(CourseDB... products);

    @Query("SELECT * FROM CourseDB")
    List<CourseDB> getAllCourse();

    /**
     * The parameter type is compared with the examType column, and a row must match all three
     * values.
     */
    @Query("SELECT * FROM CourseDB WHERE courseId=:courseId and examType=:type and subjectType=:subjectType")
    CourseDB getCourse(long courseId, int type, int subjectType);

}
