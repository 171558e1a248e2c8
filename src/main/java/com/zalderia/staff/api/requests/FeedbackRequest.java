/*
 * Body for user feedback, tied to a push id, with message text, a numeric rating and a recall
 * flag. It is filled through setters and posted by APIClient.API.postFeedback.
 */
package com.zalderia.staff.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Класс для передачи обратной связи от пользователя.
 */
public class FeedbackRequest {
    /**
     * Primitive fields are always emitted: an unset push id or rating goes out as 0, and recall as
     * false. An unset message is omitted.
     */
    @Expose
    @SerializedName("pushId")
    private int mPushId;

    @Expose
    @SerializedName("message")
    private String mMessage;

    @Expose
    @SerializedName("rating")
    private int mRating;

    @Expose
    @SerializedName("recall")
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
