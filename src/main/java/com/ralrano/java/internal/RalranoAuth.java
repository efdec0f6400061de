package com.ralrano.java.internal;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Holds the signed-in user's tokens and makes the calls that get them. Everything it keeps lives
 * in {@link RalranoClient#getStorage()}, so a login survives a restart.
 */
public class RalranoAuth {
    static final RalranoAuth INSTANCE = new RalranoAuth();

    private static final String KEY_ACCESS_TOKEN = "ralrano_access_token";
    private static final String KEY_REFRESH_TOKEN = "ralrano_refresh_token";

    /**
     * Also used by {@link RalranoUser} for the user calls of the auth service.
     */
    static AuthApiDefinition authApiService;

    private RalranoAuth() {
    }

    static void setupAuth(final String authId, final String clientKey) {
        // Every auth call carries the auth id and client key.
        Interceptor authHeadersInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request newRequest = chain.request().newBuilder()
                        .header("X-Ralrano-Auth-Id", authId)
                        .header("X-Ralrano-Client-Key", clientKey)
                        .build();
                return chain.proceed(newRequest);
            }
        };
        Retrofit retrofit = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "auth/",
                RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                        .addInterceptor(authHeadersInterceptor)).build());
        authApiService = retrofit.create(AuthApiDefinition.class);
    }

    Call<LoginResponse> loginUserCall(String username, String password) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", username);
        credentials.put("password", password);
        return authApiService.login(credentials);
    }

    /**
     * Asks for a new access token with the stored refresh token.
     */
    Call<LoginResponse> newAccessTokenCall() {
        return authApiService.newAccessToken(Collections.singletonMap("refreshToken",
                RalranoClient.getStorage().get(KEY_REFRESH_TOKEN)));
    }

    /**
     * Tells the server to end the stored session. The refresh token is read now, so the call can
     * still be sent after {@link #logout()} has cleared it.
     */
    Call<Void> logoutCall() {
        return authApiService.logout(Collections.singletonMap("refreshToken",
                RalranoClient.getStorage().get(KEY_REFRESH_TOKEN)));
    }

    /**
     * Stores the tokens of a login or refresh and persists the storage.
     */
    static ExtraTask<LoginResponse> saveLoginInfoTask() {
        return new ExtraTask<LoginResponse>() {
            @Override
            public void perform(LoginResponse body) {
                Storage storage = RalranoClient.getStorage();
                storage.put(KEY_ACCESS_TOKEN, body.getAccessToken());
                storage.put(KEY_REFRESH_TOKEN, body.getRefreshToken());
                storage.persist();
            }
        };
    }

    /**
     * Username of the stored user, or null when nobody is signed in.
     */
    static String getStoredUserName() {
        RalranoUser user = RalranoUser.getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * Forgets the stored login (tokens and user) at once. The server is not told.
     */
    void logout() {
        Storage storage = RalranoClient.getStorage();
        storage.remove(KEY_ACCESS_TOKEN);
        storage.remove(KEY_REFRESH_TOKEN);
        storage.remove(RalranoUser.KEY_CURRENT_USER);
        storage.persist();
    }

    /**
     * The Authorization header value, or null when no access token is stored, so the request goes
     * without the header.
     */
    static String getBearerPlusToken() {
        String accessToken = getAccessToken();
        return accessToken == null ? null : "Bearer " + accessToken;
    }

    /**
     * The stored access token, or null when nobody is signed in.
     */
    public static String getAccessToken() {
        return RalranoClient.getStorage().get(KEY_ACCESS_TOKEN);
    }
}
