/*
 * Declares the server endpoints as a Retrofit interface. Each method's annotations give the HTTP
 * verb, the relative path, and where each argument goes: query string, form field, JSON body, path
 * segment or header. E4EServiceFactory builds the implementation against AppConfig.baseUrl on one
 * shared OkHttp client with a disk cache. Each method returns a Retrofit Call, so nothing is sent
 * until the caller runs execute or enqueue. Replies go through the default Gson converter, either
 * into model classes or into raw JsonObject, JsonArray or JsonElement trees that callers read
 * themselves.
 */
package app.bridarix.com.e4e.restfulServices;

import android.content.Context;

import app.bridarix.com.e4e.NewAboutUs.AboutUsResponse;
import app.bridarix.com.e4e.bus.model.CommuteRecord;
import app.bridarix.com.e4e.bus.model.StudentSettings;
import app.bridarix.com.e4e.checkup.CheckupAttachment;
import app.bridarix.com.e4e.checkup.CheckupRecord;
import app.bridarix.com.e4e.checkup.CheckupSettings;
import app.bridarix.com.e4e.checkup.Lookup;
import app.bridarix.com.e4e.checkup.MedicalRecordDetails;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.Medicine;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.notification.NamedItem;
import app.bridarix.com.e4e.subscription.Subscription;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The school server's REST calls. Paths are relative to AppConfig.baseUrl; every auth argument is
 * the "bearer ..." Authorization header.
 */
public interface E4EService {

    /** Relative, so getBusLocation's @Url resolves against the base URL. */
    String BASE_URL = "authentication/bus.ent/location.ent";

    /**
     * Password grant: the grant type and client are fixed in the path's query string, and only the
     * credentials go as form fields. The reply is parsed into an AuthToken.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=password&client_id=my-trusted-client")
    Call<AuthToken> getRefreshToken(@Field("username") String username, @Field("password") String password);

    /**
     * Refresh grant on the same endpoint, trading a refresh token for a new AuthToken.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=refresh_token&client_id=my-trusted-client")
    Call<AuthToken> getAccessToken(@Field("refresh_token") String refreshToken);

    /**
     * Overload that leaves the grant type and client id to the caller and returns the raw JSON
     * instead of an AuthToken. Java tells the overloads apart by their number of arguments.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<JsonObject> getAccessToken(@Field("grant_type") String grantType, @Field("username") String username,
                                    @Field("password") String password, @Field("client_id") String clientId);

    /**
     * Three-argument form of the same raw call, for a refresh grant whose fields the caller
     * supplies.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<JsonObject> getAccessToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken,
                                    @Field("client_id") String clientId);

    @FormUrlEncoded
    @POST("authentication/student.ent/mobileApp.ent")
    Call<JsonObject> getUserData(@Query("operationId") String operationId, @Field("username") String username,
                                 @Field("password") String password, @Header("Authorization") String auth);

    /**
     * The first argument fills {userType}, so "student" gives
     * authentication/student.ent/validity.ent. With Call<Void> the body is discarded and only the
     * status code matters.
     */
    @GET("authentication/{userType}.ent/validity.ent")
    Call<Void> checkValidity(@Path("userType") String userType, @Query("id") String id,
                             @Header("Authorization") String auth);

    /**
     * No Authorization header is sent here or in getReports.
     */
    @GET("account.ent/Branch.ent")
    Call<List<AboutUsResponse>> getBranchesData(@Query("accountId") String accountId);

    @GET("subscription.ent")
    Call<List<Subscription>> getReports(@Query("accountId") Integer accountId);

    @GET("authentication/tag.ent")
    Call<List<NamedItem>> getTags(@Query("schoolId") Integer schoolId, @Header("Authorization") String auth);

    @GET("authentication/account.ent/healthPolicy.ent")
    Call<CheckupSettings> getAccountHealthPolicy(@Query("accountId") String accountId,
                                                 @Header("Authorization") String auth);

    @GET("authentication/medicalRecord.ent")
    Call<List<MedicalRecordDetails>> getMedicalRecord(@Header("Authorization") String auth, @Query("id") int recordId);

