package nozero.apps1.data.api

import com.google.gson.JsonObject
import nozero.apps1.data.model.assessment.AssessmentSubmitPayloadModel
import nozero.apps1.data.model.counseling.TemplateChatAddPayload
import nozero.apps1.data.model.counseling.TemplateChatDeletePayload
import nozero.apps1.data.model.counseling.TemplateChatUpdatePayload
import nozero.apps1.data.model.setting.NotificationCounselingPayload
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's REST endpoints (paths from ApiUrl, relative to the versioned base URL). The stored
 * login token is sent as is in the Authorization header.
 */
interface ClientInterface {

    @POST(ApiUrl.BREATH_STORE)
    fun bubbleBreath(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.PAYMENT_CANCEL)
    fun cancelPayment(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @POST(ApiUrl.PAYMENT_CANCEL_SUBSCRIPTION)
    fun cancelPaymentSubscription(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_CHANGE)
    fun changeAccessKey(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_ACTIVATE)
    fun activateAccessKey(@Header("Authorization") token: String): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_INACTIVE)
    fun inactivateAccessKey(@Header("Authorization") token: String): Call<ResponseBody>

    @POST(ApiUrl.CLAIM)
    fun claimBadge(@Header("Authorization") token: String): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_BEGIN)
    fun counselingBegin(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @HTTP(method = "DELETE", path = ApiUrl.JOURNAL_HISTORY_DELETE, hasBody = true)
    fun deleteHistoryJournal(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @FormUrlEncoded
    @POST(ApiUrl.JOURNEY_DELETE)
    fun deleteJourney(@Header("Authorization") token: String, @FieldMap params: Map<String, String>): Call<ResponseBody>

    @DELETE(ApiUrl.JOURNEY_REMINDER_DELETE)
    fun deleteJourneyReminder(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @DELETE(ApiUrl.MEDITATION_DELETE)
    fun deleteMeditationDownload(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @DELETE(ApiUrl.REMINDER_DELETE)
    fun deleteReminder(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @HTTP(method = "DELETE", path = ApiUrl.TEMPLATE_CHAT_DELETE, hasBody = true)
    fun deleteTemplateChat(@Header("Authorization") token: String, @Body body: TemplateChatDeletePayload): Call<ResponseBody>

    @POST(ApiUrl.JOURNAL_HISTORY_EDIT)
    fun editHistoryJournal(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_FORGOT)
    fun forgotAccessKey(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @GET(ApiUrl.ACCESS_KEY)
    fun getAccessKey(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_ALL)
    fun getAllMeditation(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.ALL_MEDITATION)
    fun getAllMeditation(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_RECENT)
    fun getAllRecent(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.STORY)
    fun getAllStory(): Call<ResponseBody>

    @GET(ApiUrl.APP_INFO)
    fun getAppInfo(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.STORY)
    fun getAllStoryNew(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.ASSESSMENT_PACKAGE)
    fun getAssessmentPackages(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.BACKSOUND_INDEX)
    fun getBacksoundAll(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.BACKSOUND_DETAIL)
    fun getBacksoundDetail(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.BADGE_ALL_TYPE_MINUTE)
    fun getBadgeAllMinute(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.BADGE_ALL_TYPE_SESSION)
    fun getBadgeAllSession(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.BADGE_ALL_TYPE_DAY)
    fun getBadgeDay(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.BADGE_LAST)
    fun getBadgeLastDay(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.CC_GET)
    fun getCC(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.CC_TOKEN)
    fun getCCToken(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.COUNSELING_CATEGORY)
    fun getCategoryCounseling(@Header("Authorization") token: String, @Query("type") type: String): Call<ResponseBody>

    @GET(ApiUrl.ASSESSMENT_CHECK)
    fun getCheckAssessment(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.CHECK_THANK_YOU)
    fun getCheckThankPage(@Header("Authorization") token: String): Call<ResponseBody>

    @POST(ApiUrl.THANK_UPDATE)
    fun updateThankPage(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @GET(ApiUrl.CITY_API)
    fun getCity(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.GET_FAVORITE_CLASS)
    fun getClassFavorite(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.COUNSELING_PACKAGE)
    fun getCounselingPackage(@Header("Authorization") token: String, @Query("counseling_type") counseling_type: String, @Query("counseling_type_package_counseling") counseling_type_package_counseling: String, @Query("tier") tier: String, @Query("duration") duration: String): Call<ResponseBody>

    @GET(ApiUrl.COUNSELOR_CHECK_AVAILABLE)
    fun getCounselorCheckAvailable(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.COUNSELOR_SCHEDULE)
    fun getCounselorSchedule(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.COUNTRY_API)
    fun getCountry(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.CURRENT_USER)
    fun getCurrentUser(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_ALL)
    fun getDetailCategoryCategory(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.EXPIRED_DATE_BONUS)
    fun getExpiredDateBonus(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MOOD_FAKTOR)
    fun getFaktorPage(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.GET_GOPAY)
    fun getGopay(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.GOPAY_BALANCE)
    fun getGopayBalance(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.HISTORY_ASSESSMENT)
    fun getHistoryAssessment(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.HISTORY_ASSESSMENT_DETAIL)
    fun getHistoryAssessmentDetail(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.HISTORY_ASSESSMENT_SESSION)
    fun getHistoryAssessmentSession(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_FINISH_REACTION)
    fun getHistoryReaction(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_ALL)
    fun getJournalAll(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_CATEGORY)
    fun getJournalCategory(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_INDEX)
    fun getJournalIndex(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_GET_REACTIONS)
    fun getJournalReactions(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNAL_ALL)
    fun getJournalSearch(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_ACTIVITY)
    fun getJourneyActivity(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_ALL)
    fun getJourneyAll(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_CONTENT)
    fun getJourneyContent(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_DETAIL)
    fun getJourneyDetail(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_FINISH)
    fun getJourneyFinish(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_HISTORY)
    fun getJourneyHistory(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_HISTORY_DETAIL)
    fun getJourneyHistory3(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_HISTORY)
    fun getJourneyIndex(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_POP_CHECK)
    fun getJourneyPopCheck(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_PROGRESS)
    fun getJourneyProgress(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_REMINDER)
    fun getJourneyReminder(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_MESSAGE)
    fun getJourneySurat(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.JOURNEY_TODAY)
    fun getJourneyToday(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.LUCKY_DRAW)
    fun getLuckyDraw(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_CATEGORY)
    fun getMeditationCategory(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_CLASS)
    fun getMeditationClass(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_DOWNLOAD)
    fun getMeditationDownload(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_LATIHAN_HOME)
    fun getMeditationLatihan(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_LATIHAN)
    fun getMeditationLatihan(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_RECENT)
    fun getMeditationRecent(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_REWARD)
    fun getMeditationReward(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MEDITATION_SEARCH)
    fun getMeditationSearch(@Header("Authorization") token: String, @QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET(ApiUrl.RECOMTIME)
    fun getMeditationTime(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MINDFULL_CARD)
    fun getMindfullCard(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MOOD_ALL)
    fun getMoodAll(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MOOD_INSIGHT)
    fun getMoodInsight(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MOOD_JOURNAL)
    fun getMoodJournal(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MOOD)
    fun getMoodPage(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MOOD_STATISTIK)
    fun getMoodStatistika(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.MOOD_TODAY)
    fun getMoodToday(@Header("Authorization") token: String, @QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET(ApiUrl.MOOD_WEEK)
    fun getMoodWeek(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.NOTIFICATION_COUNSELING_CHANNEL_DETAIL)
    fun getNotificationCounselingChannel(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.PAYMENT_DETAIL)
    fun getPaymentDetail(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.PAYMENT_METHOD)
    fun getPricingMethod(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.PROMOTION)
    fun getPromo(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.PSYCHOLOG_PACKAGE_LIST)
    fun getPsychologPackageList(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.PSYCHOLOGIST_CHECK_AVAILABLE)
    fun getPsychologistCheckAvailable(@Header("Authorization") token: String, @Path("type_counseling") typeCounseling: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.PSYCHOLOGIST_SCHEDULE_ALL)
    fun getPsychologistScheduleAll(@Header("Authorization") token: String, @Path("type_counseling") typeCounseling: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.PSYCHOLOGIST_SCHEDULE)
    fun getPsychologistSchedule(@Header("Authorization") token: String, @Path("type_counseling") typeCounseling: String, @Path("id") id: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @POST(ApiUrl.PSYCHOLOGIST_SET_SCHEDULE)
    fun postPsychologistSetSchedule(@Header("Authorization") token: String, @Path("type_counseling") typeCounseling: String, @Body body: JsonObject): Call<ResponseBody>

    @GET(ApiUrl.ASSESSMENT_QUESTION)
    fun getQuestionAssessment(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.QUOTE_MEDIASI)
    fun getQuoteMeditation(): Call<ResponseBody>

    @GET(ApiUrl.REFERRAL_CODE)
    fun getReferralCode(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.REFERRAL_CODE_USED)
    fun getReferralCodeUsed(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.MOOD_REKOMENDASI)
    fun getRekomMood(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.REMINDER_INDEX)
    fun getReminder(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.RESET_PASSWORD)
    fun getResetPassword(@QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.REVIEW_JOURNAL)
    fun getReviewJournal(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.REVIEW_JOURNEY)
    fun getReviewJourney(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.REVIEW_KONSELING)
    fun getReviewKonseling(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.REVIEW_MEDITATION)
    fun getReviewMeditation(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.TEMPLATE_CHAT_INDEX)
    fun getTemplateChat(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.COUNSELING_TIER_FIELD)
    fun getTierField(@Header("Authorization") token: String, @Query("tier") tier: String, @Query("counseling_type") counselingType: String): Call<ResponseBody>

    @GET(ApiUrl.USER_PACKAGE)
    fun getUserPackage(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.USER_PACKAGE_ALL)
    fun getUserPackage2(@Header("Authorization") token: String, @QueryMap params: Map<String, String>, @QueryMap params2: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.USER_PACKAGE_ALL)
    fun getUserPackage3(@Header("Authorization") token: String, @QueryMap params: Map<String, String>, @QueryMap params2: Map<String, String>, @QueryMap params3: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.USER_PACKAGE_SESSION_ALL)
    fun getUserPackageSessionAll(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @GET(ApiUrl.USER_PACKAGE_SESSION_ID)
    fun getUserPackageSessionId(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @GET(ApiUrl.VERIFICATION_EMAIL_CODE)
    fun getVerifyEmail(@Header("Authorization") token: String): Call<ResponseBody>

    @GET(ApiUrl.VERIFICATION_WA_CODE)
    fun getVerifyWa(@Header("Authorization") token: String): Call<ResponseBody>

    @POST(ApiUrl.MEDITATION_BEGIN)
    fun meditationBegin(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.MEDITATION_END)
    fun meditationEnd(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_STORE)
    fun postAccessKey(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.SAVE_ASSESSMENT)
    fun postAssessment(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.BACKSOUND_STORE)
    fun postBacksound(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.CC_SAVE)
    fun postCC(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.PAYMENT_CHARGE)
    fun postCharge(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_CATEGORY_CUSTOM)
    fun postCounselingCategoryCustom(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_END)
    fun postCounselingEnd(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_FOLLOWUP_END)
    fun postCounselingFollowupEnd(@Header("Authorization") token: String, @Path("id") id: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_FOLLOWUP_START)
    fun postCounselingFollowupStart(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.COUNSELING_START)
    fun postCounselingStart(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.UPDATE_PHOTO)
    fun postEditPhoto(@Header("Authorization") token: String, @Part file: MultipartBody.Part): Call<ResponseBody>

    @POST(ApiUrl.POST_FAVORITE_CLASS)
    fun postFavoriteClass(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.FORGOT_PASSWORD)
    fun postForgotPassword(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.FORGOT_PASSWORD2)
    fun postForgotPassword2(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.POST_GOPAY)
    fun postGopay(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNAL_FINISH)
    fun postJournalFinish(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNAL_HISTORY)
    fun postJournalHistory(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNEY_STORE)
    fun postJourney(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNEY_POP_STORE)
    fun postJourneyPop(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNEY_REMINDER3)
    fun postJourneyReminder(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.JOURNEY_STORE_TODAY)
    fun postJourneyStore(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.LOGIN)
    fun postLogin(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @FormUrlEncoded
    @POST(ApiUrl.LOGIN_GOOGLE)
    fun postLoginGoogle(@Field("token") token: String): Call<ResponseBody>

    @POST(ApiUrl.MEDITATION_STORE)
    fun postMeditationDownload(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.MEDITATION_SYNC)
    fun postMeditationSync(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.PAYMENT_METHOD_SAVE)
    fun postMethodSave(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @FormUrlEncoded
    @POST(ApiUrl.MOOD_MIGRATE)
    fun postMigrate(@Header("Authorization") token: String, @FieldMap params: Map<String, String>): Call<ResponseBody>

    @POST(ApiUrl.MOOD_STORE)
    fun postMood(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.NOTIFICATION_COUNSELING_CHANNEL_STORE)
    fun postNotificationCounselingChannel(@Header("Authorization") token: String, @Body body: NotificationCounselingPayload): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.PAYMENT)
    fun postPayment(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.JOURNAL_REACTION)
    fun postReaction(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @FormUrlEncoded
    @POST(ApiUrl.REFERRAL_CODE)
    fun postReferralCode(@Header("Authorization") token: String, @Field("code") code: String): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.ONBOARDING_BASIC)
    fun postOnboardingBasic(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.REGISTER)
    fun postRegister(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.REMINDER_STORE)
    fun postReminder(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.USER_PACKAGE_REQUEST)
    fun postRequestSchedule(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.RESET_PASSWORD)
    fun postResetPassword(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.REVIEW)
    fun postReview(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.SESSION_ASSESSMENT)
    fun postSessionAssessment(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.ASSESSMENT_SUBMIT)
    fun postSubmitAssessment(@Header("Authorization") token: String, @Body body: AssessmentSubmitPayloadModel): Call<ResponseBody>

    @POST(ApiUrl.TEMPLATE_CHAT_STORE)
    fun postTemplateChat(@Header("Authorization") token: String, @Body body: TemplateChatAddPayload): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.UPDATE_PROFIL)
    fun postUpdateProfile(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.VERIFICATION_EMAIL_POST)
    fun postVerifyEmail(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.VERIFICATION_WA_POST)
    fun postVerifyWa(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.VOUCHER_CHECK)
    fun postVoucher(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @PUT(ApiUrl.JOURNEY_DONE)
    fun putJourney(@Header("Authorization") token: String, @Path("id") id: String): Call<ResponseBody>

    @PUT(ApiUrl.JOURNEY_FINISH2)
    fun putJourneyFinish(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @PUT(ApiUrl.JOURNEY_REMINDER2)
    fun putJourneyReminder(@Header("Authorization") token: String, @Path("id") id: String, @Body body: JsonObject): Call<ResponseBody>

    @PUT(ApiUrl.MOOD_UPDATE)
    fun putMoodUpdate(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @POST(ApiUrl.REVIEW_NEW)
    fun ratingAplikasi(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.VOUCHER_REDEEM)
    fun redeemVoucher(@Header("Authorization") token: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.REMOVE_FAVORITE_CLASS)
    fun removeFavoriteClass(@Header("Authorization") token: String, @Path("id") id: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_UNLOCK)
    fun unlockAccessKey(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>

    @PUT(ApiUrl.REMINDER_UPDATE)
    fun updateReminder(@Header("Authorization") token: String, @Path("id") id: String, @Body body: JsonObject): Call<ResponseBody>

    @PUT(ApiUrl.TEMPLATE_CHAT_UPDATE)
    fun updateTemplateChat(@Header("Authorization") token: String, @Path("id") id: String, @Body body: TemplateChatUpdatePayload): Call<ResponseBody>

    @Multipart
    @POST(ApiUrl.TEMPLATE_CHAT_UPLOAD)
    fun uploadAttachmentChat(@Header("Authorization") token: String, @QueryMap params: Map<String, String>, @Part file: MultipartBody.Part): Call<ResponseBody>

    @POST(ApiUrl.ACCESS_KEY_VERIFY)
    fun verifyAccessKey(@Header("Authorization") token: String, @Body body: JsonObject): Call<ResponseBody>
}
