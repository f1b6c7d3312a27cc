/*
 * Declares, as a Retrofit interface, every server call the driver app makes, from sign-in and
 * settings through bank details, wallet and points, to trip requests, trip steps, documents and
 * vehicles. Callers get an instance with ApiClient.getRetrofit().create(ProviderApi.class) and
 * enqueue the returned Call; each path is resolved against the Retrofit base URL. Most calls are
 * POSTs whose JSON body carries the provider id and session token along with the call's own
 * fields. Three are multipart uploads, country_city_list is a body-less GET, and getDirections
 * goes to a full URL of its own.
 */
package com.jalnoria.eber.driver.api;

import com.jalnoria.eber.driver.models.datamodels.dataappandponit;
import com.jalnoria.eber.driver.models.responsemodels.BankDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.CardsResponse;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.NewsDataRespone;
import com.jalnoria.eber.driver.models.responsemodels.PaymentResponse;
import com.jalnoria.eber.driver.models.responsemodels.PonitsHistoryResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderResponse;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehiclesResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.responsemodels.codeCard;
import com.jalnoria.eber.driver.models.responsemodels.ponitwallet;
import com.jalnoria.eber.driver.models.responsemodels.shippingcenters;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * REST calls of the driver app. JSON calls take a body built by ApiClient.createJsonBody.
 */
public interface ProviderApi {

    /**
     * Sign-in returns the same ProviderDataResponse as register and updateProviderDetail, so one
     * parser handles the provider record from all three.
     */
    @POST("provider/login")
    Call<ProviderDataResponse> login(@Body RequestBody body);

    @POST("provider/verify_phone")
    Call<VerificationResponse> verifyPhone(@Body RequestBody body);

    @POST("provider/request_otp_for_password")
    Call<VerificationResponse> requestOtpForPassword(@Body RequestBody body);

    @POST("provider/check_otp")
    Call<IsSuccessResponse> checkOtp(@Body RequestBody body);

    @POST("provider/check_registered")
    Call<VerificationResponse> checkProviderRegistered(@Body RequestBody body);

    @POST("provider/reset_password")
    Call<IsSuccessResponse> resetPassword(@Body RequestBody body);

