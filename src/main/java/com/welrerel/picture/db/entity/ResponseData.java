package com.welrerel.picture.db.entity;

/**
 * A server answer whose data is of type T.
 */
public class ResponseData<T> {
    /**
     * T is erased at runtime, so parsing needs a TypeToken, as StudyManager uses.
     */
    private T data;

    public T getData() {
        return data;
    }
}
