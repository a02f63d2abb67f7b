package nozero.apps1.data.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the auth endpoints (login, register, forgot/reset password). Login and register carry
 * the token; the forgot-password calls carry data with the code's expiry and resend delay.
 * Java, so callers may read success both as isSuccess and isSuccess().
 */
public class AuthResponse {
    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("data")
    @Expose
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }

    /** Seconds left on a sent reset code (expiry) and until another may be asked for (refresh). */
    public static class Data {
        @SerializedName("expiry")
        @Expose
        private int expiry;

        @SerializedName("refresh")
        @Expose
        private int refresh;

        public int getExpiry() {
            return expiry;
        }

        public int getRefresh() {
            return refresh;
        }
    }
}
