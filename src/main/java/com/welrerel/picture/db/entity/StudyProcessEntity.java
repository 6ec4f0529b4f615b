/*
 * Room entity for table studyprocess, one row per uid, recording a grade, an album, a video URL, a
 * study time, a progress string and a total time.
 */
package com.welrerel.picture.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "studyprocess")
public class StudyProcessEntity {

    @PrimaryKey
    public int uid;

    @ColumnInfo(name = "gradeId")
    public String gradeId = "";

    @ColumnInfo(name = "albumId")
    public String albumId = "1";

    @ColumnInfo(name = "albumName")
    public String albumName = "专辑";

    @ColumnInfo(name = "videoUrl")
    public String videoUrl = "";

    @ColumnInfo(name = "studyTime")
    public long studyTime;

    @ColumnInfo(name = "studyProcess")
    public String studyProcess;

    @ColumnInfo(name = "totalTime")
    public long totalTime;

}
