/*
 * Keeps the account state in memory and mirrors the user, token and guide flag into one private
 * SharedPreferences file, loading them back in the constructor. QNFApplication makes the single
 * instance and its request interceptor reads the token through the package-private getter. login()
 * refreshes the token from stored credentials, logout() wipes the account and restarts at
 * LoginActivity, and addUserCar keeps the car list grouped so indexes stay stable.
 */
package kr.tordania.android.quotesfix.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.activities.LoginActivity;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;
import kr.tordania.android.quotesfix.utils.ConfirmListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user, the access token and the user's cars. The user, the token and the guide
 * choice are kept across restarts; the cars come from the server on each start of MainActivity.
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_USER = "user";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_GUIDE_HIDDEN = "guide_hidden";

    private final QNFApplication app;
    private final SharedPreferences preferences;
    private UserVO user;
    private String accessToken;
    private List<CarVO> cars = new ArrayList<>();

    UserSession(QNFApplication app) {
        this.app = app;
        preferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Gson returns null for a null string, so with nothing saved user starts null and
        // isLoggedIn() is false.
        user = new Gson().fromJson(preferences.getString(KEY_USER, null), UserVO.class);
        accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public UserVO getUser() {
        return user;
    }

    public void setUser(UserVO user) {
        this.user = user;
        preferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * The signed-in user, or null.
     */
    public UserVO getAccount() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null && user.isLoggedIn();
    }

    String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Signs in again with the stored e-mail and password and keeps the new token.
     */
    public void login(final ConfirmListener listener) {
        // Without a stored user there is nothing to sign in with, so the listener hears onCancel
        // at once, on the caller's thread.
        if (user == null) {
            listener.onCancel();
            return;
        }
        // The callbacks below run on the main thread through the Retrofit executor set in
        // QNFApplication.
        app.getApiService().signIn(user.getEmail(), user.getPass(), Locale.getDefault().getCountry())
                .enqueue(new Callback<QnfApi.LoginResponse>() {
                    @Override
                    public void onResponse(Call<QnfApi.LoginResponse> call, Response<QnfApi.LoginResponse> response) {
                        QnfApi.LoginResponse body = response.body();
                        // body() is null for non-2xx replies; any absent part or a server error
                        // counts as a failed sign-in and the old token stays.
                        if (body != null && body.error == null && body.login != null) {
                            setAccessToken(body.login.Secret.AccessToken);
                            listener.onConfirm();
                        } else {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<QnfApi.LoginResponse> call, Throwable t) {
                        listener.onCancel();
                    }
                });
    }

    /**
     * Forgets the user, the token and the cars, and goes back to the sign-in screen.
     */
    public void logout() {
        user = null;
        accessToken = null;
        // A new list rather than clear(), so a list handed out earlier by getCars() keeps its
        // contents.
        cars = new ArrayList<>();
        preferences.edit().remove(KEY_USER).remove(KEY_ACCESS_TOKEN).apply();
        Intent intent = new Intent(app, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK drops
        // the old back stack so Back can't return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    public List<CarVO> getCars() {
        return cars;
    }

    /**
     * Keeps the cars in SelectVehicleActivity's order: type 0 first, then every other type, each
     * group in the order it came, so that an index means the same vehicle to every caller.
     */
    public void setCars(List<CarVO> cars) {
        // Rebuilt from scratch so cars from an earlier call don't remain; the argument must not be
        // null.
        this.cars = new ArrayList<>();
        for (CarVO car : cars) {
            addUserCar(car);
        }
    }

    public List<CarVO> getUserCars() {
        return cars;
    }

    /**
     * A car of type 0 goes after the last car of type 0, any other type at the end.
     */
    public void addUserCar(CarVO car) {
        // Example: types [0, 0, 4, 2] plus a type 0 car stop the scan at 2 and give [0, 0, 0new,
        // 4, 2]; a type 3 car keeps index 4 and lands last.
        int index = cars.size();
        if (car.getType() == 0) {
            index = 0;
            while (index < cars.size() && cars.get(index).getType() == 0) {
                index++;
            }
        }
        cars.add(index, car);
    }

    public void removeCar(CarVO car) {
        for (int i = 0; i < cars.size(); i++) {
            // Matches on user car id, not identity, so another CarVO for the same car works; only
            // the first match goes, and an unknown id changes nothing.
            if (cars.get(i).getUserCarId() == car.getUserCarId()) {
                cars.remove(i);
                return;
            }
        }
    }

    public boolean hasCars() {
        return !cars.isEmpty();
    }

    public boolean isGuideHidden() {
        // False until setGuideHidden is called, and kept after logout, which removes only the user
        // and token keys.
        return preferences.getBoolean(KEY_GUIDE_HIDDEN, false);
    }

    public void setGuideHidden(boolean hidden) {
        preferences.edit().putBoolean(KEY_GUIDE_HIDDEN, hidden).apply();
    }
}
