/*
 * Device registration body with a key and a type string, both filled through setters.
 * APIClient.API.postPushId sends it, and a value left unset stays null and is omitted.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Класс для передачи данных об устройсве (TYPE, KEY).
 */
public class PushIdRequest {
    @Expose
    @SerializedName("key")
    private String mKey;

    @Expose
    @SerializedName("type")
    private String mType;

    public void setKey(String key) {
        mKey = key;
    }

    public void setType(String type) {
        mType = type;
    }
}
