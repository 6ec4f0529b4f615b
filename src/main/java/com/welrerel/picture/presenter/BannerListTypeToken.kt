/*
 * Declares the generic response-of-banner-list type so Gson can parse banner JSON into it.
 */
package com.welrerel.picture.presenter

import com.google.gson.reflect.TypeToken
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.db.entity.ResponseData

class BannerListTypeToken : TypeToken<ResponseData<List<BannerDo>>>() {
}