    @POST("provider/forgot_password")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);

    @POST("provider/logout")
    Call<IsSuccessResponse> logout(@Body RequestBody body);

    @POST("provider/app_settings")
    Call<SettingsDetailsResponse> getAppSettings(@Body RequestBody body);

    /**
     * The only call here with no body and no token, so it can run before any sign-in.
     */
    @GET("country_city_list")
    Call<CountriesResponse> getCountryCityList();

    /**
     * Each map entry is sent as a form part named by its key, and the picture goes as a file part
     * beside them; Retrofit leaves out a part passed as null.
     */
    @Multipart
    @POST("provider/update_detail")
    Call<ProviderDataResponse> updateProviderDetail(@Part MultipartBody.Part pictureData,
                                                    @PartMap Map<String, RequestBody> params);

    @POST("provider/verification")
    Call<VerificationResponse> getVerification(@Body RequestBody body);

    @POST("provider/update_setting")
    Call<IsSuccessResponse> updateProviderSetting(@Body RequestBody body);

    @POST("provider/apply_referral_code")
    Call<IsSuccessResponse> applyProviderReferralCode(@Body RequestBody body);

    @POST("provider/referral_credit")
    Call<IsSuccessResponse> getProviderReferralCredit(@Body RequestBody body);

    @POST("provider/bank_detail")
    Call<BankDetailResponse> getBankDetail(@Body RequestBody body);

    /**
     * The three image parts are independent file parts; the text fields travel in the part map.
     */
    @Multipart
    @POST("provider/add_bank_detail")
    Call<IsSuccessResponse> addBankDetail(@PartMap Map<String, RequestBody> params,
                                          @Part MultipartBody.Part front,
                                          @Part MultipartBody.Part back,
                                          @Part MultipartBody.Part additional);

    @POST("provider/delete_bank_detail")
    Call<IsSuccessResponse> deleteBankDetail(@Body RequestBody body);

    /**
     * The invoice and trip_detail both answer with InvoiceResponse, so one model serves the
     * end-of-trip invoice and a past trip's detail.
     */
    @POST("provider/invoice")
    Call<InvoiceResponse> getProviderInvoice(@Body RequestBody body);

    @POST("provider/pay_payment")
    Call<PaymentResponse> payPayment(@Body RequestBody body);

    @POST("provider/submit_invoice")
    Call<IsSuccessResponse> submitProviderInvoice(@Body RequestBody body);

    @POST("provider/give_rating")
    Call<IsSuccessResponse> giveProviderRating(@Body RequestBody body);

    /**
     * Daily and weekly earnings share EarningResponse; the two differ only in the path.
     */
    @POST("provider/daily_earning")
    Call<EarningResponse> getProviderDailyEarningDetail(@Body RequestBody body);

    @GET
    Call<ResponseBody> getDirections(@Url String directionsUrl, @QueryMap Map<String, String> params);

    @POST("provider/cards")
    Call<CardsResponse> getCards(@Body RequestBody body);

    /**
     * Wallet transfer and card-code redemption share the codeCard response model.
     */
    @POST("provider/wallet_transfer")
    Call<codeCard> walletTransfer(@Body RequestBody body);

    @POST("provider/apply_card_code")
    Call<codeCard> applyCardCode(@Body RequestBody body);

    @POST("provider/check_phone")
    Call<IsSuccessResponse> checkDriverPhone(@Body RequestBody body);

    @POST("shipping_centers")
    Call<shippingcenters> getShippingCenters(@Body RequestBody body);

    @POST("provider/news")
    Call<NewsDataRespone> getNewsHistory(@Body RequestBody body);

    /**
     * Points history and wallet history both parse into PonitsHistoryResponse.
     */
    @POST("provider/points_history")
    Call<PonitsHistoryResponse> getPointsHistory(@Body RequestBody body);

    @POST("provider/infos")
    Call<dataappandponit> getProviderInfos(@Body RequestBody body);

    @POST("provider/points_wallet")
    Call<ponitwallet> getPointsWallet(@Body RequestBody body);

    @POST("type_cities")
    Call<TypesResponse> getTypeCitys(@Body RequestBody body);

    @POST("provider/weekly_earning")
    Call<EarningResponse> getProviderWeeklyEarningDetail(@Body RequestBody body);

    @POST("provider/trip_history")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody body);

    @POST("provider/trip_detail")
    Call<InvoiceResponse> getTripDetail(@Body RequestBody body);

    @POST("provider/wallet_history")
    Call<PonitsHistoryResponse> getWalletHistory(@Body RequestBody body);

    /**
     * MapFragment sends only provider_id and token here and passes the returned provider to the
     * toolbar and drawer header.
     */
    @POST("provider/detail")
    Call<ProviderResponse> getProviderDetail(@Body RequestBody body);

    /**
     * MapFragment sends provider_id, token and trip_id and uses the answer to show or drop the
     * pending request.
     */
    @POST("provider/trip_request")
    Call<TripsResponse> getTripRequest(@Body RequestBody body);

    /**
     * The body carries trip_id and is_provider_accepted, 1 to accept or 0 to reject.
     */
    @POST("provider/respond_trip")
    Call<IsSuccessResponse> respondsTrip(@Body RequestBody body);

    /**
     * Reads the trip's current step without changing it; TripFragment uses it when its screen
     * first opens.
     */
    @POST("provider/trip_status")
    Call<TripStatusResponse> getTripStatus(@Body RequestBody body);

    /**
     * Carries trip_status, the step to move to, and waiting_time when that step is 4; the answer
     * has the same shape as getTripStatus.
     */
    @POST("provider/set_trip_status")
    Call<TripStatusResponse> setTripStatus(@Body RequestBody body);

    @POST("provider/register")
    Call<ProviderDataResponse> register(@Body RequestBody body);

    @POST("provider/documents")
    Call<DocumentResponse> getDocuments(@Body RequestBody body);

    /**
     * Same multipart layout as updateProviderDetail: one file part plus named text parts.
     */
    @Multipart
    @POST("provider/upload_document")
    Call<DocumentResponse> uploadDocument(@Part MultipartBody.Part pictureData,
                                          @PartMap Map<String, RequestBody> params);

    /**
     * Listing, adding and updating vehicles all return VehiclesResponse.
     */
    @POST("provider/vehicles")
    Call<VehiclesResponse> getVehicles(@Body RequestBody body);

    @POST("provider/add_vehicle")
    Call<VehiclesResponse> addVehicle(@Body RequestBody body);

    @POST("provider/update_vehicle")
    Call<VehiclesResponse> updateVehicle(@Body RequestBody body);
}
