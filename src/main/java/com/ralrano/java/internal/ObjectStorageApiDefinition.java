package com.ralrano.java.internal;

import com.google.gson.JsonArray;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Calls of the object storage service, relative to BASE_URL + "object-storage/". The storage id
 * and the bearer token are added by the client {@link
 * RalranoObjectStorage#setupObjectStorage(String)} builds. Insert and Update take each field's
 * encoded operation ({"__op": ...}).
 */
interface ObjectStorageApiDefinition {
    /**
     * Answers with the new object's _id and createdAt.
     */
    @POST("classes/{className}")
    Call<ResponseBody> Insert(@Path("className") String className, @Body Map<String, Object> operations);

    /**
     * Answers with the object's updatedAt.
     */
    @PUT("classes/{className}/{objectId}")
    Call<ResponseBody> Update(@Path("className") String className, @Path("objectId") String objectId,
                              @Body Map<String, Object> operations);

    @DELETE("classes/{className}/{objectId}")
    Call<Void> Delete(@Path("className") String className, @Path("objectId") String objectId);

    /**
     * Body: {"where": {key: encoded value}}. Answers with the objects whose fields equal all of
     * them.
     */
    @POST("classes/{className}/query")
    Call<JsonArray> Query(@Path("className") String className, @Body Map<String, Object> query);
}