    /**
     * accountId is a primitive int and is always sent. The boxed ids are dropped when null, so
     * callers may pass only the ids they have.
     */
    @GET("authentication/medicalRecord.ent/list.ent")
    Call<List<MedicalRecordDetails>> getMedicalRecords(@Header("Authorization") String auth,
                                                       @Query("schoolId") Integer schoolId,
                                                       @Query("studentId") Integer studentId,
                                                       @Query("parentId") Integer parentId,
                                                       @Query("accountId") int accountId);

    /**
     * The Gson converter writes the CheckupRecord as the JSON body.
     */
    @POST("authentication/checkup.ent")
    Call<JsonObject> requestCheckup(@Header("Authorization") String auth, @Body CheckupRecord record);

    @POST("authentication/medication.ent")
    Call<JsonObject> addMedication(@Header("Authorization") String auth, @Body Medication medication,
                                   @Query("userId") Integer userId);

    @PUT("authentication/medication.ent")
    Call<JsonObject> updateMedication(@Header("Authorization") String auth, @Body Medication medication,
                                      @Query("medicalRecordId") int medicalRecordId);

    /**
     * Add and update send the Medication as the body. This delete has no body, so both ids travel
     * in the query string.
     */
    @DELETE("authentication/medication.ent")
    Call<Void> deleteMedication(@Header("Authorization") String auth, @Query("id") Integer medicationId,
                                @Query("medicalRecordId") Integer medicalRecordId);

    @GET("authentication/medicine.ent")
    Call<List<Medicine>> getMedicines(@Header("Authorization") String auth);

    @GET("authentication/lookup.ent/instructions.ent")
    Call<List<Lookup>> getInstructions(@Header("Authorization") String auth);

    @GET("authentication/lookup.ent/dosageTypes.ent")
    Call<List<CheckupAttachment>> getDosageTypes(@Header("Authorization") String auth);

    @GET
    Call<JsonArray> getClassViews(@Url String url, @Header("Authorization") String auth);

    @GET("authentication/chat.ent")
    Call<JsonArray> getMessages(@Query("operationId") int operationId, @Query("userId") Integer userId,
                                @Query("schoolId") Integer schoolId, @Header("Authorization") String auth);

    @GET("authentication/bus.ent/studentSettings.ent")
    Call<StudentSettings> getStudentBusInformation(@Query("accountId") String accountId,
                                                   @Query("studentId") String studentId,
                                                   @Header("Authorization") String auth);

