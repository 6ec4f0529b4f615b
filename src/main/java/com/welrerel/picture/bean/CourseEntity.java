package com.welrerel.picture.bean;

/**
 * One course, as the free banner course answer carries it.
 */
public class CourseEntity {
    /**
     * Gson leaves this null when the answer has no data.
     */
    private CourseDo data;

    public CourseDo getData() {
        return data;
    }
}
