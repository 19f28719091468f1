/*
 * Declares the Room DAO for QuestionDB rows. It covers batch insert, delete and update, a
 * full-table read, and reads filtered by topicId or questionId. QuestionDao_Impl carries out each
 * method.
 */
package com.sellatia.cpa.db.topic;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface QuestionDao {
    /**
     * With ABORT, a clash on an existing key throws, and the whole batch is rolled back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(QuestionDB... QuestionDBs);
    @Delete
    void delete(QuestionDB... QuestionDBs);
    @Update
    void update(QuestionDB... QuestionDBs);

    @Query("SELECT * FROM QuestionDB")
    List<QuestionDB> getAllQuestions();

    @Query("SELECT * FROM QuestionDB WHERE topicId=:id")
    List<QuestionDB> getByTopicID(String id);

    /**
     * Delete and update in QuestionDao_Impl also match rows on questionId.
     */
    @Query("SELECT * FROM QuestionDB WHERE questionId=:id")
    List<QuestionDB> getByQuestionID(String id);
}
