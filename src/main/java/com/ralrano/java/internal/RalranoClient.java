package com.ralrano.java.internal;

import android.content.Context;
import android.util.Log;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.Timber;
import com.ralrano.java.realtime.android.RalranoRealtimeAndroidApi;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RalranoClient class as the name implies, provide functionalities that client classes
 * need. They will not change the way they interact with the server. It also contains initializer of
 * functionality classes (e.g. {@link RalranoAuth}), you must <b>never</b> instantiate an objet of
 * any functionality classes! so use {@link Android#init(Config, Context)} or {@link
 * Default#init(Config, Storage)} methods to initiate SDK functionality as objects.
 *
 * @see Android#init(Config, Context)
 * @see Default#init(Config, Storage)
 */
public class RalranoClient {
	/**
	 * Base url of services talk to: the system property ralrano.url, read once when this class
	 * loads, or the given default.
	 */
	static final String BASE_URL = System.getProperty("ralrano.url", "https://api.ralrano.com/");
	/**
	 * SDK version.
	 */
	private static final String version = "0.5.3";
	/**
	 * Executor on which retrofit callbacks are delivered.
	 */
	private static Executor callbackExecutor;
	/**
	 * Shared {@link Gson} instance of the SDK.
	 */
	private static Gson gson = new Gson();
	/**
	 * In debug mode we set a {@link HttpLoggingInterceptor} to log every request and response
	 * body in {@link OkHttpClient}.
	 */
	private static boolean debugMode;
	/**
	 * the default timeout of most SDK functionalities except those who work with large file.
	 * Because that SDK use the same {@link RalranoClient#okHttpClient} if we change default timeout,
	 * in one class it will affect other classes!
	 */
	static final long DEFAULT_TIMEOUT = 10;

	/**
	 * Media type of multipart request bodies.
	 */
	static final String MEDIATYPE_MULTIPART = "multipart/form-data";

	/**
	 * Stays null until init or setStorage runs. getStorage and saveSdkData rely on it being set.
	 */
	private static Storage storage;


	static Gson getGsonInstance(){
		return gson;
	}

	//region private OkHttp responsibility funs

	/**
	 * {@link okhttp3.OkHttpClient} has a default {@link Executor}, but we use
	 * our {@link #callbackExecutor} to send back response.
	 * because of this we must set this executor for whole library before
	 * each request.
	 *
	 * @param _callbackExecutor an {@link Executor} to send back response on.
	 */
	static void _setCallbackExecutor(Executor _callbackExecutor){
		// Only read when createRetrofit builds a Retrofit. Retrofits built before a change keep
		// the executor they were given.
		callbackExecutor = _callbackExecutor;
	}

	public static Executor _callbackExecutor() {
		return callbackExecutor;
	}
	/**
	 * Holds {@link OkHttpClient} instance to use it globally.
	 */
	private static OkHttpClient okHttpClient;

	static OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/**
	 * Use this to override default client. You should create client in {@link
	 * #addDefaultInterceptorsToBuilder(OkHttpClient.Builder)}
	 *
	 *
	 * @param _okHttpClient your custom client.
	 */
	public static void _setOkHttpClient(OkHttpClient _okHttpClient) {
		// Call this before init to keep a custom client, because init builds the default client
		// only when none is set. Services set up earlier keep the client they were built with.
		okHttpClient = _okHttpClient;
	}

	/**
	 * this add essential intercepters to OkHttp library.
	 * <ol>
	 * <li> {@link RetryWithRefreshedTokenInterceptor}
	 * </ol>
	 *
	 * @param builder {@link OkHttpClient.Builder} to add interceptors on.
	 * @return {@link OkHttpClient.Builder} to client goes through an interceptor chain.
	 */
	static OkHttpClient.Builder addDefaultInterceptorsToBuilder(OkHttpClient.Builder builder) {
		// Application interceptors run in the order they are added. This one is outermost, and the
		// logger added below sees every request it passes down the chain.
		builder.addInterceptor(new RetryWithRefreshedTokenInterceptor());
		if (debugMode) {
			//to log each request and result for debugging
			try {
				// debugMode is read when the builder is assembled, so clients built before
				// _setDebugMode(true) get no logger. This check turns a missing logging dependency
				// into a clear IllegalStateException.
				Class.forName("okhttp3.logging.HttpLoggingInterceptor");
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("you must provide HttpLoggingInterceptor as a " +
				                                        "dependency", e);
			}
			HttpLoggingInterceptor okHttpLogger = new HttpLoggingInterceptor(
					new HttpLoggingInterceptor.Logger() {
						@Override
						public void log(String message) {
							Timber.tag("OkHttp").log(Log.DEBUG, message);
						}
					});
			// BODY logs request and response headers and full bodies, including the Authorization
			// header.
			okHttpLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
			builder.addInterceptor(okHttpLogger);
		}
		return builder;
	}
	//endregion

	public static void _setDebugMode(boolean debugMode) {
		// Must be called before init. Both the logging interceptor and the choice of Timber tree
		// read this flag only at init.
		RalranoClient.debugMode = debugMode;
	}

	static Converter.Factory getGsonConverterFactory(Gson gson) {
		// A null gson falls back to a new default Gson, not the shared instance.
		return GsonConverterFactory.create(gson == null ? new Gson() : gson);
	}

	/**
	 * Watch the implementation of {@link Storage.FileStorage} and {@link
	 * Storage.SharedPreferencesStorage} to implement your storage for different platforms. this
	 * will be used to store Some Data globally in SDK context. Like current user name and ...
	 *
	 * @return an instance implementing {@link Storage} interface.
	 */
	static Storage getStorage() {
		return storage;
	}

	static void setStorage(Storage testStorage){
		// Replaces whatever storage init assigned.
		storage=testStorage;
	}

	//region call backs to Response convertion

	/**
	 * Converts {@link RalranoCallBack} to Retrofit's {@link Callback} , calls {@link
	 * ExtraTask#perform(Object)} before that.
	 *
	 * @param callback {@link RalranoCallBack} you use when making Queries.
	 * @param extraTask an {@link ExtraTask} to do some staff on data received before calling
	 * callback.
	 * @param responseBodyConvertor an instance of {@link RalranoResponse.ConvertResponseBody} to
	 * manually convert type RAW of Retrofit response to K (type of response needed in result of query).
	 * @param <RAW> OkHttp level type of returned jSon.
	 * @param <K> type of response needed in result of query.
	 * @return {@link Callback} ready to attache to Retrofit generated Call.
	 */
	static <RAW, K> Callback<RAW> toRetrofitCallBack(
			final RalranoCallBack<K> callback, final List<ExtraTask<K>> extraTask,
			final RalranoResponse.ConvertResponseBody<RAW, K> responseBodyConvertor){
		return new Callback<RAW>() {
			@Override
			public void onResponse(Call<RAW> call, Response<RAW> response) {
				RalranoResponse<K> convertedResponse;
				// On success the body is converted, extra tasks run on it, then the callback
				// fires. On an error code no body is converted and no tasks run. Exceptions from
				// the converter or a task are not caught here.
				if(response.isSuccessful()) {
					convertedResponse = RalranoResponse.success(response.code(),
							responseBodyConvertor.convert(response.body()));
					doExtraTask(convertedResponse.body(), extraTask);
					callback.onResponse(convertedResponse);
				}else
					callback.onResponse(RalranoResponse.<K>error(response.code()));
			}

			@Override
			public void onFailure(Call<RAW> call, Throwable t) {
				// Transport failures are mapped to status codes by ralranoResponseFromException.
				callback.onResponse(RalranoClient.<K>ralranoResponseFromException(t));
			}
		};
	}

	/**
	 * Converts {@link RalranoCallBack} to Retrofit's {@link Callback} , calls {@link
	 * ExtraTask#perform(Object)} before that.
	 *
	 * @param callback {@link RalranoCallBack} you use when making Queries.
	 * @param extraTask an {@link ExtraTask} to do some staff on data received before calling
	 * callback.
	 * @param <K> type of response got in result of query.
	 * @return {@link Callback} ready to attache to Retrofit generated Call.
	 */
	static <K> Callback<K> toRetrofitCallBack(final RalranoCallBack<K> callback,
	                                          final List<ExtraTask<K>> extraTask) {
		// RAW and K are the same type here, so no conversion step is needed.
		return toRetrofitCallBack(callback, extraTask, new RalranoResponse.NoConvert<K>());
	}

	/**
	 * Converts {@link RalranoCallBack} to Retrofit's {@link Callback}
	 *
	 * @param callback {@link RalranoCallBack} you use when making Queries.
	 * @param <K> type of response got in result of query.
	 * @return {@link Callback} ready to attache to Retrofit generated Call.
	 */
	static <K> Callback<K> toRetrofitCallBack(RalranoCallBack<K> callback) {
		// A null task list means no extra tasks; doExtraTask skips null.
		return toRetrofitCallBack(callback, null);
	}

	/**
	 * method to translate exception to error code.
	 *
	 * @param t {@link Throwable} which is error.
	 * @param <K> type ot data which is parsed from jSon.
	 * @return a {@link RalranoResponse} corresponding to error happened.
	 */
	static <K> RalranoResponse<K> ralranoResponseFromException(Throwable t) {
		// Only these two IOException subtypes get their own codes. Anything else, such as a
		// refused connection, becomes an unknown response.
		if (t instanceof UnknownHostException) {
			return RalranoResponse.<K>error(HttpStatusCode.InternetAccessProblem.code(), t);
		} else if (t instanceof SocketTimeoutException) {
			return RalranoResponse.<K>error(HttpStatusCode.Timeout.code(), t);
		} else {
			//unknown !
			return RalranoResponse.<K>unknown(t);
		}
	}

	/**
	 * Do tasks that you need to manipulate files and return actual object for {@link
	 * RalranoCallBack} or {@link retrofit2.Response}. You can add as much task as you want.
	 *
	 * @param response files needed to process.
	 * @param extraTask a list of task must do processing.
	 * @param <K> type of file model to do tasks on.
	 */
	private static <K> void doExtraTask(K response, List<ExtraTask<K>> extraTask) {
		// Tasks run in list order on the same body, which may be null.
		if (extraTask != null)
			for (ExtraTask<K> t : extraTask)
				t.perform(response);
	}
	//endregion

	//region synchronous call to RalranoResponse

	/**
	 * A utility which execute a request and @{@link ExtraTask} which process response.
	 *
	 * @param request work to execute.
	 * @param extraTask few {@link ExtraTask} to process result (typically a {@link
	 * retrofit2.Response}).
	 * @param responseBodyConvertor an instance of {@link RalranoResponse.ConvertResponseBody} to
	 * manually convert type RAW of Retrofit response to K (type of response needed in result of query).
	 * @param <RAW> OkHttp level type of returned jSon.
	 * @param <K> type of result model to return as {@link RalranoResponse}.
	 * @return {@link RalranoResponse} of type K.
	 */
	static <RAW, K> RalranoResponse<K> executeRequestAndTasks(final Call<RAW> request,
	                                                        final List<ExtraTask<K>> extraTask,
	                                                         final RalranoResponse.ConvertResponseBody<RAW, K>
			                                                         responseBodyConvertor) {
		//response returned by executing the request.
		Response<RAW> requestResponse;
		//response will set and return.
		RalranoResponse<K> ralranoResponse;
		//catches connection problems or I/O problems and returns an error response.
		try {
			// Only IOException is turned into an error response. A RuntimeException from the
			// converter or a task reaches the caller.
			requestResponse = request.execute();
		} catch (IOException e) {
			return ralranoResponseFromException(e);
		}
		//extract result model from request response.
		if(requestResponse.isSuccessful()) {
			ralranoResponse = RalranoResponse.success(requestResponse.code(),
					responseBodyConvertor.convert(requestResponse.body()));
			//check and do tasks on the ralranoResponse.body.
			doExtraTask(ralranoResponse.body(), extraTask);
		}else
			ralranoResponse = RalranoResponse.error(requestResponse.code());
		return ralranoResponse;
	}
	/**
	 * A utility which execute a request and @{@link ExtraTask} which process response.
	 *
	 * @param request work to execute.
	 * @param extraTask few {@link ExtraTask} to process result (typically a {@link
	 * retrofit2.Response}).
	 * @param <K> type of result model to return as {@link RalranoResponse}.
	 * @return {@link RalranoResponse} of type K.
	 */
	static <K> RalranoResponse<K> executeRequestAndTasks(final Call<K> request,
                                                          final List<ExtraTask<K>> extraTask) {
		return executeRequestAndTasks(request, extraTask, new RalranoResponse.NoConvert<K>());
	}

	/**
	 * A utility which execute a request.
	 *
	 * @param request work to execute.
	 * @param <K> type of result model to return as {@link RalranoResponse}.
	 * @return {@link RalranoResponse} of type K.
	 */
	static <K> RalranoResponse<K> executeRequest(Call<K> request) {
		return executeRequestAndTasks(request, null);
	}
	//endregion

	/**
	 * Creates a {@link RequestBody} which {@link okhttp3.MediaType} is "text/plain" * from {@link
	 * String}.
	 *
	 * @param body String which hold data as you want to send it.
	 * @return {@link RequestBody} which {@link okhttp3.MediaType} is "text/plain" form {@link
	 * String}.
	 */
	static RequestBody stringToRequestBody(String body) {
		// OkHttp encodes the string as UTF-8 when the media type names no charset.
		return RequestBody.create(MediaType.parse("text/plain"), body);
	}


	/**
	 * Create Retrofit by base urls.
	 *
	 * @param baseUrl general base url of service.
	 * @param segmentBaseUrl additional url for spisific service.
	 * @return created service.
	 */
	static Retrofit createRetrofit(String baseUrl, String segmentBaseUrl, OkHttpClient client) {
		// A null converter factory makes createRetrofit use Gson.
		return createRetrofit(baseUrl, segmentBaseUrl, null, client);
	}

	/**
	 * Create Retrofit by base urls.
	 *
	 * @param baseUrl general base url of service.
	 * @param segmentBaseUrl additional url for spisific service.
	 * @param converterFactory is passed to {@link
	 * Retrofit.Builder#addConverterFactory(Converter.Factory)}. pass null to use a {@link
	 * GsonConverterFactory} (with default {@link Gson} instance).
	 * @return created service.
	 */
	@SuppressWarnings("ConstantConditions")
	static Retrofit createRetrofit(String baseUrl, String segmentBaseUrl, Converter.Factory
			converterFactory, OkHttpClient _client) {
		return new Retrofit.Builder()
				.client(_client == null ? getOkHttpClient() : _client)
				.callbackExecutor(_callbackExecutor())
				.addConverterFactory(converterFactory == null ? getGsonConverterFactory(gson) :
						converterFactory)
				.baseUrl(baseUrl + segmentBaseUrl)
				.build();
	}

	/**
	 * Common initializations for SDKs.
	 *
	 * @param config Your application credentials.
	 * @param storage an implementation of {@link Storage} to hold data.
	 */
	static void init(Config config, Storage storage){
		// The client and executor are set before the setup calls below, because those build their
		// Retrofits from them. Both are set only when null, so custom ones survive and a repeated
		// init reuses them.
		if(getOkHttpClient() == null)
			_setOkHttpClient(addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()).build());
		if (_callbackExecutor() == null)
			_setCallbackExecutor(Platform.get().defaultCallbackExecutor());
		RalranoClient.storage = storage;
		RalranoAuth.setupAuth(config.RALRANO_AUTH_ID, config.RALRANO_AUTH_CLIENT_KEY);
		RalranoObjectStorage.setupObjectStorage(config.RALRANO_OBJECT_STORAGE_ID);
		RalranoGame.setupGame(config.RALRANO_GAME_ID);
		RalranoCloudCode.setupCloudCode(config.RALRANO_CLOUDCODE_ID);
		RalranoStorage.setupStorage(config.RALRANO_FILE_STORAGE_ID);
		RalranoRealtimeAndroidApi.initialize(config.RALRANO_CONNECTIVITY_ID);
		RalranoFieldOperations.registerDefaultDecoders();
	}

	//region static inner classes to initialize SDK
	/**
	 * default implementation of this method. uses a default storage by creating a {@link
	 * Storage.FileStorage} file
	 */
	public static class Default{

		public static void init(Config config, Storage storage) {

			if (debugMode) {
				//add this only on debug mode to use this method
				// because this method dependent upon stacktrace

				Timber.plant(new Timber.JavaDebugTree());
			} else {

				//print errors to stderr
				Timber.plant(new Timber.Tree() {
					/**
					 * Override this to implement your own logging. This method will only be called
					 * when
					 * logging is enabled for the specified priority.
					 *
					 * @param priority One of the {@code Log.X} integers (i.e., {@link
					 * Log#DEBUG}).
					 * @param tag Explicit or inferred tag (or null).
					 * @param message Formatted log message.
					 * @param t Associated {@link Throwable} if any (or null).
					 * @see Log
					 */
					@Override
					protected void log(int priority, String tag, String message, Throwable t) {
						switch (priority) {
							case Log.ERROR:
							case Log.ASSERT:
							// Priority 10 is printed along with ERROR and ASSERT. Every other
							// priority is dropped.
							case 10:
								// A null or empty tag is printed as "Ralrano".
								System.err.println((Utils.isNullOrEmptyString(tag) ? "Ralrano" :
										tag) + "-> " + message);
								if(t != null) t.printStackTrace();
								break;
							default:
								break;
						}
					}
				});
			}

			Storage myStorage;
			if(storage == null){
				// With user.home "/home/u", this is the directory "/home/u/.Ralrano/0.5.3/".
				File storageDir = new File(
						System.getProperty("user.home") +
								File.separator +
								".Ralrano" +
								File.separator +
								version +
								File.separator);
				// Fails fast if the directory can neither be found nor created.
				if (!storageDir.exists())
					if (!storageDir.mkdirs())
						throw new IllegalStateException("couldn't create folder for file storage");
				myStorage = new Storage.FileStorage(storageDir + File.separator + "ralrano.storage");
			}else
				myStorage = storage;

			// Qualified on purpose: an unqualified init here would resolve to Default.init with
			// the same parameters and recurse.
			com.ralrano.java.internal.RalranoClient.init(config, myStorage);
		}

		public static void saveSdkData() {
			// Throws NullPointerException if neither init nor setStorage has run.
			com.ralrano.java.internal.RalranoClient.getStorage().persist();
		}
	}

	/**
	 * default implementation of this method. creates a {@link Storage.SharedPreferencesStorage}
	 * instance which is used to save data, then passes it to the common SDK initialization.
	 */
	public static class Android{

		public static void init(Config config, Context context) {
			if (debugMode) {
				//if we are in debug mode we may need to see our method and line number in log!
				Timber.plant(new Timber.AndroidDebugTree());
			} else {
				//forward logs to android Log in production mode
				Timber.plant(new Timber.Tree() {
					@Override
					protected void log(int priority, String tag, String message, Throwable t) {
						// Priority 10 goes to Log.e like ERROR. Any unlisted priority falls
						// through to Log.d.
						switch (priority) {
							case Log.WARN:
								Log.w(tag, message, t);
								break;
							case Log.ERROR:
							case 10:
								Log.e(tag, message, t);
								break;
							case Log.ASSERT:
								Log.wtf(tag, message, t);
								break;
							case Log.DEBUG:
							default:
								Log.d(tag, message, t);
						}
					}
				});
			}
			// Qualified because an unqualified init would resolve to Android.init and fail to
			// match a Storage argument. Each call creates a new SharedPreferencesStorage.
			com.ralrano.java.internal.RalranoClient.init(config, new Storage.SharedPreferencesStorage(context));
		}
	}
	//endregion
}
