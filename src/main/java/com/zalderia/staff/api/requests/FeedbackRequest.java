package com.zalderia.staff.api.requests;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

/**
 * Класс для передачи обратной связи от пользователя.
 */
public class FeedbackRequest {
    /**
     * Primitive fields default to 0 and false, so an unset push id, rating or recall flag looks
     * the same as an explicit zero or false.
     */
    @a_2
    @c (a = "pushId")
    private int mPushId;

    @a_2
    @c (a = "message")
    private String mMessage;

    @a_2
    @c (a = "rating")
    private int mRating;

    @a_2
    @c (a = "recall")
    private boolean mRecall;

    public void setPushId(int pushId) {
        mPushId = pushId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public void setRecall(boolean recall) {
        mRecall = recall;
    }
}
