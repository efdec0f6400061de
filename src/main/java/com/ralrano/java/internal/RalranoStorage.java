package com.ralrano.java.internal;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Holds the file storage service that {@link BulkOperation} calls, and the bodies of its calls.
 */
class RalranoStorage {
    /**
     * Uploads may be large, so this client waits longer than {@link RalranoClient#DEFAULT_TIMEOUT}.
     */
    static final int STORAGE_TIMEOUT = 60;

    static FileApiDefinition fileApiService;

    static void setupStorage(final String storageId) {
        // Every call through this client carries the storage id.
        Interceptor storageIdInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request newRequest = chain.request().newBuilder()
                        .header("X-Ralrano-Storage-Id", storageId)
                        .build();
                return chain.proceed(newRequest);
            }
        };
        Retrofit retrofit = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "file-storage/",
                RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                        .addInterceptor(storageIdInterceptor)
                        .connectTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(STORAGE_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(STORAGE_TIMEOUT, TimeUnit.SECONDS)).build());
        fileApiService = retrofit.create(FileApiDefinition.class);
    }

    /**
     * Calls of the file storage service, relative to BASE_URL + "file-storage/".
     */
    interface FileApiDefinition {
        /**
         * Parts: fileItems[i].path, .fileToUpload, .replacing and .extract for each file.
         */
        @Multipart
        @POST("files")
        Call<SavedFilesUrls> uploadFiles(@Header("Authorization") String bearer, @Part List<MultipartBody.Part> fileItems);

        @POST("files/rename")
        Call<RenameResponse> renameFiles(@Header("Authorization") String bearer, @Body RenameItemsInfo renameItems);

        @POST("files/delete")
        Call<Void> deleteFiles(@Header("Authorization") String bearer, @Body DeleteItemsInfo deleteItems);
    }

    /**
     * A file or folder to delete; a folder's contents go too only when deleteFolderContents is
     * true.
     */
    static class DeleteInfo {
        final String url;
        final boolean deleteFolderContents;

        DeleteInfo(String url, boolean deleteFolderContents) {
            this.url = url;
            this.deleteFolderContents = deleteFolderContents;
        }
    }

    static class DeleteItemsInfo {
        final List<DeleteInfo> items;

        DeleteItemsInfo(List<DeleteInfo> items) {
            this.items = items;
        }
    }

    /**
     * A file or folder to rename in the folder it is in.
     */
    static class RenameInfo {
        final String url;
        final String newName;

        RenameInfo(String url, String newName) {
            this.url = url;
            this.newName = newName;
        }
    }

    static class RenameItemsInfo {
        final List<RenameInfo> items;

        RenameItemsInfo(List<RenameInfo> items) {
            this.items = items;
        }
    }

    /**
     * The new URLs, in the order of the items renamed.
     */
    static class RenameResponse {
        List<String> newPaths;
    }

    /**
     * The URLs the files were saved at, in the order they were uploaded.
     */
    static class SavedFilesUrls {
        List<String> savedUrlsList;
    }
}
