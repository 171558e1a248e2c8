package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Класс для передачи данных об устройсве (TYPE, KEY).
 */
public class PushIdRequest {
    /**
     * Both fields start null until their setters are called.
     */
    @a_2
    @c (a = "key")
    private String mKey;

    @a_2
    @c (a = "type")
    private String mType;

    public void setKey(String key) {
        mKey = key;
    }

    public void setType(String type) {
        mType = type;
    }
}
