package com.welrerel.picture.mvp.base;

/**
 * P must implement IBasePresenter, so only marker-tagged presenters can be attached.
 */
public interface IBaseView<P extends IBasePresenter> {
  // 通过 set 的方式将 presenter 设置进 view 中
  void setPresenter(P presenter);
}
