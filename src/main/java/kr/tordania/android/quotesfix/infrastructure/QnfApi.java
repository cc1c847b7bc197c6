/*
 * Declares the app's HTTP endpoints as a Retrofit interface, one method per request, followed by
 * the Gson-mapped body type each request returns. Every response type extends QnfServiceResponse,
 * so each body also carries the error field that BaseCallback checks before its own payload is
 * used. Every path starts with "/", which Retrofit resolves from the host root of the base URL.
 * Classes nested in an interface are implicitly public and static, so Gson can build them without
 * an outer instance.
 */
package kr.tordania.android.quotesfix.infrastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Adjustment;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Car;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.EstimateSheet;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Login;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Makes;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Payment;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.PaymentFail;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Quote;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.QuotesUserCar;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Review;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Schedule;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Service;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.ServiceType;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Shop;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.UserCar;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface QnfApi {

    /**
     * Returns a single Makes object, not a list. The {make_name} segments of the following
     * endpoints take a make name as a plain String.
     */
    @GET ("/qapi/1/car/makes/all")
    Call<MakesResponse> getMakes ();

    @GET ("/qapi/1/car/makes/{make_name}/models/{model_name}/years")
    Call<CarYearsResponse> getCarYears (@Path ("make_name") String make, @Path ("model_name") String model);

    @GET ("/qapi/1/car/makes/{make_name}/models/names")
    Call<ModelNamesResponse> getModelNames (@Path ("make_name") String make);

    /**
     * Narrows make, model and year down to a list of Car entries. year is a String here, while
     * CarYearsResponse holds Integer years, so callers must convert. For example, getTrims("X",
     * "Y", "2015") requests /qapi/1/car/makes/X/models/Y/years/2015/trims.
     */
    @GET ("/qapi/1/car/makes/{make_name}/models/{model_name}/years/{year}/trims")
    Call<CarsResponse> getTrims (
            @Path ("make_name") String make,
            @Path ("model_name") String model,
            @Path ("year") String year);

    @GET ("/qapi/1/services/types")
    Call<ServiceTypesResponse> getServiceTypes ();

    /**
     * The int id goes into the path, so an id of 3 requests /qapi/1/services/types/3/services.
     */
    @GET ("/qapi/1/services/types/{service_type_id}/services")
    Call<ServicesResponse> getServices (@Path ("service_type_id") int serviceType);

    @FormUrlEncoded
    @POST ("/qapi/1/device/token")
    Call<DeviceTokenResponse> registerDeviceToken (@Field ("device_token") String deviceToken);

    /**
     * BaseCallback compares the request URL to getBaseUrl() + "/qapi/1/signin" to turn a 400 into
     * a NeutralOption event. Changing this path means changing that string as well.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/signin")
    Call<LoginResponse> signIn (@Field ("email") String email, @Field ("passwd") String pwd,
                                @Field ("lang") String lang);

    /**
     * Returns the same response type as signIn. BaseCallback matches this path the same way,
     * turning error 1001 into a DismissOption event instead of a dialog.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/signup")
    Call<LoginResponse> signUp (@Field ("email") String email, @Field ("passwd") String pwd,
                                @Field ("nick") String nick, @Field ("lang") String lang,
                                @Field ("from") String from);

    /**
     * The argument is sent unchanged under the form field "passwd". Nothing in this interface
     * transforms it.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/change")
    Call<PasswordResponse> changePassword (@Field ("passwd") String pwdHash);

    @FormUrlEncoded
    @POST ("/qapi/1/forgot")
    Call<PasswordResponse> forgotPassword (@Field ("email") String email);

    /**
     * The user id goes in the path, and the card type and card string go in the form body. The
     * response has no payload beyond the shared error field.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/card")
    Call<CardAddResponse> addCard (@Path ("user_id") long user_id,
                                   @Field ("type") int type,
                                   @Field ("card") String card);

    /**
     * Uses the same path as addCard plus /delete. card_id is passed as a String, not a number.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/card/delete")
    Call<CardDeleteResponse> deleteCard (@Path ("user_id") long userId,
                                         @Field ("type") int type,
                                         @Field ("card_id") String cardId);

    /**
     * Returns the user's quotes grouped under the "quotes_user_cars" key, not a flat list of
     * Quote.
     */
    @GET ("/qapi/1/users/{user_id}/user_cars/quotes")
    Call<UserCarQuotesResponse> getUserCarQuotes (@Path ("user_id") long user_id);

    @GET ("/qapi/1/users/{user_id}/cars/{user_car_id}/quotes")
    Call<QuotesResponse> getCarQuotes (@Path ("user_id") long user_id,
                                       @Path ("user_car_id") long user_car_id);

    /**
     * Needs all three ids in the path, so the caller must know which car the quote belongs to.
     */
    @GET ("/qapi/1/users/{user_id}/cars/{user_car_id}/quotes/{quote_id}")
    Call<QuoteResponse> getQuote (@Path ("user_id") long user_id,
                                  @Path ("user_car_id") long user_car_id,
                                  @Path ("quote_id") long quote_id);

    @GET ("/qapi/1/users/{user_id}/quotes/{quote_id}/estimate_sheets/{estimate_sheet_id}")
    Call<EstimateSheetResponse> getEstimateSheet (@Path ("user_id") long user_id,
                                                  @Path ("quote_id") long quote_id,
                                                  @Path ("estimate_sheet_id") long estimate_sheet_id );

    @FormUrlEncoded
    @POST ("/qapi/1/quotes/{quote_id}/schedule")
    Call<ScheduleResponse> createScheduleWithPayment(@Path ("quote_id") long quote_id,
                                                     @Field ("shop_id") long shop_id,
                                                     @Field ("type") int type,
                                                     @Field ("title") String title,
                                                     @Field ("main_desc") String main_desc,
                                                     @Field ("status") int status,
                                                     @Field ("start_at") long start_at,
                                                     @Field ("end_at") long end_at,
                                                     @Field ("payment_type") int payment_type,
                                                     @Field ("card_id") String card_id,
                                                     @Field ("free_service_ids") String free_service_ids);

    /**
     * Hits the same endpoint but carries no payment fields, so the server receives no payment_type
     * or card_id.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/quotes/{quote_id}/schedule")
    Call<ScheduleResponse> createSchedule(@Path ("quote_id") long quote_id,
                                          @Field ("shop_id") long shop_id,
                                          @Field ("type") int type,
                                          @Field ("title") String title,
                                          @Field ("main_desc") String main_desc,
                                          @Field ("status") int status,
                                          @Field ("start_at") long start_at,
                                          @Field ("end_at") long end_at,
                                          @Field ("free_service_ids") String free_service_ids);

    /**
     * The payment variant of the adjust call. It adds payment_type and card_id to the choice field
     * on the same URL as adjustEstimateSheet.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/adjustment/quotes/{quote_id}/estimate_sheets/{estimate_sheet_id}/adjust")
    Call<EstimateSheetResponse> adjustEstimateSheetWithPayment ( @Path ( "user_id" ) long user_id,
                                                                 @Path ( "quote_id" ) long quote_id,
                                                                 @Path ( "estimate_sheet_id" ) long estimate_sheet_id,
                                                                 @Field ( "choice" ) int choice,
                                                                 @Field ( "payment_type" ) int paymentType,
                                                                 @Field ( "card_id" ) String cardId );

    /**
     * Sends only choice. Both adjust variants return the estimate sheet under "estimate_sheet".
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/adjustment/quotes/{quote_id}/estimate_sheets/{estimate_sheet_id}/adjust")
    Call<EstimateSheetResponse> adjustEstimateSheet ( @Path ( "user_id" ) long user_id,
                                                      @Path ( "quote_id" ) long quote_id,
                                                      @Path ( "estimate_sheet_id" ) long estimate_sheet_id,
                                                      @Field ( "choice" ) int choice );

    /**
     * Changes the start and end of an existing schedule, which is picked by schedule_id under the
     * quote's path.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/quotes/{quote_id}/schedule/update")
    Call<ScheduleUpdateResponse> updateSchedule(@Path ("quote_id") long quote_id,
                                                @Field ("schedule_id") long schedule_id,
                                                @Field ("start_at") long start_at,
                                                @Field ("end_at") long end_at);

    @GET ("/qapi/1/shops/{shop_id}/schedules/available")
    Call<AvailableSchedulesResponse> getAvailableSchedules(@Path ("shop_id") long shop_id);

    @Multipart
    @POST ("/qapi/1/users/{user_id}/quotes/{quoteid}/review")
    Call<ReviewAddResponse> addReview ( @Path ( "user_id" ) long user_id,
                                        @Path ( "quoteid" ) long quote_id,
                                        @Part ( "shop_id" ) okhttp3.RequestBody shop_id,
                                        @Part ( "quote_id" ) okhttp3.RequestBody quoteIdPart,
                                        @Part ( "car_id" ) okhttp3.RequestBody carId,
                                        @Part ( "point" ) okhttp3.RequestBody point,
                                        @Part ( "main_desc" ) okhttp3.RequestBody mainDesc,
                                        @PartMap Map<String, okhttp3.RequestBody> map );

    @GET ("/qapi/1/reviews/{review_id}")
    Call<ReviewResponse> getReview (@Path ("review_id") long review_id);

    @GET ("/qapi/1/reviews")
    Call<ReviewsResponse> getReviews();

    @GET ("/qapi/1/shops/{shop_id}")
    Call<ShopResponse> getShop (@Path ("shop_id") long shop_id);

    @GET ("/qapi/1/users/{user_id}/cars")
    Call<UserCarsResponse> getUserCars (@Path ("user_id") long user_id);

    @GET ("/qapi/1/users/{user_id}/adjustment")
    Call<AdjustmentResponse> getAdjustment (@Path ("user_id") long user_id);

    /**
     * error_code becomes a query parameter, so getPaymentFail(5, 2013) requests
     * /qapi/1/users/5/payment/fail?error_code=2013.
     */
    @GET ("/qapi/1/users/{user_id}/payment/fail")
    Call<PaymentFailResponse> getPaymentFail (@Path ("user_id") long user_id, @Query ("error_code") int errorCode);

    /**
     * Charges for a quote. The quote id goes in the form body here, not in the path.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/payment/charge")
    Call<PaymentChargeResponse> chargePayment (@Path ("user_id") long user_id,
                                                @Field ("type") int type,
                                                @Field ("card_id") String card_id,
                                                @Field ("quote_id") long quote_id);

    @POST ("/qapi/1/users/{user_id}/cars/{user_car_id}/delete")
    Call<CarDeleteResponse> deleteUserCar (@Path ("user_id") long user_id, @Path ("user_car_id") long user_car_id);

    /**
     * BaseCallback turns error 1004 into a TitleText event carrying the server's message.
     */
    @POST ("/qapi/1/users/{user_id}/quotes/{quote_id}/delete")
    Call<QuoteDeleteResponse> deleteQuote (@Path ("user_id") long user_id, @Path ("quote_id") long quote_id);

    /**
     * The car id is in the path, and the new number is sent as the form field phone_num.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/cars/{user_car_id}/phone/update")
    Call<PhoneUpdateResponse> updatePhone (@Path ("user_id") long user_id,
                                           @Path ("user_car_id") long user_car_id,
                                           @Field ("phone_num") String phoneNum);

    @GET ("/qapi/1/users/{user_id}/payments")
    Call<PaymentsResponse> getPayments(@Path("user_id") long userId);

    /**
     * car_id is numeric, while vin and phone_num are sent as strings in the form body.
     */
    @FormUrlEncoded
    @POST ("/qapi/1/users/{user_id}/car")
    Call<UserCarResponse> addCar (@Path ("user_id") long user_id, @Field ("car_id") long car_id, @Field ("vin") String vin, @Field ("phone_num") String phoneNum);

    /**
     * Every field is a RequestBody part, so plain values and any extra parts travel in one
     * multipart request. partMap adds further parts under its keys.
     */
    @Multipart
    @POST ("/qapi/1/users/{user_id}/quote")
    Call<QuoteCreateResponse> createQuote (@Path ("user_id") long user_id,
                                           @Part ("user_car_id") okhttp3.RequestBody userCarId,
                                           @Part ("location") okhttp3.RequestBody location,
                                           @Part ("state") okhttp3.RequestBody state,
                                           @Part ("city") okhttp3.RequestBody city,
                                           @Part ("service_type_id") okhttp3.RequestBody serviceTypeId,
                                           @Part ("service_ids") okhttp3.RequestBody serviceIds,
                                           @Part ("insurance_company") okhttp3.RequestBody insuranceCompany,
                                           @Part ("insurance_claim_no") okhttp3.RequestBody insuranceClaimNo,
                                           @Part ("main_desc") okhttp3.RequestBody mainDesc,
                                           @PartMap Map<String, okhttp3.RequestBody> partMap);

    // ===== response classes =====

    class DeviceTokenResponse extends QnfServiceResponse {
        @SerializedName("result")
        public String result;
    }

    /**
     * Gson leaves a field at its default when the JSON lacks its key, so login is null whenever
     * "login" is absent.
     */
    class LoginResponse extends QnfServiceResponse {
        @SerializedName("login")
        public Login login;
    }

    /**
     * Carries no payload of its own, so success is judged only by the inherited error being null.
     * The other empty response classes below work the same way.
     */
    class PasswordResponse extends QnfServiceResponse {

    }

    class MakesResponse extends QnfServiceResponse {
        @SerializedName("makes")
        public Makes makes;
    }

    /**
     * The JSON key "model_names" maps to modelNames. The names are plain strings usable as
     * {model_name} path values.
     */
    class ModelNamesResponse extends QnfServiceResponse {
        @SerializedName("model_names")
        public List<String> modelNames;
    }

    /**
     * The JSON holds years as numbers, but getTrims expects the year as a String.
     */
    class CarYearsResponse extends QnfServiceResponse {
        @SerializedName("years")
        public List<Integer> years;
    }

    class CarsResponse extends QnfServiceResponse {
        @SerializedName("cars")
        public List<Car> cars;
    }

    class UserCarResponse extends QnfServiceResponse {
        @SerializedName( "user_car")
        public UserCar userCar;
    }

    class UserCarsResponse extends QnfServiceResponse {
        @SerializedName( "user_cars" )
        public List<UserCar> userCars;
    }

    class CarDeleteResponse extends QnfServiceResponse {

    }

    class PhoneUpdateResponse extends QnfServiceResponse {

    }

    class ServiceTypesResponse extends QnfServiceResponse {
        @SerializedName("service_types")
        public List<ServiceType> serviceTypes;
    }

    class ServicesResponse extends QnfServiceResponse {
        @SerializedName("services")
        public List<Service> services;
    }

    class QuotesResponse extends QnfServiceResponse {
        @SerializedName ( "quotes" )
        public List<Quote> quotes;
    }

    class UserCarQuotesResponse extends QnfServiceResponse {
        @SerializedName ( "quotes_user_cars" )
        public List<QuotesUserCar> quotesUserCars;
    }

    class QuoteCreateResponse extends QnfServiceResponse {

    }

    class QuoteResponse extends QnfServiceResponse {
        @SerializedName ( "quote" )
        public Quote quote;
    }

    /**
     * Returns the failure details for the error_code sent in getPaymentFail's query.
     */
    class PaymentFailResponse extends QnfServiceResponse {
        @SerializedName ( "payment_fail" )
        public PaymentFail paymentFail;
    }

    class PaymentChargeResponse extends QnfServiceResponse {

    }

    class QuoteDeleteResponse extends QnfServiceResponse {

    }

    class EstimateSheetResponse extends QnfServiceResponse {
        @SerializedName ( "estimate_sheet" )
        public EstimateSheet estimateSheet;
    }

    class ScheduleResponse extends QnfServiceResponse {

    }

    class ScheduleUpdateResponse extends QnfServiceResponse {

    }

    /**
     * Holds the slots from getAvailableSchedules under the JSON key "schedules".
     */
    class AvailableSchedulesResponse extends QnfServiceResponse {
        @SerializedName ( "schedules" )
        public List<Schedule> schedules;
    }

    class ReviewAddResponse extends QnfServiceResponse {

    }

    class ReviewsResponse extends QnfServiceResponse {
        @SerializedName ( "reviews" )
        public List<Review> reviews;
    }

    class ReviewResponse extends QnfServiceResponse {
        @SerializedName ( "review" )
        public Review review;
    }

    class ShopResponse extends QnfServiceResponse {
        @SerializedName ( "shop" )
        public Shop shop;
    }

    class CardAddResponse extends QnfServiceResponse {

    }

    class CardDeleteResponse extends QnfServiceResponse {

    }

    class PaymentsResponse extends QnfServiceResponse {
        @SerializedName("payments")
        public List<Payment> payments;
    }

    class AdjustmentResponse extends QnfServiceResponse {
        @SerializedName("adjustment")
        public Adjustment adjustment;
    }

    /**
     * Mapped from the "error_code" and "error_msg" keys of the error object. A missing code reads
     * as 0, which BaseCallback's switch sends to its default case, where it shows a toast. For
     * example, {"error_code":2005,"error_msg":"m"} gives errorCode 2005, a recoverable code.
     */
    class QnfError {
        @SerializedName("error_code")
        public int errorCode;

        @SerializedName("error_msg")
        public String errorMessage;

        /**
         * Prints both fields, so code 404 with message x gives QnfError{code=404, message='x'}.
         */
        @Override
        public String toString() {
            return "QnfError{" +
                    "code=" + errorCode +
                    ", message='" + errorMessage + '\'' +
                    '}';
        }
    }
}
