/*
 * Declares an empty interface that bounds the presenter type a view accepts.
 */
package com.welrerel.picture.mvp.base;

public interface IBasePresenter {
}
