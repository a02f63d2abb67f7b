/*
 * Keeps one process-wide, in-memory store of session state shared across the app: cached story,
 * mood and quote lists, app info, premium and subscription flags, referral and promo data, chat
 * room ids, meditation and journey progress, and assorted screen flags. Callers reach it only
 * through getInstance, then read and write each value through plain getters and setters. clearAll
 * returns almost every field to its starting value. Nothing here persists or synchronizes the
 * data, so each value is whatever the last setter call stored for as long as the class stays
 * loaded.
 */
package nozero.apps1.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nozero.apps1.data.model.AppInfoResponse;
import nozero.apps1.data.model.Promotion;
import nozero.apps1.data.model.finishmeditation.DataItem;
import nozero.apps1.data.model.journey.JourneyDetail;
import nozero.apps1.data.model.mood.Mood;
import nozero.apps1.data.model.mood.MoodFactor;
import nozero.apps1.data.model.story.Story;

public class GlobalVar implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built eagerly when the class is first initialized, so getInstance never returns null and
     * needs no lazy-creation check.
     */
    private static final GlobalVar instance = new GlobalVar();

    /**
     * List and object fields start as null, meaning not loaded yet, so callers need a null check
     * before use; clearAll puts them back to null.
     */
    private List<Story> storyList = null;
    private List<Mood> moodList = null;
    private AppInfoResponse.AppData appInfoResponse = null;
    private boolean isActive = false;
    private boolean isPremium = false;
    private boolean isSubscription = false;
    private boolean isPendingSubcription = false;
    private boolean isPendingMeditasi = false;
    private boolean isUpdateCounseling = false;
    private String dateAssessmentTest = null;
    private String referralCode = null;
    private boolean isReferralFrom = false;
    private Promotion.DataPromo dataPromo = null;
    private ArrayList<DataItem> quoteData = null;
    private Long roomMember = null;
    private boolean qiscusLogin = false;
    private List<Long> roomClient = null;
    private boolean isOpenState = false;
    private String timeMeditasi = null;
    private String ongoingJourney = null;
    private JourneyDetail.DataResult journeyDetail = null;
    /**
     * These boxed counters start at 0 rather than null, but setDone and setTodo accept null, so a
     * caller that unboxes the getter's result after setDone(null) gets a NullPointerException.
     */
    private Integer done = 0;
    private Integer todo = 0;
    private boolean isPending = false;
    private String classIdDownload;
    /**
     * Unlike the other lists, this one starts as an empty list, so callers can add to
     * getFaktorTemp() straight away unless setFaktorTemp has stored null.
     */
    private ArrayList<MoodFactor.DataResult> faktorTemp = new ArrayList<>();
    private boolean isAppForeground = false;
    private String onesignalUrl = null;
    private boolean showAssessment = true;

    /**
     * Private, so no second instance can be made with new and every caller shares the one from
     * getInstance.
     */
    private GlobalVar() {
    }

    public static GlobalVar getInstance() {
        return instance;
    }

    public void clearAll() {
        storyList = null;
        moodList = null;
        isActive = false;
        isPremium = false;
        isSubscription = false;
        isPendingSubcription = false;
        isPendingMeditasi = false;
        isUpdateCounseling = false;
        dateAssessmentTest = null;
        referralCode = null;
        isReferralFrom = false;
        dataPromo = null;
        quoteData = null;
        roomMember = null;
        qiscusLogin = false;
        roomClient = null;
        isOpenState = false;
        timeMeditasi = null;
        ongoingJourney = null;
        journeyDetail = null;
        done = 0;
        todo = 0;
        isPending = false;
        classIdDownload = null;
        faktorTemp = new ArrayList<>();
        isAppForeground = false;
        onesignalUrl = null;
        showAssessment = true;
    }

    /**
     * Returns the stored reference itself, so changing the returned list changes the shared state
     * that every other caller sees.
     */
    public List<Story> getStoryList() {
        return storyList;
    }

    /**
     * Stores the caller's list as is, without copying, so later changes the caller makes to that
     * list show through getStoryList.
     */
    public void setStoryList(List<Story> storyList) {
        this.storyList = storyList;
    }

    public AppInfoResponse.AppData getAppInfoResponse() {
        return appInfoResponse;
    }

    public void setAppInfoResponse(AppInfoResponse.AppData appInfoResponse) {
        this.appInfoResponse = appInfoResponse;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public List<Mood> getMoodList() {
        return moodList;
    }

    public void setMoodList(List<Mood> moodList) {
        this.moodList = moodList;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean isReferralFrom() {
        return isReferralFrom;
    }

    public void setReferralFrom(boolean referralFrom) {
        isReferralFrom = referralFrom;
    }

    public Promotion.DataPromo getDataPromo() {
        return dataPromo;
    }

    public void setDataPromo(Promotion.DataPromo dataPromo) {
        this.dataPromo = dataPromo;
    }

    public ArrayList<DataItem> getQuoteData() {
        return quoteData;
    }

    public void setQuoteData(ArrayList<DataItem> quoteData) {
        this.quoteData = quoteData;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public boolean isPendingSubcription() {
        return isPendingSubcription;
    }

    public void setPendingSubcription(boolean pendingSubcription) {
        isPendingSubcription = pendingSubcription;
    }

    public boolean isPendingMeditasi() {
        return isPendingMeditasi;
    }

    public void setPendingMeditasi(boolean pendingMeditasi) {
        isPendingMeditasi = pendingMeditasi;
    }

    public boolean isUpdateCounseling() {
        return isUpdateCounseling;
    }

    public void setUpdateCounseling(boolean updateCounseling) {
        isUpdateCounseling = updateCounseling;
    }

    public String getDateAssessmentTest() {
        return dateAssessmentTest;
    }

    public void setDateAssessmentTest(String dateAssessmentTest) {
        this.dateAssessmentTest = dateAssessmentTest;
    }

    /**
     * Returns null until a room id is set, because roomMember is a boxed Long; unboxing the result
     * straight into a long would then throw.
     */
    public Long getRoomMember() {
        return roomMember;
    }

    public void setRoomMember(Long roomMember) {
        this.roomMember = roomMember;
    }

    public boolean isQiscusLogin() {
        return qiscusLogin;
    }

    public void setQiscusLogin(boolean qiscusLogin) {
        this.qiscusLogin = qiscusLogin;
    }

    public List<Long> getRoomClient() {
        return roomClient;
    }

    public void setRoomClient(List<Long> roomClient) {
        this.roomClient = roomClient;
    }

    public boolean isOpenState() {
        return isOpenState;
    }

    public void setOpenState(boolean openState) {
        isOpenState = openState;
    }

    public String getTimeMeditasi() {
        return timeMeditasi;
    }

    public void setTimeMeditasi(String timeMeditasi) {
        this.timeMeditasi = timeMeditasi;
    }

    public String getOngoingJourney() {
        return ongoingJourney;
    }

    public void setOngoingJourney(String ongoingJourney) {
        this.ongoingJourney = ongoingJourney;
    }

    public JourneyDetail.DataResult getJourneyDetail() {
        return journeyDetail;
    }

    public void setJourneyDetail(JourneyDetail.DataResult journeyDetail) {
        this.journeyDetail = journeyDetail;
    }

    public Integer getDone() {
        return done;
    }

    public void setDone(Integer done) {
        this.done = done;
    }

    public Integer getTodo() {
        return todo;
    }

    public void setTodo(Integer todo) {
        this.todo = todo;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    /**
     * classIdDownload has no initializer, so it is null until set, which is also the value
     * clearAll gives it.
     */
    public String getClassIdDownload() {
        return classIdDownload;
    }

    public void setClassIdDownload(String classIdDownload) {
        this.classIdDownload = classIdDownload;
    }

    /**
     * Hands out the live list, so items added through this reference are kept in shared state
     * until clearAll swaps in a new list.
     */
    public ArrayList<MoodFactor.DataResult> getFaktorTemp() {
        return faktorTemp;
    }

    public void setFaktorTemp(ArrayList<MoodFactor.DataResult> faktorTemp) {
        this.faktorTemp = faktorTemp;
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    public void setAppForeground(boolean appForeground) {
        isAppForeground = appForeground;
    }

    /**
     * Returns null until setOnesignalUrl stores a value, and again after clearAll.
     */
    public String getOnesignalUrl() {
        return onesignalUrl;
    }

    public void setOnesignalUrl(String onesignalUrl) {
        this.onesignalUrl = onesignalUrl;
    }

}
