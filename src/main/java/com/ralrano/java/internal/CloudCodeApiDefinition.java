package com.ralrano.java.internal;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Calls of the cloud code service, relative to BASE_URL + "cloud-code/".
 */
interface CloudCodeApiDefinition {
    /**
     * Runs a function. A null contentType sends no Content-Type header, so the body's own type
     * goes.
     */
    @POST("{cloudCodeId}/{method}")
    Call<ResponseBody> performFunction(@Header("Content-Type") String contentType,
                                       @Header("Authorization") String bearer,
                                       @Path("cloudCodeId") String cloudCodeId,
                                       @Path("method") String method,
                                       @Body RequestBody body);
}
