package maha;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The AEPS backend. Every call answers with a JSON array whose first element carries StatusCode
 * and Message.
 */
public interface AepsApiService {

    String BASE_URL = "https://uat.payments.example/AEPS/";

    /**
     * Answers are handed to the main thread, where the screens show them.
     *
     * @param baseUrl the backend's URL; the system property aeps.baseUrl, where set, replaces it
     */
    static AepsApiService create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("aeps.baseUrl", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(AepsApiService.class);
    }

    @POST("ChangeDevice")
    Call<ArrayList<AepsResponseItem>> submitDevice(@Body AepsDeviceRequest request);

    /** Body: UserId, Password, BcId, CustNo. */
    @POST("BalanceEnquiry")
    Call<JsonArray> balanceEnquiry(@Body Map<String, String> request);

    /** Body: UserId, Password, BcId, CustNo, Amount. */
    @POST("CashWithdrawal")
    Call<JsonArray> cashWithdrawal(@Body Map<String, String> request);
}
