/*
 * One course: its id, name, number, video, cover image and duration, each with a getter and a
 * setter. Constant.sHistoryList holds these as the study record, StudyManager fills that list from
 * the server answer through Gson, and the setters let code build or change an entry.
 */
package com.welrerel.picture.bean;

public class CourseDo {
    private String courseId;
    private String courseName;
    /**
     * courseNo is an int, so an answer without it reads as 0.
     */
    private int courseNo;
    private String courseVideoUrl;
    private String courseCoverImageUrl;
    // 时长
    private String courseDuratio;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public String getCourseVideoUrl() {
        return courseVideoUrl;
    }

    public void setCourseVideoUrl(String courseVideoUrl) {
        this.courseVideoUrl = courseVideoUrl;
    }

    public String getCourseCoverImageUrl() {
        return courseCoverImageUrl;
    }

    public void setCourseCoverImageUrl(String courseCoverImageUrl) {
        this.courseCoverImageUrl = courseCoverImageUrl;
    }

    public String getCourseDuratio() {
        return courseDuratio;
    }

    public void setCourseDuratio(String courseDuratio) {
        this.courseDuratio = courseDuratio;
    }
}
