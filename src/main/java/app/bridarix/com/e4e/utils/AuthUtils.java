/*
 * Obtains a fresh access token in two chained requests. A password grant sends the username and
 * password stored in preferences, and its refreshToken.value is then sent in a refresh_token
 * grant. The value from the second response is stored with a "bearer " prefix in
 * AppConfig.accessToken and in the activity preferences under "OAUTH". Any unsuccessful response,
 * missing field or failure ends the chain silently and leaves the previous token in place.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthUtils {
    public static void refreshAccessToken(final Activity activity) {
        // As a side effect, the shared AppConfig.preferences is replaced with this activity's
        // preferences before the credentials are read; missing credentials are sent as empty
        // strings.
        AppConfig.preferences = AppUtils.getActivityPreferences(activity);
        App.getSecondaryService().getAccessToken("password", AppConfig.preferences.getString("username", ""),
                AppConfig.preferences.getString("password", ""), AppConfig.clientId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    // The second request starts only when the body has a refreshToken object
                    // containing a value field.
                    if (body != null && body.getAsJsonObject("refreshToken") != null &&
                            body.getAsJsonObject("refreshToken").get("value") != null) {
                        String tokenValue = body.getAsJsonObject("refreshToken").get("value").getAsString();
                        App.getSecondaryService().getAccessToken("refresh_token", tokenValue,
                                AppConfig.clientId).enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response.isSuccessful()) {
                                    JsonObject body = response.body();
                                    if (body != null)
                                        if (body.get("value") != null) {
                                            // The prefix is stored as part of the token, so
                                            // callers such as MedicalRecordOpener send
                                            // AppConfig.accessToken unchanged.
                                            AppConfig.accessToken = "bearer " + body.get("value").getAsString();
                                            AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConfig.accessToken).apply();
                                        }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
