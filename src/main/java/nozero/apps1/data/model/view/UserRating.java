package nozero.apps1.data.model.view;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current user as read for the rating prompt, the referral flag, the birthday and the chat
 * secret (the "data" object of the current-user endpoint). Java beans, so Kotlin callers read
 * the nullable fields as platform types.
 */
public class UserRating {
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("bornday")
    @Expose
    private String bornday;

    @SerializedName("qiscusSecret")
    @Expose
    private String qiscusSecret;

    @SerializedName("referralFrom")
    @Expose
    private String referralFrom;

    @SerializedName("userRating")
    @Expose
    private Rating userRating;

    public Integer getId() {
        return id;
    }

    public String getBornday() {
        return bornday;
    }

    public String getQiscusSecret() {
        return qiscusSecret;
    }

    public String getReferralFrom() {
        return referralFrom;
    }

    public Rating getUserRating() {
        return userRating;
    }

    /** The user's rating of the app, null when never rated. */
    public static class Rating {
        @SerializedName("rating")
        @Expose
        private Integer rating;

        public Integer getRating() {
            return rating;
        }
    }
}
