package api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit client of the fit finder's upload (measurement) server.
 */
public class ApiClient {
    /**
     * Base URL of the upload server. A run or a test points it at the stand-in server.
     */
    public static String baseUrl = "https://dev.partner.example/";

    private static Service service;
    private static String serviceUrl;

    public interface Service {
        @Multipart
        @POST("upload")
        Call<UploadResult> upload(@Query("stage") int stage, @Part MultipartBody.Part file);
    }

    public static synchronized Service getService() {
        if (service == null || !baseUrl.equals(serviceUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // 안드로이드와 같이 콜백은 메인 스레드에서 받는다.
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
            serviceUrl = baseUrl;
        }
        return service;
    }
}
