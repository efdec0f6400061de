package com.ralrano.java.internal;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Calls of the auth service, relative to BASE_URL + "auth/". The auth id and client key headers
 * are added by the client {@link RalranoAuth#setupAuth(String, String)} builds.
 */
interface AuthApiDefinition {
    /**
     * Body: username and password.
     */
    @POST("login")
    Call<LoginResponse> login(@Body Map<String, String> credentials);

    /**
     * Body: refreshToken. It carries no Authorization header, so a 401 here goes back to
     * {@link RetryWithRefreshedTokenInterceptor} as it is instead of starting another refresh.
     */
    @POST("token")
    Call<LoginResponse> newAccessToken(@Body Map<String, String> refreshToken);

    /**
     * Body: refreshToken, which the server revokes with its access token. No Authorization
     * header, for the same reason as {@link #newAccessToken(Map)}.
     */
    @POST("logout")
    Call<Void> logout(@Body Map<String, String> refreshToken);

    @POST("users")
    Call<RalranoUser> register(@Body RalranoUser user);

    @GET("user")
    Call<RalranoUser> getCurrentUser(@Header("Authorization") String bearer);

    @PUT("user")
    Call<RalranoUser> updateUser(@Header("Authorization") String bearer, @Body RalranoUser user);

    /**
     * Body: currentPassword and newPassword.
     */
    @POST("user/password")
    Call<Void> changePassword(@Header("Authorization") String bearer, @Body Map<String, String> passwords);

    /**
     * Body: username.
     */
    @POST("forgot-password")
    Call<Void> forgotPassword(@Body Map<String, String> username);
}
