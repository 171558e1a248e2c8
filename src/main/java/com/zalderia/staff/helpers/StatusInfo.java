package com.zalderia.staff.helpers;

/**
 * All fields are final and set only in the constructor; any string may be null.
 */
public class StatusInfo {
    public final String title;
    public final int code;
    public final String text;
    public final String detail;

    public StatusInfo(String title, int code, String text, String detail) {
        this.title = title;
        this.code = code;
        this.text = text;
        this.detail = detail;
    }
}
