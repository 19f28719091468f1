/*
 * Declares the Room DAO for TopicDB rows. It covers batch insert, delete and update, plus reads of
 * every topic, one topic by key, or all topics of an exam.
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
public interface TopicDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(TopicDB... topics);
    @Delete
    void delete(TopicDB... topics);
    @Update
    void update(TopicDB... topics);

    @Query("SELECT * FROM TopicDB")
    List<TopicDB> getAllTopics();
    /**
     * topicId is TopicDB's primary key, so this list holds zero or one element.
     */
    @Query("SELECT * FROM TopicDB WHERE topicId=:id")
    List<TopicDB> getTopic(String id);
    @Query("SELECT * FROM TopicDB WHERE examId=:id")
    List<TopicDB> getTopicByExam(String id);
}
