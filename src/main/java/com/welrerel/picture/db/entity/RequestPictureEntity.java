/*
 * Room entity for table RequestPictureEntity that stores a request's type, JSON text and user id,
 * plus a phone, under an int primary key.
 */
package com.welrerel.picture.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RequestPictureEntity")
public class RequestPictureEntity {

    @PrimaryKey
    public int id;
    @ColumnInfo(name = "phone")
    public String phone;
    @ColumnInfo(name = "type")
    public String type= "";
    @ColumnInfo(name = "json")
    public String json = "1";
    @ColumnInfo(name = "userId")
    public String userId;

    /**
     * id keeps its default 0 and phone stays null unless the caller sets them after construction.
     */
    public RequestPictureEntity(String type, String json, String userId) {
        this.type = type;
        this.json = json;
        this.userId = userId;
    }

}
