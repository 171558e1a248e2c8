/*
 * Builds Retrofit 1 proxies for the app's REST server and gathers helpers around them. createApi
 * and createApiWithHandler share one setup. The endpoint comes from resolveEndpoint, headers are
 * logged with the Authorization line masked, Gson serializes only @Expose fields, and Basic
 * authentication is added whenever credentials are given. createApiWithHandler also passes a
 * ResultCallback to createHttpClient, so 401 and 403 replies get reported. loadCredentials reads
 * saved credentials and resolveCredentials falls back to fixed defaults; readBody and
 * readBodyQuietly turn a raw Response into a String.
 */
package com.zalderia.staff.api.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.zalderia.staff.api.requests.BookingRequest;
import com.zalderia.staff.api.requests.CardRequest;
import com.zalderia.staff.api.requests.CardWithCheckRequest;
import com.zalderia.staff.api.requests.CardWithSocialRequest;
import com.zalderia.staff.api.requests.CodeRequest;
import com.zalderia.staff.api.requests.EpayRequest;
import com.zalderia.staff.api.requests.ExtraPaymentConfigRequest;
import com.zalderia.staff.api.requests.FeedbackRequest;
import com.zalderia.staff.api.requests.OfferRequest;
import com.zalderia.staff.api.requests.PushIdRequest;
import com.zalderia.staff.api.requests.ReferrerRequest;
import com.zalderia.staff.api.requests.UpdateCardRequest;
import com.zalderia.staff.api.responses.BalanceResponse;
import com.zalderia.staff.api.responses.BindingCardResponse;
import com.zalderia.staff.api.responses.BookingResponse;
import com.zalderia.staff.api.responses.EpayResponse;
import com.zalderia.staff.api.responses.ExtraPaymentBindResponse;
import com.zalderia.staff.api.responses.PasswordResponse;
import com.zalderia.staff.api.responses.TemplateResponse;
import com.zalderia.staff.helpers.ResultCallback;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.CashbackItem;
import com.zalderia.staff.models.CategoryOfGoods;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.staff.models.NewsItem;
import com.zalderia.staff.models.Operation;
import com.zalderia.staff.models.Place;
import com.zalderia.staff.models.Refer;
import com.zalderia.staff.models.Salt;
import com.zalderia.staff.models.Setting;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

@Deprecated
public class APIClient {

    /**
     * Methods that take a Callback run asynchronously and return void. Methods with a return type
     * block the calling thread and throw RetrofitError on failure, so they are meant to run off
     * Android's main thread.
     */
    public interface API {

        /**
         * Blocking call that Gson parses straight into a Setting.
         */
        @GET("/rest/settings")
        Setting requestSettings();

        /**
         * The callback gets the raw Response, with no model parsing, and readBody can extract its
         * text.
         */
        @POST("/rest/phones/{number}/token")
        void requestRegCode(@Path("number") String phoneNumber, Callback<retrofit.client.Response> callback);

        @POST("/rest/phones/{number}/approving")
        void sendRegCode(@Path("number") String phoneNumber, @Body CodeRequest code, Callback<PasswordResponse> callback);

        /**
         * The same path is declared twice, once asynchronous with a callback and once blocking, so
         * callers can choose by the thread they run on.
         */
        @GET("/rest/cards/mycard/salt")
        void getCurrentSalt(Callback<Salt> callback);

        @GET("/rest/cards/mycard/salt")
        Salt getCurrentSalt();

        @GET("/rest/cards/mycard/balance")
        void getCardBalance(Callback<BalanceResponse> callback);

        /**
         * Returns the raw Response and not a model. The caller reads the body with readBody or
         * readBodyQuietly and parses it itself. The same holds for the other methods here that
         * return retrofit.client.Response.
         */
        @POST("/rest/cards")
        retrofit.client.Response postCard(@Body CardRequest cardRequest);

        @PUT("/rest/cards/mycard/bySocial")
        retrofit.client.Response findOrCreateCardWithSocial(@Body CardWithSocialRequest cardRequest);

        @PUT("/rest/cards/mycard/byCardNum")
        retrofit.client.Response bindCardWithPlasticCard(@Body CardWithCheckRequest cardWithCheckRequest);

