/*
 * Builds one Retrofit implementation of ApiClientInterface on the first request and returns that
 * same instance on every later call. The build wires three pieces together. The first is a Gson
 * instance with custom deserializers for six model types. The second is an OkHttp client whose
 * cookie jar reads a process-wide cookie handler backed by PersistentCookieStore. The third is an
 * RxJava call adapter that runs calls on the io scheduler, so every call made through the returned
 * interface shares cookies, parsing rules and threading.
 */
package com.quadaren.hotmale.http;

import android.content.Context;

import com.quadaren.hotmale.deserializers.ChatMessagesDeserializer;
import com.quadaren.hotmale.deserializers.UserDeserializer;
import com.quadaren.hotmale.deserializers.UserHTTPDeserializer;
import com.quadaren.hotmale.deserializers.UserProfileDeserializer;
import com.quadaren.hotmale.deserializers.UserSettingDeserializer;
import com.quadaren.hotmale.deserializers.VaultRequestsDeserializer;
import com.quadaren.hotmale.model.ChatMessages;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.model.VaultRequestsHTTP;
import com.quadaren.hotmale.utils.PersistentCookieStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class ApiClientFactory {

    /**
     * Cached client shared by every caller; it stays null until the first getApiClient call fills
     * it.
     */
    private static ApiClientInterface apiClient;

    /**
     * Read once at class load from the hotmale.api.url system property, or the default if it is
     * absent; Retrofit resolves each relative endpoint path against it, so it must end with a
     * slash.
     */
    private static final String baseUrl = System.getProperty("hotmale.api.url", "https://api.example/v3.1/android/api/");


    /**
     * Evaluated once when the class loads, so a later change of the device locale is not reflected
     * here.
     */
    public static final String language = Locale.getDefault().getLanguage();


    /**
     * The context is only used on the first call, to open the cookie store; later calls return the
     * cached client and ignore it.
     */
    public static ApiClientInterface getApiClient(final Context context) {

        if (apiClient == null) {

            OkHttpClient client;
            Gson gson;
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Makes each returned Observable subscribe on the io scheduler, so callers need no
            // subscribeOn of their own.
            RxJavaCallAdapterFactory adapterFactory = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Types registered here are parsed by their custom deserializers; every other response
            // type falls back to Gson's reflection-based field mapping.
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<User>() {
                    }.getType(),
                    new UserDeserializer())
                    .create();
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<UserHTTP>() {
                    }.getType(),
                    new UserHTTPDeserializer())
                    .create();
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<Setting>() {
                    }.getType(),
                    new UserSettingDeserializer())
                    .create();
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<UserProfileHTTP>() {
                    }.getType(),
                    new UserProfileDeserializer())
                    .create();
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<VaultRequestsHTTP>() {
                    }.getType(),
                    new VaultRequestsDeserializer())
                    .create();
            gsonBuilder.registerTypeAdapter(
                    new TypeToken<ChatMessages>() {
                    }.getType(),
                    new ChatMessagesDeserializer())
                    .create();

            gson = gsonBuilder.create();


            // request bodies carry passwords and tokens, so only request lines are logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            try {
                // Installs the cookie manager as the JVM-wide default handler, which the cookie
                // jar below reads; if construction throws, the error is only printed and whatever
                // default was set before stays in place.
                CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Connection failures are not retried by OkHttp, so a failed POST reaches the
            // subscriber as an error instead of being sent a second time.
            client = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(chain.request());
                        }

                    }).cookieJar(new JavaNetCookieJar(CookieHandler.getDefault())).build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            // Retrofit checks each method's annotations when that method is first invoked, so a
            // malformed declaration fails at that call rather than here.
            apiClient = retrofit.create(ApiClientInterface.class);

        }

        return apiClient;
    }
}
