/*
 * Declares an empty public class with only a no-argument constructor.
 */
package com.welrerel.picture;

@SuppressWarnings("unused")
public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