        @GET("/rest/points/news")
        void getActions(Callback<List<NewsItem>> cb);

        @PUT("/rest/refer")
        retrofit.client.Response sendReferrer(@Body ReferrerRequest cardRequest);

        @GET("/rest/addresses")
        List<Place> getPlaces();

        @GET("/rest/cards/mycard/operations")
        void getCardHistory(Callback<List<Operation>> cb);

        /**
         * Both bounds go into the query string; for example, from 0 and to 20 request
         * /rest/refer/?from=0&to=20.
         */
        @GET("/rest/refer/")
        void getReferInfo(@Query("from") int from, @Query("to") int to, Callback<List<Refer>> cb);

        @POST("/rest/feedbacks")
        void postFeedback(@Body FeedbackRequest request, Callback<retrofit.client.Response> cb);

        @GET("/rest/cards/mycard")
        retrofit.client.Response getCard();

        @PUT("/rest/cards/mycard")
        retrofit.client.Response updateMyCard(@Body UpdateCardRequest request);

        /**
         * The id is substituted as text, so "5" targets /rest/delivery/points/5/categories.
         */
        @GET("/rest/delivery/points/{id}/categories")
        List<CategoryOfGoods> getListOfCategory(@Path("id") String id);

        @GET("/rest/delivery/categories/{id}/goods")
        List<GoodsItem> getListOfGoods(@Path("id") String id);

        @GET("/rest/aggregator/stores")
        void getCashback(Callback<List<CashbackItem>> cb);

        /**
         * The reply is parsed into the same OfferRequest type that was sent.
         */
        @POST("/rest/delivery/offers")
        void sendOffers(@Body OfferRequest items, Callback<OfferRequest> cb);

        @POST("/rest/cards/mycard/pushId")
        void postPushId(@Body PushIdRequest request, Callback<retrofit.client.Response> cb);

        @GET("/rest/extraPayment/card")
        void getBankCards(Callback<BindingCardResponse> cb);

        @GET("/rest/extraPayment/bind")
        void bindPayment(Callback<ExtraPaymentBindResponse> cb);

        /**
         * The binding id fills the path and the config goes in the JSON body; for example,
         * bindingId 42 targets /rest/extraPayment/card/42.
         */
        @PUT("/rest/extraPayment/card/{bindingId}")
        void changeConfigCard(@Body ExtraPaymentConfigRequest configRequest, @Path("bindingId") long bindingId, Callback<TemplateResponse> cb);

        /**
         * DELETE with the binding id in the path and no body. The reply is parsed as
         * TemplateResponse.
         */
        @DELETE("/rest/extraPayment/card/{bindingId}")
        void deleteCard(@Path("bindingId") long bindingId, Callback<TemplateResponse> cb);

        /**
         * Blocking call; placeId fills the path, so 7 gives /rest/stores/epay/7/payment.
         */
        @POST("/rest/stores/epay/{placeId}/payment")
        EpayResponse sendEpay(@Path("placeId") int placeId, @Body EpayRequest request);

        /**
         * Two path segments are filled, the numeric place id and the epay id string.
         */
        @GET("/rest/stores/epay/{placeId}/status/{epayid}")
        EpayResponse getEpayStatus(@Path("placeId") int placeId, @Path("epayid") String epayId);

        @POST("/rest/booking/byEmail")
        void order(@Body BookingRequest bookingRequest, Callback<BookingResponse> cb);


    }

