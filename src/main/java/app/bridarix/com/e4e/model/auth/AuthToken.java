/*
 * Holds a token string and, nested as the same type, a refresh token, read by Gson from the value
 * and refreshToken keys.
 */
package app.bridarix.com.e4e.model.auth;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName(value = "refreshToken")
    private AuthToken refreshToken;

    @SerializedName(value = "value")
    private String value;

    public AuthToken getRefreshToken() {
        return refreshToken;
    }

    public String getValue() {
        return value;
    }
}
