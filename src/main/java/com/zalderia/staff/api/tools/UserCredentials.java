/*
 * Immutable pair of login and password. getPhone returns the login, and getToken and
 * getAccessToken return the password, so callers using any of these names see the same values.
 */
package com.zalderia.staff.api.tools;

/**
 * Login (the registered phone) and the password the server issued for it, sent as HTTP Basic
 * authorization. The password doubles as the session token: a non-empty one means signed in.
 */
public class UserCredentials {

    /**
     * Both fields are final and set only by the constructor; null is not rejected.
     */
    private final String login;
    private final String password;

    public UserCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPhone() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return password;
    }

    public String getAccessToken() {
        return password;
    }
}
