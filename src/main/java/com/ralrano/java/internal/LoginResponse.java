package com.ralrano.java.internal;

/**
 * What the auth service answers to a login or a token refresh: a short-lived access token, sent
 * as "Bearer" with every call, and the refresh token that gets a new one when it expires.
 */
public class LoginResponse {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    String getRefreshToken() {
        return refreshToken;
    }
}
