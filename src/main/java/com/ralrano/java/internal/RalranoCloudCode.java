package com.ralrano.java.internal;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This class has get method but sometimes we are having problem with some kind of data (e.g. when we
 * use a String in {@link #runInBackground(String, Object, Class, RalranoCallBack)} or in {@link
 * #run(String, Object, Class)} methods).
 */
public class RalranoCloudCode {
	/**
	 * Cloud code gets its own client, with a 15 second connect timeout and the 10 second
	 * DEFAULT_TIMEOUT for reads, so the shared client keeps its defaults.
	 */
	public static final int CLOUD_CODE_TIMEOUT=15;
	private static String cloudCodeId;

	private static CloudCodeApiDefinition cloudCodeApiService ;

	/**
	 * Creates cloudCode call with every needed staff.
	 * Check to detect whether it's a string or an object.
	 * @param method name to run.
	 * @param param given parameter to function.
	 * @return a calls {@link retrofit2.Call} which not executed yet.
	 */
	private static Call<ResponseBody> cloudCodeCall(String method, Object param) {
		//create request body.
		RequestBody body = (param instanceof String) ? RalranoClient.stringToRequestBody
				((String) param) : RalranoClient.stringToRequestBody(RalranoClient
				.getGsonInstance().toJson(param));
		//get response.
		return cloudCodeApiService.performFunction((param instanceof String) ? null :
						"application/json",
				RalranoAuth.getBearerPlusToken(), cloudCodeId, method, body);
	}

	/**
	 * Run a cloud function and receive response asynchronously.
	 *
	 * @param method your cloud method name.
	 * @param param parameter to send.
	 * @param responseClassType type of response.
	 * @param callBack callback to receive response.
	 * @param <T> same as {@code responseClassType}.
	 */
	public static <T> void runInBackground(String method, Object param, final Class<T>
			responseClassType, final RalranoCallBack<T> callBack) {
		// A String param is sent as is, with no JSON content type. Any other object is serialized
		// by the shared Gson and sent as application/json.
		cloudCodeCall(method, param).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if(response.isSuccessful()) {

					//read string result first.
					//use ResponseBody, because if response type is string,
					// and gson should Converts it to json, an error will occur.
					String stringResult = null;
					try {
						// If reading the body fails, the callback gets the error instead of a result.
						stringResult = response.body().string();
					} catch (IOException e) {
						e.printStackTrace();
						callBack.onResponse( RalranoClient.<T>ralranoResponseFromException(e) );
						return;
					}
					//check to create an instance of requested type or string.
					T result = (String.class == responseClassType) ?
							(T) stringResult
							: RalranoClient.getGsonInstance().fromJson(stringResult, responseClassType);

					callBack.onResponse( RalranoResponse.success(response.code(), result) );
				}else
					callBack.onResponse( RalranoResponse.<T>error(response.code()) );
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				callBack.onResponse( RalranoClient.<T>ralranoResponseFromException(t) );
			}
		});
	}

	/**
	 * Executes a cloud code synchronously on current thread.
	 *
	 * @param method your cloud method name.
	 * @param param parameter to send to function.
	 * @param clazz type of result.
	 * @param <T> same as {@code clazz}
	 */
	public static <T> RalranoResponse<T> run(String method, Object param,
	                                          final Class<T> clazz) {
		//holds the executed call's response.
		Response<ResponseBody> response;
		//raw string sent from server.
		String raw;
		try {
			// The body is read only for successful responses. string() consumes and closes it.
			response = cloudCodeCall(method, param).execute();
			//an unsuccessful response has no body.
			raw = response.isSuccessful() ? response.body().string() : null;
		} catch (IOException e) {
			return RalranoClient.ralranoResponseFromException(e);
		}

		RalranoResponse<T> ralranoResponse;
		if(response.isSuccessful()) {
			/*
			 * Check whether it's a string.
			 *
			 * Sometimes we need get json value of string type back as response,
			 * that it's a bit hard to do Converts string to sing and assure we have got
			 * an error or a success response. This implementation do not overcome all
			 * problem. but it handle jSon string response perfectly.
			 */
			T result = (String.class == clazz) ?
					(T) raw
					: RalranoClient.getGsonInstance().fromJson(raw, clazz);
			ralranoResponse = RalranoResponse.success(response.code(), result);
		}else
			ralranoResponse = RalranoResponse.error(response.code());
		return ralranoResponse;
	}

	static void setupCloudCode(String cloudCodeId) {
		// Must be set before any call is made, because every request passes this id.
		RalranoCloudCode.cloudCodeId = cloudCodeId;
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
				.connectTimeout(CLOUD_CODE_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS);

		// ToStringConverterFactory handles only String. Retrofit's built-in converters still cover
		// ResponseBody and RequestBody.
		Retrofit retrofit = RalranoClient.createRetrofit(
				RalranoClient.BASE_URL,
				"cloud-code/",
				new ToStringConverterFactory(),
				RalranoClient.addDefaultInterceptorsToBuilder(clientBuilder).build());
		cloudCodeApiService = retrofit.create(CloudCodeApiDefinition.class);
	}

	static class ToStringConverterFactory extends Converter.Factory {
		static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

		@Override
		public Converter<ResponseBody, ?> responseBodyConverter(Type type,
		                                                        Annotation[] annotations,
		                                                        Retrofit retrofit) {
			if (String.class.equals(type)) {
				return new Converter<ResponseBody, String>() {
					@Override
					public String convert(ResponseBody value) throws IOException {
						return value.string();
					}
				};
			}
			// Returning null lets Retrofit try the next factory for this type.
			return null;
		}

		@Override
		public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[]
				parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
			if (String.class.equals(type)) {
				return new Converter<String, RequestBody>() {
					@Override
					public RequestBody convert(String value) throws IOException {
						return RequestBody.create(MEDIA_TYPE, value);
					}
				};
			}
			return null;
		}
	}
}
