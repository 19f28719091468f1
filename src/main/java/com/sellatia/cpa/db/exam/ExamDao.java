/*
 * Room data-access interface for ExamDB rows: varargs insert, delete and update of whole entities,
 * plus queries that return every row or the rows matching one examId.
 */
package com.sellatia.cpa.db.exam;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ExamDao {
    @Insert
    void insert(ExamDB...examDBS);

    @Delete
    void delete(ExamDB...examDBS);

    @Update
    void update(ExamDB...examDBS);

    @Query("SELECT * FROM ExamDB")
    List<ExamDB> getAllExams();

    @Query("SELECT * FROM ExamDB WHERE examId=:examId")
    List<ExamDB> getExam(String examId);
}
