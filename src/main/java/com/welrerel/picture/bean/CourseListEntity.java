/*
 * Wraps a course list two levels deep; both levels start filled, so getDataList().getData() starts
 * as an empty list, not null.
 */
package com.welrerel.picture.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseListEntity {
    private DataList dataList = new DataList();

    public DataList getDataList() {
        return dataList;
    }

    public static class DataList {
        private List<CourseDo> data = new ArrayList<>();

        public List<CourseDo> getData() {
            return data;
        }
    }
}