    /**
     * The caller supplies the address, as with getClassViews. A null busNumber is dropped from the
     * query, and the coordinates are sent as the strings given.
     */
    @GET
    Call<JsonObject> getBusLocation(@Url String url, @Query("latitude") String latitude,
                                    @Query("longitude") String longitude, @Query("busNumber") Integer busNumber,
                                    @Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("authentication/bus.ent/homeLocation.ent")
    Call<Void> updateHomeLocation(@Field("studentId") String studentId, @Field("longitude") Double longitude,
                                  @Field("latitude") Double latitude, @Field("address") String address,
                                  @Header("Authorization") String auth);

    @GET("authentication/bus.ent/rideChange.ent")
    Call<List<CommuteRecord>> getChangeRideRequests(@Query("studentId") String studentId,
                                                    @Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("authentication/bus.ent/rideChange.ent")
    Call<Void> requestRideChange(@Field("studentId") String studentId, @Field("accountId") String accountId,
                                 @Field("busTour") String busTour, @Field("period") String period,
                                 @Header("Authorization") String auth);

    /**
     * The ride change is identified by student, ride and start time, all sent as query parameters
     * because this DELETE carries no body.
     */
    @DELETE("authentication/bus.ent/rideChange.ent")
    Call<Void> cancelRideChange(@Query("studentId") String studentId, @Query("rideId") String rideId,
                                @Query("startTime") String startTime, @Header("Authorization") String auth);

    @GET("authentication/notification.ent")
    Call<JsonArray> getNotifications(@Query("studentId") String studentId, @Header("Authorization") String auth);

    /**
     * Same endpoint as getNotifications plus a tagId filter. A null tagId is dropped, which makes
     * it the same request as getNotifications.
     */
    @GET("authentication/notification.ent")
    Call<JsonArray> getNotificationsWithTag(@Query("studentId") String studentId, @Query("tagId") String tagId,
                                            @Header("Authorization") String auth);

    /**
     * POSTs a JSON body to the receiver endpoint. The Content-Type comes from the caller as a
     * header argument rather than being fixed in the annotation.
     */
    @POST("authentication/notification.ent/receiver.ent")
    Call<JsonObject> getNotificationsSeenBy(@Query("notificationId") String notificationId,
                                            @Query("studentId") String studentId,
                                            @Header("Content-Type") String contentType, @Body JsonObject body,
                                            @Header("Authorization") String auth);

    /**
     * Returns a JsonElement rather than an object or array, so the caller must check which shape
     * came back.
     */
    @GET("authentication/foodMenu.ent")
    Call<JsonElement> getFoodMenu(@Query("userId") Integer userId, @Header("Authorization") String auth);

    @GET("authentication/permissionNote.ent")
    Call<JsonArray> getPermissionNotes(@Query("studentId") String studentId, @Header("Authorization") String auth);

    @GET("authentication/dailyReport.ent")
    Call<JsonArray> getDailyReportJson(@Query("date") String date, @Query("studentId") String studentId,
                                       @Header("Authorization") String auth);

    /**
     * reportId is a boxed Long here, while getCustomReportComments takes a String. Both put the
     * same digits in the URL, for example 5 and "5".
     */
    @GET("authentication/customReport.ent")
    Call<JsonArray> getCustomReportJson(@Query("studentId") Integer studentId, @Query("date") String date,
                                        @Query("reportId") Long reportId, @Header("Authorization") String auth);

    @GET("authentication/comments.ent/dailyReport.ent")
    Call<JsonArray> getDailyReportComments(@Query("date") String date, @Query("studentId") String studentId,
                                           @Header("Authorization") String auth);

    @GET("authentication/comments.ent/customReport.ent")
    Call<JsonArray> getCustomReportComments(@Query("date") String date, @Query("studentId") String studentId,
                                            @Query("reportId") String reportId, @Header("Authorization") String auth);

    @POST("authentication/comments.ent/dailyReport.ent")
    Call<JsonObject> sendDailyReportComment(@Body JsonObject comment, @Header("Authorization") String auth);

    @POST("authentication/comments.ent/customReport.ent")
    Call<JsonObject> sendCustomReportComment(@Body JsonObject comment, @Header("Authorization") String auth);

    /**
     * The dates come back as a JSON array of numbers read as Long values.
     */
    @GET("authentication/dailyReport.ent/dailyReportFinalized.ent")
    Call<List<Long>> getAllFinalizedDatesForStudents(@Query("studentId") String studentId,
                                                     @Header("Authorization") String auth);

    @GET("authentication/customReport.ent/dates.ent")
    Call<List<Long>> getCustomReportDates(@Query("studentId") int studentId, @Query("reportId") long reportId,
                                          @Header("Authorization") String auth);

    /**
     * Keeps one OkHttpClient and its cache in static fields for the life of the process.
     * createService builds a new Retrofit on every call, but always on that one client.
     */
    class E4EServiceFactory {
        /**
         * Kept so reset can empty it. It is set together with httpClient and stays null until the
         * first getHttpClient.
         */
        private static Cache cache;
        private static OkHttpClient httpClient;

        /** Built from AppConfig.baseUrl as it is when called. */
        public static E4EService createService(Context context) {
            // Retrofit rejects a base URL that does not end in "/", and relative paths such as
            // "oauth/token" are appended after it. Because the URL is read on each call, a service
            // built before AppConfig.baseUrl changes keeps the old address.
            return new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl + "/")
                    .client(getHttpClient(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(E4EService.class);
        }

        /** One client with a disk cache, shared by the services and Picasso. */
        public static OkHttpClient getHttpClient(Context context) {
            // Created lazily on the first call, and later calls ignore their context. The context
            // is used only for its cache directory: an "http" folder capped at 10 * 1024 * 1024 =
            // 10,485,760 bytes.
            if (httpClient == null) {
                cache = new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024);
                httpClient = new OkHttpClient.Builder().cache(cache).build();
            }
            return httpClient;
        }

        /** Drops the cached responses, so the next calls go to the server. */
        public static void reset() {
            try {
                if (cache != null) {
                    // evictAll deletes the stored responses but leaves the cache and client
                    // usable. If no client has been built yet, cache is null and nothing happens.
                    cache.evictAll();
                }
            } catch (IOException e) {
                // nothing cached to drop
            }
        }
    }
}
