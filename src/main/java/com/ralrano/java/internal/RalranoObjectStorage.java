package com.ralrano.java.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Holds the object storage service that {@link RalranoObject} and {@link RalranoQuery} call.
 */
class RalranoObjectStorage {
    static ObjectStorageApiDefinition objectStorageApiService;

    static void setupObjectStorage(final String objectStorageId) {
        // Every call carries the storage id and, while someone is signed in, the access token
        // read at the moment it is sent. This interceptor comes before the default ones, so
        // RetryWithRefreshedTokenInterceptor sees the token and can replace it after a 401.
        Interceptor idAndTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request.Builder builder = chain.request().newBuilder()
                        .header("X-Ralrano-Object-Storage-Id", objectStorageId);
                if (RalranoAuth.getAccessToken() != null) {
                    builder.header("Authorization", RalranoAuth.getBearerPlusToken());
                }
                return chain.proceed(builder.build());
            }
        };
        Retrofit retrofit = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "object-storage/",
                RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                        .addInterceptor(idAndTokenInterceptor)).build());
        objectStorageApiService = retrofit.create(ObjectStorageApiDefinition.class);
    }
}
