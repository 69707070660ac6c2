package mx.velvatec.interschool.io;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services: one for the admin server that lists the schools, and one for the
 * school server at http://dominio/ of the domain last set.
 */
public class RestAPIGenerator {

    /** System property that points the admin server elsewhere, e.g. at a server on this machine. */
    public static final String ADMIN_URL_PROPERTY = "interschool.admin.url";
    private static final String ADMIN_URL = "http://localhost:8080/";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Call callbacks run on the main thread, as the views they touch need. */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
    private static String baseUrl;

    public static RestAPIService getApiEscuelas() {
        return build(System.getProperty(ADMIN_URL_PROPERTY, ADMIN_URL), CLIENT);
    }

    public static RestAPIService getPublicaciones(String dominio) {
        changeAPIBaseUrl(dominio);
        return build(baseUrl, CLIENT);
    }

    public static void changeAPIBaseUrl(String dominio) {
        baseUrl = "http://" + dominio + "/";
    }

    public static <S> S createService(Class<S> serviceClass, String user, String password) {
        final String credenciales = Credentials.basic(user, password);
        OkHttpClient client = CLIENT.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder().header("Authorization", credenciales).build();
                return chain.proceed(request);
            }
        }).build();
        return retrofit(baseUrl, client).create(serviceClass);
    }

    private static RestAPIService build(String url, OkHttpClient client) {
        return retrofit(url, client).create(RestAPIService.class);
    }

    private static Retrofit retrofit(String url, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
