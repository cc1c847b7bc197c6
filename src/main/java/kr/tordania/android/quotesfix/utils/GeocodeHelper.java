/*
 * Reverse-geocodes a map position into a formatted address and a short state and city name by
 * querying a web geocoding JSON endpoint. reverseGeocode hands off to requestAddress, which builds
 * a new logging OkHttp client and Retrofit service for each request and enqueues the call
 * asynchronously. The response body is walked for its first result, and the caller's
 * AddressCallback gets either onError, or onAddress followed by onRegion. Callbacks run on
 * whatever thread Retrofit delivers them on, not on the caller's thread.
 */
package kr.tordania.android.quotesfix.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GeocodeHelper {
    /**
     * The context argument is not passed on; the base URL comes from the application singleton
     * instead.
     */
    public static void reverseGeocode(Context context, LatLng position, AddressCallback callback) {
        requestAddress(position, callback);
    }

    private static OkHttpClient createClient() {
        // BODY level logs full request and response bodies, headers included, for every call.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        return client;
    }

    private static GeocodeService createService() {
        // The base URL comes from a string resource, so it must end with a slash for Retrofit's
        // builder to accept it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(QNFApplication.getInstance().getString(R.string.geocode_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient())
                .build();

        return retrofit.create(GeocodeService.class);
    }

    private static void requestAddress(LatLng position, final AddressCallback callback) {
        // Coordinates are joined without a space, for example 37.5 and 127.0 become "37.5,127.0".
        String latlng = position.latitude +","+ position.longitude;

        GeocodeService service = createService();
        Call<JsonObject> call = service.geocode(latlng, "false");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // The Gson object is re-parsed with org.json so that malformed data surfaces
                    // as JSONException and reaches onError. An empty results array also throws at
                    // getJSONObject(0), and so does the missing body of a non-success status.
                    JSONObject responseJSON = new JSONObject(String.valueOf(response.body()));
                    JSONArray results = (JSONArray) responseJSON.get("results");

                    JSONObject firstResult = results.getJSONObject(0);
                    JSONArray addressComponents = firstResult.getJSONArray("address_components");

                    // With no address components there is nothing to report, so the caller gets
                    // only onError, and neither onAddress nor onRegion.
                    if(addressComponents.length() == 0) {
                        callback.onError();
                    } else {
                        // Both default to empty strings, so onRegion receives "" for any level not
                        // found in the components.
                        String state = "";
                        String city = "";

                        for(int i = 0; i < addressComponents.length(); i++) {
                            try {
                                JSONObject component = addressComponents.getJSONObject(i);
                                // Only the first entry of each component's types array is
                                // compared, so a component listing locality second is not picked
                                // up.
                                String type = component.getJSONArray("types").getString(0);
                                if(type.equals("administrative_area_level_1")) {
                                    state = component.optString("short_name", "");
                                }
                                if(type.equals("locality")) {
                                    city = component.optString("short_name", "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // If the first result has no formatted_address, getString throws here,
                        // before either success callback fires, and the outer catch reports
                        // onError instead.
                        String address = ((JSONArray) responseJSON.get("results")).getJSONObject(0).getString("formatted_address");

                        // onAddress always runs before onRegion on the success path.
                        callback.onAddress(address);
                        callback.onRegion(state, city);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures such as no network or a timeout end up here, and the caller
                // cannot tell them apart from a bad response.
                callback.onError();
            }
        });
    }

    /**
     * For each request the implementer receives either a single onError, or onAddress followed by
     * onRegion.
     */
    public interface AddressCallback {
        public void onError();
        public void onAddress(String address);
        public void onRegion(String state, String city);
    }

    private interface GeocodeService {
        /**
         * A path that starts with a slash replaces any path segment in the base URL, so only its
         * scheme and host are used.
         */
        @GET("/maps/api/geocode/json")
        Call<JsonObject> geocode(@Query("latlng") String latlng, @Query("sensor") String sensor);
    }
}
