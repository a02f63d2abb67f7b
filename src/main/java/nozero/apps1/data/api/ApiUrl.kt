/*
 * Holds the relative endpoint paths used with the client interface, and builds that interface
 * against a base URL read from encrypted storage. getApi and getApi2 each add a version segment to
 * the string from remoteConfigFirebase, pass the result to RetrofitClient.getClient, and create a
 * ClientInterface from the returned client. remoteConfigFirebase starts an asynchronous Remote
 * Config fetch whose listener may overwrite the stored "base_api" entry for the environment chosen
 * in Prefs. Every getApi or getApi2 call starts another fetch, so they run against each other only
 * through that stored entry. Segments in braces such as {id} are placeholders that callers must
 * fill.
 */
package nozero.apps1.data.api

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.utils.Helper

/**
 * Has no instance members, so callers use the companion directly, for example ApiUrl.LOGIN or
 * ApiUrl.getApi(context); every path here is const, so it can appear in annotation arguments.
 */
class ApiUrl {
    companion object {
        /**
         * Private prefix that is only joined into the user paths further down, so
         * "$USER/change/image" becomes "users/change/image"; the referral, promotion and
         * current-user paths spell the same prefix out literally instead.
         */
        private const val USER = "users"
        const val USER_PACKAGE_SESSION = "userpackage/session"
        /**
         * Same base path as USER_PACKAGE_SESSION with a trailing {id} segment, which the caller
         * fills with the session id.
         */
        const val USER_PACKAGE_SESSION_ID = "userpackage/session/id/{id}"
        const val USER_PACKAGE_SESSION_ALL = "userpackage/session/all"
        const val USER_PACKAGE = "userpackage"
        const val USER_PACKAGE_ALL = "userpackage/all"
        const val USER_PACKAGE_REQUEST = "userpackage/request-schedule"
        const val QUOTE = "quote"
        const val QUOTE_MEDIASI = "quote/all"
        const val MEDITATION = "meditation"
        const val MEDITATION_SEARCH = "meditation/search"
        const val MEDITATION_BEGIN = "meditation/history/begin"
        const val MEDITATION_END = "meditation/history/end"
        const val MEDITATIONRECOM = "meditationrecom"
        const val MEDITATION_CLASS = "meditation/class/{id}"
        const val MEDITATION_CATEGORY = "meditation/category/{id}"
        const val PSYCHOLOG = "psikolog"
        const val CLASS = "class"
        const val CATEGORY = "class/category"
        const val POST_FAVORITE_CLASS = "class/favorite/{id}"
        const val GET_FAVORITE_CLASS = "favorit/users"
        const val REMOVE_FAVORITE_CLASS = "favorit/remove/{id}"
        const val RATING = "rating"
        const val REVIEW = "review"
        const val STORY = "story/all"
        const val RECOMTIME = "meditationrecom/index"
        const val MINDFULL_CARD = "luckyspin/reward"
        const val REVIEW_MEDITATION = "review/meditation"
        const val REVIEW_KONSELING = "review/counseling"
        const val REVIEW_JOURNAL = "review/journal"
        const val REVIEW_JOURNEY = "review/journey"
        const val PACKAGE = "package"
        const val PAYMENT = "payment"
        const val PAYMENT_DETAIL = "payment/detail"
        const val PAYMENT_METHOD = "payment/methods"
        const val PAYMENT_SAVE = "payment/save"
        const val PAYMENT_CHARGE = "payment/charge"
        const val PAYMENT_CANCEL = "payment/cancel/{id}"
        const val VOUCHER = "voucher"
        const val VOUCHER_CHECK = "voucher/check"
        const val VOUCHER_REDEEM = "voucher/redeem"
        const val PAYMENT_METHOD_SAVE = "payment/method/save"
        const val PAYMENT_CANCEL_SUBSCRIPTION = "payment/subscription/cancel"
        const val LUCKY_DRAW = "luckyspin/draw"
        const val PSYCHOLOG_LIST = "counseling/psycholog/list"
        const val PSYCHOLOG_SKIP = "counseling/psycholog/skip"
        const val PSYCHOLOG_SKIP_DELETE = "counseling/skipped-psycholog/clear"
        /**
         * Each of the four counseling paths here carries a {type_counseling} segment; the schedule
         * path also has {id}, so it needs two values, for example type and psychologist id.
         */
        const val PSYCHOLOGIST_CHECK_AVAILABLE = "counseling/{type_counseling}/check"
        const val PSYCHOLOGIST_SCHEDULE = "counseling/{type_counseling}/psycholog/{id}"
        const val PSYCHOLOGIST_SCHEDULE_ALL = "counseling/{type_counseling}/psychologs"
        const val PSYCHOLOGIST_SET_SCHEDULE = "counseling/{type_counseling}/schedule/store"

        const val MEDITATION_ALL = "meditation/home"
        const val MEDITATION_REWARD = "meditation/reward"
        const val MEDITATION_RECENT = "meditation/recent"

        const val MOOD = "mood"
        const val MOOD_TODAY = "mood/today"
        const val MOOD_WEEK = "mood/index"
        const val MOOD_ALL = "mood/all"
        const val MOOD_STATISTIK = "mood/statistic"
        const val MOOD_FAKTOR = "mood-factor/index"
        const val MOOD_REKOMENDASI = "mood/recommendation"
        const val MOOD_JOURNAL = "journal/recommendation"
        const val MOOD_INSIGHT = "mood/insight"
        const val MOOD_UPDATE = "mood/update"
        const val MOOD_STORE = "mood/store"

        const val BADGE = "badge"
        const val CLAIM = "badge/claim"
        const val BADGE_LAST = "badge/last"
        /**
         * These three paths put the query string inside the constant, so they share the
         * "badge/index" endpoint and differ only in the type value: day, minute or session.
         */
        const val BADGE_ALL_TYPE_DAY = "badge/index?type=day"
        const val BADGE_ALL_TYPE_MINUTE = "badge/index?type=minute"
        const val BADGE_ALL_TYPE_SESSION = "badge/index?type=session"

        //Meditation New
        const val BACKSOUND_INDEX = "backsound/index"
        const val BACKSOUND_DETAIL = "backsound/{id}/detail"
        const val BACKSOUND_STORE = "backsound/store"
        const val BREATH_STORE = "breathing/store"

        // Reminder
        const val REMINDER_INDEX = "reminder/index"
        const val REMINDER_STORE = "reminder/store"
        const val REMINDER_UPDATE = "reminder/{id}/update"
        const val REMINDER_DELETE = "reminder/{id}/delete"

        // Onboarding
        const val ONBOARDING = "onboarding"
        const val ONBOARDING_BASIC = "onboarding/biodata/save"

        // ApiUrl Primary
        const val AUTH = "auth"
        /**
         * Every auth path is built on AUTH, so REGISTER resolves to "auth/register", and changing
         * AUTH moves all seven at once.
         */
        const val REGISTER = "$AUTH/register"
        const val LOGIN = "$AUTH/login"
        const val LOGIN_GOOGLE = "$AUTH/login-gmail"
        const val FORGOT_PASSWORD = "$AUTH/forgot"
        const val FORGOT_PASSWORD2 = "$AUTH/forgotCheck"
        const val RESET_PASSWORD = "$AUTH/reset"
        const val CHANGE_PASSWORD = "$AUTH/change-password"

        const val UPDATE_PHOTO = "$USER/change/image"
        const val UPDATE_PROFIL = "$USER/change/profile"
        const val VERIFICATION_EMAIL_CODE = "$USER/verification/email"
        const val VERIFICATION_EMAIL_POST = "$USER/verification/email/validate"
        const val VERIFICATION_WA_CODE = "$USER/verification/wa"
        const val VERIFICATION_WA_POST = "$USER/verification/wa/validate"

        // ApiUrl Meditation Download
        const val MEDITATION_LATIHAN = "meditation/short"
        /**
         * Same endpoint as MEDITATION_LATIHAN, with home=true fixed in the query string.
         */
        const val MEDITATION_LATIHAN_HOME = "meditation/short?home=true"
        const val MEDITATION_SYNC = "meditation-download/sync"
        const val MEDITATION_DOWNLOAD = "meditation-download/index"
        const val MEDITATION_STORE = "meditation-download/store"
        const val MEDITATION_DELETE = "meditation-download/delete/{id}"

        // ApiUrl Gopay
        const val POST_GOPAY = "gopay/linking"
        const val GET_GOPAY = "gopay/check"
        const val GOPAY_BALANCE = "gopay/balance"

        // ApiUrl CC_SAVE
        const val CC_SAVE = "creditcard/store"
        const val CC_GET = "creditcard/detail"
        const val CC_TOKEN = "payment/cc-token"

        // ApiUrl Journal
        private const val JOURNAL = "journal"
        const val JOURNAL_ALL = "journal/index"
        const val JOURNAL_CATEGORY = "journal-category/index"
        const val JOURNAL_REACTION = "journal-reaction/store"
        const val JOURNAL_REVIEW = "journal-review/store"
        const val JOURNAL_DETAIL = "journal-history/detail/{id}"
        const val JOURNAL_HISTORY = "journal-history/store"
        const val JOURNAL_INDEX = "journal-history/index"
        const val JOURNAL_GET_REACTIONS = "journal-history/get-reactions"
        const val JOURNAL_HISTORY_DELETE = "journal-history/delete"
        const val JOURNAL_HISTORY_EDIT = "journal-reaction/update-all"
        const val JOURNAL_FINISH = "journal-history/finish"
        const val JOURNAL_FINISH_REACTION = "journal-history/{id}/all-reaction"

        // ApiUrl Journey
        const val JOURNEY = "journey"
        const val JOURNEY_ALL = "journey/index"
        const val JOURNEY_ACTIVITY = "journey-activity/index"
        const val JOURNEY_STORE = "journey-history/store"
        const val JOURNEY_FINISH = "journey-user-activity/finish"
        const val JOURNEY_HISTORY = "journey-history/index"
        const val JOURNEY_REVIEW = "journey-review/store"
        const val JOURNEY_PROGRESS = "journey-user-activity/{id}/detail"
        const val JOURNEY_DETAIL = "journey/{id}/detail"
        const val JOURNEY_FINISH2 = "journey-history/update"
        const val JOURNEY_DONE = "journey-user-activity/activity-detail/{id}/update"
        const val JOURNEY_TODAY = "journey-user-activity/today"
        const val JOURNEY_DELETE = "journey-user-activity/cancel"
        const val JOURNEY_POP_STORE = "journey-popup/store"
        const val JOURNEY_POP_CHECK = "journey-popup/check"
        const val JOURNEY_REMINDER = "journey-reminder/index"
        const val JOURNEY_REMINDER2 = "journey-reminder/{id}/update"
        const val JOURNEY_REMINDER_DELETE = "journey-reminder/{id}/delete"
        const val JOURNEY_REMINDER3 = "journey-reminder/store"
        const val JOURNEY_STORE_TODAY = "journey-user-activity/store-today"
        const val JOURNEY_MESSAGE = "journey-message/show"
        const val JOURNEY_CONTENT = "journey-content/{id}/detail"
        const val JOURNEY_HISTORY_DETAIL = "journey-history/{id}/detail"
        const val ALL_COUNSELING_PLUS = "package/counseling/plus"
        const val ALL_COUNSELING_NEW = "package/counselling/all"
        const val PSYCHOLOG_PACKAGE_LIST = "psikolog/list/package"
        const val ALL_MEDITATION = "package/mindfull/all"

        // ApiUrl KonselingPlus
        const val COUNSELING = "counseling"
        /**
         * COUNSELING is the shared prefix here, so COUNSELING_START resolves to
         * "counseling/start-session/{id}" and COUNSELING_FOLLOWUP_END to
         * "counseling/follow-up/{id}/finish".
         */
        const val COUNSELING_CATEGORY = "$COUNSELING/category"
        const val COUNSELING_HISTORY = "$COUNSELING/history"
        const val COUNSELING_FOLLOWUP_START = "$COUNSELING/follow-up/start"
        const val COUNSELING_START = "$COUNSELING/start-session/{id}"
        const val COUNSELING_END = "$COUNSELING/end-session/{id}"
        const val COUNSELING_FOLLOWUP_END = "$COUNSELING/follow-up/{id}/finish"
        const val COUNSELING_BEGIN = "$COUNSELING/begin/{id}"
        private const val COUNSELING_PLUS_COUPLE = "$COUNSELING/"
        private const val COUNSELING_INSTANT = "$COUNSELING/instant"
        const val COUNSELING_PACKAGE = "package/new-pricing"
        const val COUNSELING_TIER_FIELD = "cluster/fields"
        /**
         * Built on the private COUNSELING_INSTANT, so this resolves to
         * "counseling/instant/check-available".
         */
        const val COUNSELOR_CHECK_AVAILABLE = "$COUNSELING_INSTANT/check-available"
        /**
         * The time zone is part of the constant, so every request on this path sends
         * tz=Asia/Jakarta, whatever the device's zone.
         */
        const val COUNSELOR_SCHEDULE = "$COUNSELING_INSTANT/counselors?tz=Asia/Jakarta"
        const val SESSION_ASSESSMENT = "assessment/session/save"
        const val ASSESSMENT_PACKAGE = "assessment/package/recommendation"
        const val HISTORY_ASSESSMENT_SESSION = "assessment/history/by-session"
        const val COUNSELING_CATEGORY_CUSTOM = "counseling/custom-category/store"

        // ApiUrl Access Key
        const val ACCESS_KEY = "access-key/get"
        const val ACCESS_KEY_STORE = "access-key/store"
        const val ACCESS_KEY_VERIFY = "access-key/temporary/check"
        const val ACCESS_KEY_ACTIVATE = "access-key/active"
        const val ACCESS_KEY_CHANGE = "access-key/change"
        const val ACCESS_KEY_FORGOT = "access-key/forgot"
        const val ACCESS_KEY_UNLOCK = "access-key/unlock"
        const val ACCESS_KEY_INACTIVE = "access-key/inactive"

        //ApiUrl Info
        const val COUNTRY_API = "country/index"
        const val CITY_API = "city/index"
        const val APP_INFO = "app/info"


        private const val ASSESSMENT = "assessment"
        /**
         * Resolves to "assessment/questions"; the next four paths also use the ASSESSMENT prefix,
         * but SAVE_ASSESSMENT below spells out a payment path without it.
         */
        const val ASSESSMENT_QUESTION = "$ASSESSMENT/questions"
        const val ASSESSMENT_SUBMIT = "$ASSESSMENT/save"
        const val ASSESSMENT_CHECK = "$ASSESSMENT/check"
        const val HISTORY_ASSESSMENT = "$ASSESSMENT/history"
        const val HISTORY_ASSESSMENT_DETAIL = "$ASSESSMENT/history/detail"
        const val SAVE_ASSESSMENT = "payment/recommendation/save"

        // Counseling Notification Channel
        private const val NOTIFICATION_COUNSELING_CHANNEL = "notif-channel"
        /**
         * Resolves to "notif-channel/detail"; the store path below shares the same private prefix.
         */
        const val NOTIFICATION_COUNSELING_CHANNEL_DETAIL = "${NOTIFICATION_COUNSELING_CHANNEL}/detail"
        const val NOTIFICATION_COUNSELING_CHANNEL_STORE = "${NOTIFICATION_COUNSELING_CHANNEL}/store"

        //Chat message templates
        private const val TEMPLATE_CHAT = "message-template"
        const val TEMPLATE_CHAT_INDEX = "$TEMPLATE_CHAT/index"
        /**
         * Resolves to "message-template/update/{id}", where {id} names the template being changed.
         */
        const val TEMPLATE_CHAT_UPDATE = "$TEMPLATE_CHAT/update/{id}"
        const val TEMPLATE_CHAT_STORE = "$TEMPLATE_CHAT/store"
        const val TEMPLATE_CHAT_DELETE= "$TEMPLATE_CHAT/delete"
        const val TEMPLATE_CHAT_UPLOAD = "$TEMPLATE_CHAT/upload"

        //Referral Code
        const val REFERRAL_CODE = "users/check/code"
        const val REFERRAL_CODE_USED = "users/referall/user"

        //Rating Skip and Checking
        const val CHECK_THANK_YOU = "thank-page/check"
        const val THANK_UPDATE = "thank-page/update"

        //Review Apps
        const val REVIEW_NEW = "review/store"

        const val EXPIRED_DATE_BONUS = "users/referall/expired"

        const val CURRENT_USER = "users/getByToken"
        const val PROMOTION = "users/promotion"

        //Mood
        const val MOOD_MIGRATE = "mood/migrate"

        /**
         * Builds the version 1.0 client: the stored base plus "/api/v1.0/". The base is expected
         * without a trailing slash, since this string supplies one. For example, a stored "<base>"
         * gives "<base>/api/v1.0/".
         */
        fun getApi(context: Context) : ClientInterface {
            val client = RetrofitClient.getClient(remoteConfigFirebase() + "/api/v1.0/", context)
            // The !! throws a NullPointerException when getClient returns null, so a missing
            // client fails here and not at the first request. create is called on each getApi
            // call.
            return client!!.create(ClientInterface::class.java)
        }

        fun getApi2(context: Context) : ClientInterface {
            // Same as getApi except for the "/api/v2/" segment. Both go through
            // remoteConfigFirebase, so each also starts a Remote Config fetch.
            val client = RetrofitClient.getClient(remoteConfigFirebase() + "/api/v2/", context)
            return client!!.create(ClientInterface::class.java)
        }

        // Returns the stored base URL; the remote config fetch only updates it for later calls
        private fun remoteConfigFirebase() : String {
            try {
                // Firebase.remoteConfig returns the shared default instance, so the settings and
                // defaults set here apply to every later use of it in the app.
                val remoteConfig = Firebase.remoteConfig
                val configSettings = remoteConfigSettings {
                    // A zero minimum interval lets each fetch go to the server instead of using a
                    // cached result, and this runs on every getApi or getApi2 call.
                    minimumFetchIntervalInSeconds = 0
                }
                // None of the three Tasks started here is awaited, so the function reaches its
                // return before the settings, defaults or fetch have finished.
                remoteConfig.setConfigSettingsAsync(configSettings)
                // Loads in-app defaults from the XML resource. When the fetched config lacks one
                // of the base_url keys, getString returns the default for it.
                Firebase.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                // fetchAndActivate makes fetched values visible to getString only after it
                // completes. The listener below therefore runs later, after this function has
                // already returned.
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Chooses the URL key from the "envi" preference, falling back to
                            // Helper.defaultEnvi: "prod" uses base_url_prod and "stag" uses
                            // base_url_stag. For example, with envi "stag" and a stored value that
                            // differs, base_url_stag is saved.
                            if (Prefs.getString("envi", Helper.defaultEnvi) == "prod") {
                                // The comparison skips the write when the stored URL already
                                // matches, so an unchanged config causes no save.
                                if (Helper.getDecrypt("base_api") != Firebase.remoteConfig.getString("base_url_prod"))
                                    Helper.saveEncrypt(
                                        "base_api",
                                        Firebase.remoteConfig.getString("base_url_prod")
                                    )
                            } else if (Prefs.getString("envi", Helper.defaultEnvi) == "stag") {
                                if (Helper.getDecrypt("base_api") != Firebase.remoteConfig.getString("base_url_stag"))
                                    Helper.saveEncrypt(
                                        "base_api",
                                        Firebase.remoteConfig.getString("base_url_stag")
                                    )
                            } else {
                                // Any envi value other than "prod" or "stag", including an empty
                                // one, falls here and uses base_url_dev.
                                if (Helper.getDecrypt("base_api") != Firebase.remoteConfig.getString("base_url_dev"))
                                    Helper.saveEncrypt(
                                        "base_api",
                                        Firebase.remoteConfig.getString("base_url_dev")
                                    )
                            }
                        }
                    }
            } catch (e: Exception) {
                // Only exceptions thrown while setting up the calls are caught here. A failed
                // fetch only makes task.isSuccessful false, so nothing is saved. The stored value
                // is returned either way.
                e.printStackTrace()
            }
            // The string template converts whatever getDecrypt returns into a String, so this
            // function never returns null.
            return "${Helper.getDecrypt("base_api")}"
        }
    }
}