    /**
     * @param report nullable; получает коды 401 и 403, если заданы и report, и credentials
     * @param credentials nullable
     */
    static OkHttpClient createHttpClient(final ResultCallback report, final UserCredentials credentials) {
        // A new client is created on each call, so each API object built here has its own
        // interceptor list.
        final OkHttpClient httpClient = new OkHttpClient();

        // The interceptor is added only when both arguments are non-null. createApi passes null
        // for report, so its calls never report auth failures.
        if (credentials != null && report != null) {
            httpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Proceeds first and inspects the finished response, so the outgoing request
                    // is neither held back nor altered.
                    final Response response = chain.proceed(chain.request());
                    // Only 401 and 403 trigger the report; a 500, for example, passes through
                    // unreported.
                    if (response.code() == 403 || response.code() == 401) {

                            Log.i("BMS", "OLD CREDITIONALS!");
                            // Runs on whichever thread executes the request, which need not be the
                            // main thread. The callback gets the status code and a fixed text.
                            report.onResult(response.code(), "Error FATALLITY");


                    }
                    // The same response is returned in every case, so Retrofit still sees the 401
                    // or 403 and fails the call in its usual way after the report.
                    return response;
                }
            });
        }

        return httpClient;
    }

    /**
     * @return объект API без обработчика ошибок авторизации
     */
    @Deprecated
    public static API createApi(Context context, UserCredentials credentials, StatusInfo statusInfo) {

        // Each call builds a new RestAdapter and proxy. The endpoint is resolved only here, so a
        // later change in preferences takes effect only for an API object built afterwards.
        return new RestAdapter.Builder()
                .setEndpoint(resolveEndpoint(context, statusInfo.testServerPackage, statusInfo.serverUrl))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(final String msg) {
                        try{
                            final BufferedReader reader = new BufferedReader(new StringReader(msg));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                Log.d("Retrofit", maskAuthorization(line));
                            }
                        }catch(IOException ioe)
                        {
                            ioe.printStackTrace();
                        }

                    }
                })
                .setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .setClient(new OkClient(createHttpClient(null, credentials)))
                .setRequestInterceptor(new RequestInterceptor() {
                    // Runs before every request is sent.
                    @Override
                    public void intercept(RequestFacade request) {

                        // Without credentials neither header is added, so the request goes out
                        // unauthenticated.
                        if (credentials != null) {
                            // Login and password are joined by a colon, turned into bytes in the
                            // platform charset and Base64-encoded; for example, "a" and "b" give
                            // "Basic YTpi". NO_WRAP keeps a trailing line break out of the header
                            // value.
                            final String authorization = "Basic " + Base64.encodeToString(
                                    (credentials.getLogin() + ":" + credentials.getPassword()).getBytes(), Base64.NO_WRAP);
                            request.addHeader("Accept", "application/json");
                            request.addHeader("Authorization", authorization);
                        }

                    }
                })
                .setLogLevel(RestAdapter.LogLevel.HEADERS).build().create(API.class);
    }

    /**
     * Same setup as createApi, except that the OkHttp client gets the 401/403 interceptor, which
     * is active only when both report and credentials are non-null.
     */
    @Deprecated
    public static API createApiWithHandler(Context context, UserCredentials credentials, StatusInfo statusInfo, ResultCallback report) {

        return new RestAdapter.Builder()
                .setEndpoint(resolveEndpoint(context, statusInfo.testServerPackage, statusInfo.serverUrl))
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(final String msg) {
                        try{
                            final BufferedReader reader = new BufferedReader(new StringReader(msg));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                Log.d("Retrofit", maskAuthorization(line));
                            }
                        }catch(IOException ioe)
                        {
                            ioe.printStackTrace();
                        }

                    }
                })
                .setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .setClient(new OkClient(createHttpClient(report, credentials)))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Identical to the header logic in createApi, so the two copies have to
                        // change together.
                        if (credentials != null) {
                            final String authorization = "Basic " + Base64.encodeToString(
                                    (credentials.getLogin() + ":" + credentials.getPassword()).getBytes(), Base64.NO_WRAP);
                            request.addHeader("Accept", "application/json");
                            request.addHeader("Authorization", authorization);
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.HEADERS).build().create(API.class);
    }

    /**
     * Возвращает адрес сервера: если установлен пакет testPackageName -- адрес тестового
     * сервера из настроек, иначе адрес из конфигурации либо адрес по умолчанию.
     *
     * @param context Контекст, в котором это выполняется.
     * @param testPackageName Имя пакета, наличие которого включает тестовый сервер.
     * @param defaultServer Адрес по умолчанию.
     * @return Адрес, на который будут отправляться запросы.
     */
    private static String resolveEndpoint(Context context, String testPackageName, String defaultServer) {
        // Preferences are read on each call, so the result reflects the current settings.
        final PreferencesHelper preferences = new PreferencesHelper(context);

        // The presence of the named package alone switches requests to the test server address
        // kept in settings.
        if (isPackageInstalled(context, testPackageName)) {
            return preferences.getString2(PreferencesHelper.SettingsKeys.testModeServer, defaultServer);
        } else {
            // An empty configured value counts as unset. The empty-string default therefore falls
            // through to defaultServer.
            final String customServerUrl = preferences.getConfigValue(context, PreferencesHelper.ParamKeys.apiAddress, "");
            if (!customServerUrl.isEmpty()) {
                return customServerUrl;
            }

            return defaultServer;
        }
    }

    /**
     * Pictures (news, goods) are served by the API server under pictures/.
     */
    public static String picturesUrl(Context context, StatusInfo statusInfo) {
        // Appends a slash only when it is missing, so endpoints ending in "/api" and "/api/" both
        // yield ".../api/pictures/".
        final String endpoint = resolveEndpoint(context, statusInfo.testServerPackage, statusInfo.serverUrl);
        return (endpoint.endsWith("/") ? endpoint : endpoint + "/") + "pictures/";
    }

    /**
     * The prefix test ignores case, so a line starting "authorization:" is masked too. The whole
     * line is replaced, including the credentials after the header name.
     */
    private static String maskAuthorization(String line) {
        final String header = "Authorization:";
        if (line.regionMatches(true, 0, header, 0, header.length())) {
            return header + " ***";
        }
        return line;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Читает тело ответа, не пробрасывая ошибки ввода-вывода.
     * @param response Ответ от сервера.
     * @return Тело этого ответа.
     */
    @Deprecated
    public static String readBodyQuietly(retrofit.client.Response response) {
        // Lines are appended without their separators, so a multi-line body comes back joined into
        // one line.
        StringBuilder r = new StringBuilder();

        // Opening the stream and reading it are caught separately. A failed open is logged and
        // yields an empty string. A failed read keeps whatever was appended before the error.
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            try {
                //считываем ответ
                String line;
                while ((line = reader.readLine()) != null) {
                    r.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
           Log.e("BMS_Service", e.toString());
        }
        return r.toString();
    }

    /**
     * Builds the text the same way as readBodyQuietly, joining lines without separators, but lets
     * any IOException from opening or reading reach the caller.
     */
    public static String readBody(retrofit.client.Response response) throws IOException {
        StringBuilder r = new StringBuilder();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));

        String line;
        while ((line = reader.readLine()) != null) {
            r.append(line);
        }

        return r.toString();
    }

    /**
     * Fixed built-in login and password, which resolveCredentials returns when no phone is saved.
     */
    public static UserCredentials defaultCredentials() {
        return new UserCredentials("admin", "admin");
    }

    /**
     * The login is the saved registration phone and the password is the saved registration
     * password. Either one is an empty string when nothing is stored.
     */
    public static UserCredentials loadCredentials(Context context) {
        final PreferencesHelper preferences = new PreferencesHelper(context);
        return new UserCredentials(
                preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, ""),
                preferences.getString2(PreferencesHelper.SettingsKeys.registrationPassword, "")
        );
    }


    /**
     * @return default if the phone number is empty
     */
    public static UserCredentials resolveCredentials(final Context context) {
        // Only the login is tested: an empty or missing phone selects defaultCredentials, whatever
        // password is stored. Preferences are read once for the test and again for the result.
        if (StringUtils.isNullOrEmpty(loadCredentials(context).getLogin())) {
            return defaultCredentials();
        }
        return loadCredentials(context);
    }

    /**
     * Удаляет из строки все символы, не являющиеся цифрой.
     * @param string Входная строка, из которой нужно удалить все лишнее.
     * @return Оригинальная строка, но очищенная от лишних символов.
     */
    public static String digitsOnly(String string) {
        // Null and empty input both give "", so the result is never null.
        if (string == null || string.length() == 0) return "";
        // Each run of non-digits is removed; for example, "(12) 3-4" becomes "1234".
        return string.replaceAll("\\D+","");
    }

}
