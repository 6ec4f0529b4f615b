/*
 * Room entity for table t_permission_user, holding one row per user keyed by the non-null userId
 * string. Its columns carry profile data, create, update and expiry times stored as long, a
 * deleted flag, a WeChat unionId, an application id and whether VIP was already redeemed. Integer
 * and Boolean columns can be null, while long and boolean columns default to 0 and false when
 * unset.
 */
package com.welrerel.picture.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The table name is given explicitly, so the stored table stays t_permission_user whatever the
 * class is called.
 */
@Entity(tableName = "t_permission_user")
public class PermissionUserEntitiy {
    //用户id
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    @NonNull
    public String userId;
    //用户昵称
    @ColumnInfo(name = "user_nick_name")
    public String userNickName;
    //用户性别
    @ColumnInfo(name = "user_sex")
    public Integer userSex;
    //用户所在年级
    @ColumnInfo(name = "user_school_year")
    public String userSchoolYear;
    //用户电话
    @ColumnInfo(name = "user_phone")
    public String userPhone;
    //用户头像
    @ColumnInfo(name = "user_portrait_url")
    public String userPortraitUrl;
    //用户创建时间
    @ColumnInfo(name = "user_create_time")
    public long userCreateTime;
    //用户更新时间
    @ColumnInfo(name = "user_update_time")
    public long userUpdateTime;
    //用户是否被删除
    @ColumnInfo(name = "user_is_deleted")
    public Boolean userIsDeleted;
    //用户权限到期时间
    @ColumnInfo(name = "user_validity_time")
    public long userValidityTime;
    //微信unionId
    @ColumnInfo(name = "wx_unionId")
    public String wxUnionId;
    //用户应用id
    @ColumnInfo(name = "user_application_id")
    public String userApplicationId;
    //是否已经兑换过vip
    @ColumnInfo(name = "is_convertvip")
    public boolean isConvertVip;
}
