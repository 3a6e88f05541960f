package com.bravalio.platform.android.model;

/**
 * A signed-in account: its platform id, how it signs in (0 quick login, 4 Weibo, 5 WeChat,
 * 10 phone number) and the name shown for it.
 */
public class XinydUser {
    private final String userId;
    private final int userType;
    private final String email;

    public XinydUser(String userId, int userType, String email) {
        this.userId = userId;
        this.userType = userType;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getEmail() {
        return email;
    }
}
