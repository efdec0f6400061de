/*
 * OkHttp interceptor that answers a 401 by getting a new access token and resending the request
 * once. Requests whose path contains "login", and requests without an Authorization header, go
 * back to the caller unchanged. The refresh runs under a static lock, so threads that got a 401
 * refresh one at a time. If the refresh itself gets a 401, a regular user is logged out and an
 * exception is thrown, while a guest logs in again with the stored user name. The new login info
 * is saved before the retry is sent.
 */
package com.ralrano.java.internal;

import android.util.Log;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.Timber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RetryWithRefreshedTokenInterceptor implements Interceptor {
    /**
     * The lock is static, so every instance shares it; each thread that enters makes its own
     * refresh call, one after another.
     */
    private static final Object refreshTokenLock = new Object();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // The first attempt is always sent with the original headers.
        Response response = chain.proceed(originalRequest);

        if (response.code() == HttpStatusCode.Unauthorized.code() && isNewTokenNeeded(originalRequest)) {
            // OkHttp sends no second request while the first response is open, so it is closed
            // here; a copy with its body goes back to the caller when no retry is made.
            Response unauthorized = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build();
            response.close();
            synchronized (refreshTokenLock) {
                // execute() is a synchronous Retrofit call, so the OkHttp thread waits here while
                // it holds the lock.
                retrofit2.Response<LoginResponse> accessTokenResponse = RalranoAuth.INSTANCE.newAccessTokenCall().execute();
                if (accessTokenResponse.isSuccessful()) {
                    Timber.tag("REST networking").log(Log.DEBUG, "new token received");
                    // The login info is saved first, and the retry then carries the new token in a
                    // rebuilt Authorization header.
                    RalranoAuth.saveLoginInfoTask().perform(accessTokenResponse.body());
                    //noinspection ConstantConditions
                    response = chain.proceed(oldRequestWithNewToken(originalRequest, accessTokenResponse));
                } else if (accessTokenResponse.code() == HttpStatusCode.Unauthorized.code()) {
                    // Only a 401 from the refresh leads here; other refresh failures fall to the
                    // final else and return the first 401.
                    boolean userIsGuest = RalranoUser.getCurrentUser().isGuest();
                    if (!userIsGuest) {
                        Timber.tag("REST networking").log(Log.ERROR, "forcing new login for normal user in ugly way!");
                        RalranoAuth.INSTANCE.logout();
                        throw new IllegalStateException("Crashing the app after logging out, so user logs in again!");
                    } else {
                        // A guest's stored user name is passed as both arguments of the login
                        // call.
                        retrofit2.Response<LoginResponse> guestLoginResponse = RalranoAuth.INSTANCE.loginUserCall(RalranoAuth.getStoredUserName(), RalranoAuth.getStoredUserName()).execute();
                        if (guestLoginResponse.isSuccessful()) {
                            Timber.tag("REST networking").log(Log.DEBUG, "new refresh token for guest user by logging-in with user pass");
                            RalranoAuth.saveLoginInfoTask().perform(guestLoginResponse.body());
                            response = chain.proceed(oldRequestWithNewToken(originalRequest, guestLoginResponse));
                        } else response = unauthorized;
                    }
                } else response = unauthorized;
            }
        }
        return response;
    }

    /**
     * Replaces any existing Authorization header with "Bearer " plus the new token. Callers reach
     * this only after isSuccessful(), so the body is present.
     */
    private Request oldRequestWithNewToken(Request originalRequest, retrofit2.Response<LoginResponse> accessTokenResponse) {
        return originalRequest.newBuilder().header("Authorization", "Bearer " + accessTokenResponse.body().getAccessToken()).build();
    }

    private boolean isNewTokenNeeded(Request request) {
        return !isRequestOfLogin(request) && !isTokenlessRequest(request);
    }

    /**
     * Counts the request as tokenless when the Authorization header is missing or empty.
     */
    private boolean isTokenlessRequest(Request request) {
        return Utils.isNullOrEmptyString(request.header("Authorization"));
    }

    private boolean isRequestOfLogin(Request request) {
        // This is a substring match on the encoded path: a path such as "/api/loginHistory" would
        // also be treated as a login request and not retried.
        return request.url().encodedPath().contains("login");
    }
}
