package com.ralrano.java.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user of the auth service. The signed-in user is stored as JSON in {@link
 * RalranoClient#getStorage()}, next to {@link RalranoAuth}'s tokens, so {@link #getCurrentUser()}
 * still finds it after a restart.
 */
public class RalranoUser {
    static final String KEY_CURRENT_USER = "ralrano_current_user";

    private String userId;
    private String username;
    /**
     * Only sent when registering; the server never gives it back, so a stored user has none.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private boolean guest;

    private RalranoUser() {
    }

    /**
     * @return the signed-in user as last stored, or null when nobody is signed in.
     */
    public static RalranoUser getCurrentUser() {
        String json = RalranoClient.getStorage().get(KEY_CURRENT_USER);
        return json == null ? null : RalranoClient.getGsonInstance().fromJson(json, RalranoUser.class);
    }

    private static void storeCurrentUser(RalranoUser user) {
        Storage storage = RalranoClient.getStorage();
        storage.put(KEY_CURRENT_USER, RalranoClient.getGsonInstance().toJson(user));
        storage.persist();
    }

    /**
     * Logs in, stores the tokens, then gets and stores the user's profile, so {@link
     * #getCurrentUser()} gives this user when the callback runs. If the profile can't be had the
     * tokens are dropped again and the callback gets that failure.
     */
    public static void loginInBackground(final String username, final String password,
                                         RalranoCallBack<LoginResponse> callBack) {
        inBackground(new Work<LoginResponse>() {
            @Override
            public RalranoResponse<LoginResponse> run() throws IOException {
                RalranoResponse<LoginResponse> login = execute(RalranoAuth.INSTANCE.loginUserCall(username, password));
                if (!login.isSuccessful()) {
                    return login;
                }
                RalranoAuth.saveLoginInfoTask().perform(login.body());
                RalranoResponse<RalranoUser> profile = execute(
                        RalranoAuth.authApiService.getCurrentUser(RalranoAuth.getBearerPlusToken()));
                if (!profile.isSuccessful()) {
                    RalranoAuth.INSTANCE.logout();
                    return RalranoResponse.error(profile);
                }
                storeCurrentUser(profile.body());
                return login;
            }
        }, callBack);
    }

    /**
     * Creates the account from this user's fields. It does not sign in; a taken username gives
     * 409 (Conflict).
     */
    public void registerInBackground(RalranoCallBack<RalranoUser> callBack) {
        final Call<RalranoUser> call = RalranoAuth.authApiService.register(this);
        inBackground(new Work<RalranoUser>() {
            @Override
            public RalranoResponse<RalranoUser> run() throws IOException {
                return execute(call);
            }
        }, callBack);
    }

    /**
     * Starts a password reset. A failure's message is the server's, e.g. for an unknown user.
     */
    public static void forgotPasswordInBackground(String username, RalranoCallBack<Void> callBack) {
        final Call<Void> call = RalranoAuth.authApiService.forgotPassword(
                Collections.singletonMap("username", username));
        inBackground(new Work<Void>() {
            @Override
            public RalranoResponse<Void> run() throws IOException {
                return execute(call);
            }
        }, callBack);
    }

    /**
     * Changes the signed-in user's password; a wrong current password gives 403 (Forbidden).
     */
    public void changePasswordInBackground(String currentPassword, String newPassword,
                                           RalranoCallBack<Void> callBack) {
        Map<String, String> passwords = new HashMap<>();
        passwords.put("currentPassword", currentPassword);
        passwords.put("newPassword", newPassword);
        final Call<Void> call = RalranoAuth.authApiService.changePassword(RalranoAuth.getBearerPlusToken(), passwords);
        inBackground(new Work<Void>() {
            @Override
            public RalranoResponse<Void> run() throws IOException {
                return execute(call);
            }
        }, callBack);
    }

    /**
     * Sends this user's fields as the signed-in user's profile. On success the profile the server
     * gives back is stored as the current user.
     */
    public void updateInBackground(RalranoCallBack<RalranoUser> callBack) {
        final Call<RalranoUser> call = RalranoAuth.authApiService.updateUser(RalranoAuth.getBearerPlusToken(), this);
        inBackground(new Work<RalranoUser>() {
            @Override
            public RalranoResponse<RalranoUser> run() throws IOException {
                RalranoResponse<RalranoUser> response = execute(call);
                if (response.isSuccessful()) {
                    storeCurrentUser(response.body());
                }
                return response;
            }
        }, callBack);
    }

    /**
     * Forgets the stored login at once, so {@link #getCurrentUser()} gives null right after this
     * returns; the server is told in the background and its answer is not awaited.
     */
    public static void logoutInBackground() {
        Call<Void> call = RalranoAuth.INSTANCE.logoutCall();
        RalranoAuth.INSTANCE.logout();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    //region running calls

    private interface Work<T> {
        RalranoResponse<T> run() throws IOException;
    }

    /**
     * Runs the work on a thread of its own and delivers its result through the client's callback
     * executor. An IOException becomes an error response as in {@link
     * RalranoClient#ralranoResponseFromException(Throwable)}.
     */
    private static <T> void inBackground(final Work<T> work, final RalranoCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RalranoResponse<T> result;
                try {
                    result = work.run();
                } catch (IOException e) {
                    result = RalranoClient.ralranoResponseFromException(e);
                }
                final RalranoResponse<T> response = result;
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Executes the call; a failure carries the "message" of the server's JSON error body when it
     * has one.
     */
    private static <T> RalranoResponse<T> execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.isSuccessful()) {
            return RalranoResponse.success(response.code(), response.body());
        }
        String message = null;
        ResponseBody errorBody = response.errorBody();
        try {
            JsonElement json = JsonParser.parseString(errorBody.string());
            if (json.isJsonObject() && json.getAsJsonObject().has("message")) {
                message = json.getAsJsonObject().get("message").getAsString();
            }
        } catch (JsonParseException | IllegalStateException e) {
            // not JSON: no word from the server
        }
        return message == null ? RalranoResponse.<T>error(response.code())
                : RalranoResponse.<T>error(response.code(), message);
    }
    //endregion

    public boolean isGuest() {
        return guest;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Builds a user to register.
     */
    public static class Builder {
        private String firstName;
        private String lastName;
        private String username;
        private String email;
        private String password;
        private String phoneNumber;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public RalranoUser build() {
            RalranoUser user = new RalranoUser();
            user.firstName = firstName;
            user.lastName = lastName;
            user.username = username;
            user.email = email;
            user.password = password;
            user.phoneNumber = phoneNumber;
            return user;
        }
    }
}
