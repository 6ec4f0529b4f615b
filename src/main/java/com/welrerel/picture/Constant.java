package com.welrerel.picture;

import com.welrerel.picture.bean.CourseDo;
import com.welrerel.picture.bean.CourseListEntity;

import java.util.ArrayList;

public class Constant {
    /**
     * The app's server; tests and the start point it at their own server replacement.
     */
    public static String sServerUrl = "http://127.0.0.1:8360/";

    public static String sCourseListEntityJson = "";
    /**
     * Starts as an empty list, so readers need no null check before a load.
     */
    public static CourseListEntity sCourseList = new CourseListEntity();
    // 学习记录
    public static ArrayList<CourseDo> sHistoryList = new ArrayList<>();
}
