/*
 * Holds typed references to the views of the fragment_counseling_client layout, so callers can
 * reach them without their own id lookups. Either inflate overload builds the view tree from that
 * layout and passes its root to bind. bind looks up each required child id in turn and, only when
 * every one is found with the expected type, hands them all to the private constructor. Every
 * field is final and set once, and getRoot returns the CoordinatorLayout at the top of the tree,
 * which is also exposed as viewCounseling. A missing child makes bind throw a NullPointerException
 * naming the first absent id rather than return a partial object.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

/**
 * Instances come only from bind, since the constructor is private, so every field refers to a view
 * that existed in the bound tree when bind ran. The object keeps strong references to those views,
 * so holding on to it keeps the whole tree reachable.
 */
public final class FragmentCounselingClientBinding implements ViewBinding {
  /**
   * The top of the tree this object was bound from; bind stores the same reference in
   * viewCounseling, and getRoot returns it already typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView bottomLayout;

  @NonNull
  public final LinearLayout btnBackToCounseling;

  /**
   * The four btnChooseCounseling buttons, like the tab, icon, label, content and rule-text fields
   * below, come in one set for each suffix Couple, Instant, Offline and Plus; bind requires every
   * id of all four sets, so removing one variant from the layout means removing its fields and
   * lookups here as well.
   */
  @NonNull
  public final Button btnChooseCounselingCouple;

  @NonNull
  public final Button btnChooseCounselingInstant;

  @NonNull
  public final Button btnChooseCounselingOffline;

  @NonNull
  public final Button btnChooseCounselingPlus;

  /**
   * A RelativeLayout, not a Button, as is btnProfile; the view under this id in the layout must be
   * that class or a subclass, or the typed assignment in bind throws.
   */
  @NonNull
  public final RelativeLayout btnHistory;

  @NonNull
  public final Button btnLanjutPayment;

  @NonNull
  public final RelativeLayout btnProfile;

  @NonNull
  public final Button btnStartAssessmentTest;

  @NonNull
  public final Button btnStartCounseling;

  @NonNull
  public final ImageButton closeNotif;

  @NonNull
  public final LinearLayout contentTabCounselingClientCouple;

  @NonNull
  public final LinearLayout contentTabCounselingClientInstant;

  @NonNull
  public final LinearLayout contentTabCounselingClientOffline;

  @NonNull
  public final LinearLayout contentTabCounselingClientPlus;

  @NonNull
  public final ImageView imgHistory;

  @NonNull
  public final ImageView imgProfile;

  /**
   * Declared as AppCompatImageView rather than ImageView, as is ivIcRight, so the view found under
   * this id must be an instance of AppCompatImageView for bind to succeed.
   */
  @NonNull
  public final AppCompatImageView ivIcRefresh;

  @NonNull
  public final AppCompatImageView ivIcRight;

  @NonNull
  public final ImageView ivTabCounselingClientCouple;

  @NonNull
  public final ImageView ivTabCounselingClientInstant;

  @NonNull
  public final ImageView ivTabCounselingClientOffline;

  @NonNull
  public final ImageView ivTabCounselingClientPlus;

  @NonNull
  public final LinearLayout lnLanjut;

  @NonNull
  public final LinearLayout lnNotif;

  /**
   * Typed as NestedScrollView, so bind rejects any other scroll container placed under this id.
   */
  @NonNull
  public final NestedScrollView nsBackground;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView recycleReview;

  @NonNull
  public final RecyclerView rvCounseling;

  @NonNull
  public final RelativeLayout rvNoData;

  /**
   * A separate id from the four suffixed tab containers that follow; bind requires all five.
   */
  @NonNull
  public final LinearLayout tabCounselingClient;

  @NonNull
  public final LinearLayout tabCounselingClientCouple;

  @NonNull
  public final LinearLayout tabCounselingClientInstant;

  @NonNull
  public final LinearLayout tabCounselingClientOffline;

  @NonNull
  public final LinearLayout tabCounselingClientPlus;

  /**
   * Its lookup id is R.id.topLayout, written in camel case, so the id in the layout must keep
   * that exact spelling.
   */
  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Typed as AppCompatTextView, as is tvTitleHistoryJournal, so a plain TextView under either id
   * fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final AppCompatTextView tvDescHistoryJournal;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvLanjut;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvNotifDesc;

  @NonNull
  public final TextView tvRuleContentCouple;

  @NonNull
  public final TextView tvRuleContentInstant;

  @NonNull
  public final TextView tvRuleContentOffline;

  @NonNull
  public final TextView tvRuleContentPlus;

  @NonNull
  public final TextView tvTabCounselingClientCouple;

  @NonNull
  public final TextView tvTabCounselingClientInstant;

  @NonNull
  public final TextView tvTabCounselingClientOffline;

  @NonNull
  public final TextView tvTabCounselingClientPlus;

  @NonNull
  public final AppCompatTextView tvTitleHistoryJournal;

  @NonNull
  public final LinearLayout viewActive;

  /**
   * Not found by id: bind stores the root view itself here, so it is always the same object as
   * rootView.
   */
  @NonNull
  public final CoordinatorLayout viewCounseling;

  @NonNull
  public final ConstraintLayout viewHistory;

  /**
   * viewNo and viewYes, like viewHistory, must be ConstraintLayouts in the layout, since bind
   * assigns each lookup result to that type.
   */
  @NonNull
  public final ConstraintLayout viewNo;

  @NonNull
  public final LinearLayout viewReviewCounseling;

  @NonNull
  public final ConstraintLayout viewYes;

  /**
   * Only stores the references and runs no checks of its own, relying on bind to have found each
   * view non-null and of the declared type. bind passes the arguments by position in the field
   * order, and many neighbours share a type, such as the long run of TextViews, so a swapped pair
   * still compiles and silently binds a field to the wrong view.
   */
  private FragmentCounselingClientBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView bottomLayout, @NonNull LinearLayout btnBackToCounseling,
      @NonNull Button btnChooseCounselingCouple, @NonNull Button btnChooseCounselingInstant,
      @NonNull Button btnChooseCounselingOffline, @NonNull Button btnChooseCounselingPlus,
      @NonNull RelativeLayout btnHistory, @NonNull Button btnLanjutPayment,
      @NonNull RelativeLayout btnProfile, @NonNull Button btnStartAssessmentTest,
      @NonNull Button btnStartCounseling, @NonNull ImageButton closeNotif,
      @NonNull LinearLayout contentTabCounselingClientCouple,
      @NonNull LinearLayout contentTabCounselingClientInstant,
      @NonNull LinearLayout contentTabCounselingClientOffline,
      @NonNull LinearLayout contentTabCounselingClientPlus, @NonNull ImageView imgHistory,
      @NonNull ImageView imgProfile, @NonNull AppCompatImageView ivIcRefresh,
      @NonNull AppCompatImageView ivIcRight, @NonNull ImageView ivTabCounselingClientCouple,
      @NonNull ImageView ivTabCounselingClientInstant,
      @NonNull ImageView ivTabCounselingClientOffline,
      @NonNull ImageView ivTabCounselingClientPlus, @NonNull LinearLayout lnLanjut,
      @NonNull LinearLayout lnNotif, @NonNull NestedScrollView nsBackground,
      @NonNull ProgressBar progressBarLoading, @NonNull RecyclerView recycleReview,
      @NonNull RecyclerView rvCounseling, @NonNull RelativeLayout rvNoData,
      @NonNull LinearLayout tabCounselingClient, @NonNull LinearLayout tabCounselingClientCouple,
      @NonNull LinearLayout tabCounselingClientInstant,
      @NonNull LinearLayout tabCounselingClientOffline,
      @NonNull LinearLayout tabCounselingClientPlus, @NonNull RelativeLayout topLayout,
      @NonNull AppCompatTextView tvDescHistoryJournal, @NonNull TextView tvError,
      @NonNull TextView tvHeader, @NonNull TextView tvLanjut, @NonNull TextView tvMessage,
      @NonNull TextView tvNotifDesc, @NonNull TextView tvRuleContentCouple,
      @NonNull TextView tvRuleContentInstant, @NonNull TextView tvRuleContentOffline,
      @NonNull TextView tvRuleContentPlus, @NonNull TextView tvTabCounselingClientCouple,
      @NonNull TextView tvTabCounselingClientInstant, @NonNull TextView tvTabCounselingClientOffline,
      @NonNull TextView tvTabCounselingClientPlus,
      @NonNull AppCompatTextView tvTitleHistoryJournal, @NonNull LinearLayout viewActive,
      @NonNull CoordinatorLayout viewCounseling, @NonNull ConstraintLayout viewHistory,
      @NonNull ConstraintLayout viewNo, @NonNull LinearLayout viewReviewCounseling,
      @NonNull ConstraintLayout viewYes) {
    // The final fields can be set only here, so which views this object refers to never changes
    // after bind returns, though the views themselves stay mutable.
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnBackToCounseling = btnBackToCounseling;
    this.btnChooseCounselingCouple = btnChooseCounselingCouple;
    this.btnChooseCounselingInstant = btnChooseCounselingInstant;
    this.btnChooseCounselingOffline = btnChooseCounselingOffline;
    this.btnChooseCounselingPlus = btnChooseCounselingPlus;
    this.btnHistory = btnHistory;
    this.btnLanjutPayment = btnLanjutPayment;
    this.btnProfile = btnProfile;
    this.btnStartAssessmentTest = btnStartAssessmentTest;
    this.btnStartCounseling = btnStartCounseling;
    this.closeNotif = closeNotif;
    this.contentTabCounselingClientCouple = contentTabCounselingClientCouple;
    this.contentTabCounselingClientInstant = contentTabCounselingClientInstant;
    this.contentTabCounselingClientOffline = contentTabCounselingClientOffline;
    this.contentTabCounselingClientPlus = contentTabCounselingClientPlus;
    this.imgHistory = imgHistory;
    this.imgProfile = imgProfile;
    this.ivIcRefresh = ivIcRefresh;
    this.ivIcRight = ivIcRight;
    this.ivTabCounselingClientCouple = ivTabCounselingClientCouple;
    this.ivTabCounselingClientInstant = ivTabCounselingClientInstant;
    this.ivTabCounselingClientOffline = ivTabCounselingClientOffline;
    this.ivTabCounselingClientPlus = ivTabCounselingClientPlus;
    this.lnLanjut = lnLanjut;
    this.lnNotif = lnNotif;
    this.nsBackground = nsBackground;
    this.progressBarLoading = progressBarLoading;
    this.recycleReview = recycleReview;
    this.rvCounseling = rvCounseling;
    this.rvNoData = rvNoData;
    this.tabCounselingClient = tabCounselingClient;
    this.tabCounselingClientCouple = tabCounselingClientCouple;
    this.tabCounselingClientInstant = tabCounselingClientInstant;
    this.tabCounselingClientOffline = tabCounselingClientOffline;
    this.tabCounselingClientPlus = tabCounselingClientPlus;
    this.topLayout = topLayout;
    this.tvDescHistoryJournal = tvDescHistoryJournal;
    this.tvError = tvError;
    this.tvHeader = tvHeader;
    this.tvLanjut = tvLanjut;
    this.tvMessage = tvMessage;
    this.tvNotifDesc = tvNotifDesc;
    this.tvRuleContentCouple = tvRuleContentCouple;
    this.tvRuleContentInstant = tvRuleContentInstant;
    this.tvRuleContentOffline = tvRuleContentOffline;
    this.tvRuleContentPlus = tvRuleContentPlus;
    this.tvTabCounselingClientCouple = tvTabCounselingClientCouple;
    this.tvTabCounselingClientInstant = tvTabCounselingClientInstant;
    this.tvTabCounselingClientOffline = tvTabCounselingClientOffline;
    this.tvTabCounselingClientPlus = tvTabCounselingClientPlus;
    this.tvTitleHistoryJournal = tvTitleHistoryJournal;
    this.viewActive = viewActive;
    // Receives the same root object as rootView.
    this.viewCounseling = viewCounseling;
    this.viewHistory = viewHistory;
    this.viewNo = viewNo;
    this.viewReviewCounseling = viewReviewCounseling;
    this.viewYes = viewYes;
  }

  /**
   * Returns the stored root without any further lookup, so repeated calls are cheap and always
   * yield the same object; the covariant CoordinatorLayout return type spares callers a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attaching; without a parent,
   * LayoutInflater drops the layout parameters declared on the root element of the layout.
   */
  @NonNull
  public static FragmentCounselingClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is then used
   * to add the view; with attachToParent false a parent is optional.
   */
  @NonNull
  public static FragmentCounselingClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so it returns
    // the layout's own top view rather than the parent; a non-null parent still supplies the
    // layout parameters for that top view.
    View root = inflater.inflate(R.layout.fragment_counseling_client, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps root pointing at the layout's top view, which bind needs; with
      // parent null and attachToParent true this call throws a NullPointerException.
      parent.addView(root);
    }
    // bind runs after the view has been added, so if a required view is missing and bind throws,
    // the inflated tree is left inside parent.
    return bind(root);
  }

  /**
   * Accepts any tree that has the required ids with matching types: it checks ids and classes, not
   * which layout the views came from. Each lookup searches the descendants of rootView, and the
   * first id with no match stops the search. A rootView that is not a ViewGroup has no children,
   * so the very first lookup yields null and the exception names bottom_layout.
   */
  @NonNull
  public static FragmentCounselingClientBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // id is reassigned before every lookup so that, on a break, it still holds the id that
      // failed; a new lookup added without that assignment would report the previous id in the
      // exception instead.
      id = R.id.bottom_layout;
      // The result is assigned to a CardView with no explicit cast, so a view of another class
      // under this id throws ClassCastException here instead of breaking out to the missing-view
      // message; the same holds for every typed lookup below.
      CardView bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The lookups follow the alphabetical order of the field names, so when several ids are
      // missing the message names the earliest in that order, for example btn_history before
      // tv_error.
      id = R.id.btn_back_to_counseling;
      LinearLayout btnBackToCounseling = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToCounseling == null) {
        break missingId;
      }

      id = R.id.btn_choose_counseling_couple;
      Button btnChooseCounselingCouple = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseCounselingCouple == null) {
        break missingId;
      }

      id = R.id.btn_choose_counseling_instant;
      Button btnChooseCounselingInstant = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseCounselingInstant == null) {
        break missingId;
      }

      id = R.id.btn_choose_counseling_offline;
      Button btnChooseCounselingOffline = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseCounselingOffline == null) {
        break missingId;
      }

      id = R.id.btn_choose_counseling_plus;
      Button btnChooseCounselingPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseCounselingPlus == null) {
        break missingId;
      }

      id = R.id.btn_history;
      RelativeLayout btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btn_lanjut_payment;
      Button btnLanjutPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnLanjutPayment == null) {
        break missingId;
      }

      id = R.id.btn_profile;
      RelativeLayout btnProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnProfile == null) {
        break missingId;
      }

      id = R.id.btn_start_assessment_test;
      Button btnStartAssessmentTest = ViewBindings.findChildViewById(rootView, id);
      if (btnStartAssessmentTest == null) {
        break missingId;
      }

      id = R.id.btn_start_counseling;
      Button btnStartCounseling = ViewBindings.findChildViewById(rootView, id);
      if (btnStartCounseling == null) {
        break missingId;
      }

      id = R.id.close_notif;
      ImageButton closeNotif = ViewBindings.findChildViewById(rootView, id);
      if (closeNotif == null) {
        break missingId;
      }

      id = R.id.content_tab_counseling_client_couple;
      LinearLayout contentTabCounselingClientCouple = ViewBindings.findChildViewById(rootView, id);
      if (contentTabCounselingClientCouple == null) {
        break missingId;
      }

      id = R.id.content_tab_counseling_client_instant;
      LinearLayout contentTabCounselingClientInstant = ViewBindings.findChildViewById(rootView, id);
      if (contentTabCounselingClientInstant == null) {
        break missingId;
      }

      id = R.id.content_tab_counseling_client_offline;
      LinearLayout contentTabCounselingClientOffline = ViewBindings.findChildViewById(rootView, id);
      if (contentTabCounselingClientOffline == null) {
        break missingId;
      }

      id = R.id.content_tab_counseling_client_plus;
      LinearLayout contentTabCounselingClientPlus = ViewBindings.findChildViewById(rootView, id);
      if (contentTabCounselingClientPlus == null) {
        break missingId;
      }

      id = R.id.img_history;
      ImageView imgHistory = ViewBindings.findChildViewById(rootView, id);
      if (imgHistory == null) {
        break missingId;
      }

      id = R.id.img_profile;
      ImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.iv_ic_refresh;
      AppCompatImageView ivIcRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivIcRefresh == null) {
        break missingId;
      }

      id = R.id.iv_ic_right;
      AppCompatImageView ivIcRight = ViewBindings.findChildViewById(rootView, id);
      if (ivIcRight == null) {
        break missingId;
      }

      id = R.id.iv_tab_counseling_client_couple;
      ImageView ivTabCounselingClientCouple = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCounselingClientCouple == null) {
        break missingId;
      }

      id = R.id.iv_tab_counseling_client_instant;
      ImageView ivTabCounselingClientInstant = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCounselingClientInstant == null) {
        break missingId;
      }

      id = R.id.iv_tab_counseling_client_offline;
      ImageView ivTabCounselingClientOffline = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCounselingClientOffline == null) {
        break missingId;
      }

      id = R.id.iv_tab_counseling_client_plus;
      ImageView ivTabCounselingClientPlus = ViewBindings.findChildViewById(rootView, id);
      if (ivTabCounselingClientPlus == null) {
        break missingId;
      }

      id = R.id.ln_lanjut;
      LinearLayout lnLanjut = ViewBindings.findChildViewById(rootView, id);
      if (lnLanjut == null) {
        break missingId;
      }

      id = R.id.ln_notif;
      LinearLayout lnNotif = ViewBindings.findChildViewById(rootView, id);
      if (lnNotif == null) {
        break missingId;
      }

      id = R.id.ns_background;
      NestedScrollView nsBackground = ViewBindings.findChildViewById(rootView, id);
      if (nsBackground == null) {
        break missingId;
      }

      id = R.id.progress_bar_loading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.recycle_review;
      RecyclerView recycleReview = ViewBindings.findChildViewById(rootView, id);
      if (recycleReview == null) {
        break missingId;
      }

      id = R.id.rv_counseling;
      RecyclerView rvCounseling = ViewBindings.findChildViewById(rootView, id);
      if (rvCounseling == null) {
        break missingId;
      }

      id = R.id.rv_no_data;
      RelativeLayout rvNoData = ViewBindings.findChildViewById(rootView, id);
      if (rvNoData == null) {
        break missingId;
      }

      // From here the five tab containers are checked, the unsuffixed one first and then one per
      // variant.
      id = R.id.tab_counseling_client;
      LinearLayout tabCounselingClient = ViewBindings.findChildViewById(rootView, id);
      if (tabCounselingClient == null) {
        break missingId;
      }

      id = R.id.tab_counseling_client_couple;
      LinearLayout tabCounselingClientCouple = ViewBindings.findChildViewById(rootView, id);
      if (tabCounselingClientCouple == null) {
        break missingId;
      }

      id = R.id.tab_counseling_client_instant;
      LinearLayout tabCounselingClientInstant = ViewBindings.findChildViewById(rootView, id);
      if (tabCounselingClientInstant == null) {
        break missingId;
      }

      id = R.id.tab_counseling_client_offline;
      LinearLayout tabCounselingClientOffline = ViewBindings.findChildViewById(rootView, id);
      if (tabCounselingClientOffline == null) {
        break missingId;
      }

      id = R.id.tab_counseling_client_plus;
      LinearLayout tabCounselingClientPlus = ViewBindings.findChildViewById(rootView, id);
      if (tabCounselingClientPlus == null) {
        break missingId;
      }

      // Sits between the tab lookups and the text lookups because the order is alphabetical by
      // field name, not by position in the layout.
      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_desc_history_journal;
      AppCompatTextView tvDescHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvDescHistoryJournal == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_lanjut;
      TextView tvLanjut = ViewBindings.findChildViewById(rootView, id);
      if (tvLanjut == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_notif_desc;
      TextView tvNotifDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifDesc == null) {
        break missingId;
      }

      // The four rule-text lookups run before the four tab labels, so a layout missing one of each
      // reports the tv_rule_content id first.
      id = R.id.tv_rule_content_couple;
      TextView tvRuleContentCouple = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleContentCouple == null) {
        break missingId;
      }

      id = R.id.tv_rule_content_instant;
      TextView tvRuleContentInstant = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleContentInstant == null) {
        break missingId;
      }

      id = R.id.tv_rule_content_offline;
      TextView tvRuleContentOffline = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleContentOffline == null) {
        break missingId;
      }

      id = R.id.tv_rule_content_plus;
      TextView tvRuleContentPlus = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleContentPlus == null) {
        break missingId;
      }

      id = R.id.tv_tab_counseling_client_couple;
      TextView tvTabCounselingClientCouple = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCounselingClientCouple == null) {
        break missingId;
      }

      id = R.id.tv_tab_counseling_client_instant;
      TextView tvTabCounselingClientInstant = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCounselingClientInstant == null) {
        break missingId;
      }

      id = R.id.tv_tab_counseling_client_offline;
      TextView tvTabCounselingClientOffline = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCounselingClientOffline == null) {
        break missingId;
      }

      id = R.id.tv_tab_counseling_client_plus;
      TextView tvTabCounselingClientPlus = ViewBindings.findChildViewById(rootView, id);
      if (tvTabCounselingClientPlus == null) {
        break missingId;
      }

      id = R.id.tv_title_history_journal;
      AppCompatTextView tvTitleHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHistoryJournal == null) {
        break missingId;
      }

      id = R.id.view_active;
      LinearLayout viewActive = ViewBindings.findChildViewById(rootView, id);
      if (viewActive == null) {
        break missingId;
      }

      // Taken from the root itself rather than looked up, since the lookups search only its
      // descendants; no id is assigned first, so this step cannot cause the missing-view
      // exception, but a root that is not a CoordinatorLayout throws ClassCastException here,
      // after all the checks above have passed.
      CoordinatorLayout viewCounseling = (CoordinatorLayout) rootView;

      id = R.id.view_history;
      ConstraintLayout viewHistory = ViewBindings.findChildViewById(rootView, id);
      if (viewHistory == null) {
        break missingId;
      }

      id = R.id.view_no;
      ConstraintLayout viewNo = ViewBindings.findChildViewById(rootView, id);
      if (viewNo == null) {
        break missingId;
      }

      id = R.id.view_review_counseling;
      LinearLayout viewReviewCounseling = ViewBindings.findChildViewById(rootView, id);
      if (viewReviewCounseling == null) {
        break missingId;
      }

      id = R.id.view_yes;
      ConstraintLayout viewYes = ViewBindings.findChildViewById(rootView, id);
      if (viewYes == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null; the arguments must
      // stay in the constructor's parameter order, which mirrors the field order.
      return new FragmentCounselingClientBinding((CoordinatorLayout) rootView, bottomLayout,
          btnBackToCounseling, btnChooseCounselingCouple, btnChooseCounselingInstant,
          btnChooseCounselingOffline, btnChooseCounselingPlus, btnHistory, btnLanjutPayment,
          btnProfile, btnStartAssessmentTest, btnStartCounseling, closeNotif,
          contentTabCounselingClientCouple, contentTabCounselingClientInstant,
          contentTabCounselingClientOffline, contentTabCounselingClientPlus, imgHistory, imgProfile,
          ivIcRefresh, ivIcRight, ivTabCounselingClientCouple, ivTabCounselingClientInstant,
          ivTabCounselingClientOffline, ivTabCounselingClientPlus, lnLanjut, lnNotif, nsBackground,
          progressBarLoading, recycleReview, rvCounseling, rvNoData, tabCounselingClient,
          tabCounselingClientCouple, tabCounselingClientInstant, tabCounselingClientOffline,
          tabCounselingClientPlus, topLayout, tvDescHistoryJournal, tvError, tvHeader, tvLanjut,
          tvMessage, tvNotifDesc, tvRuleContentCouple, tvRuleContentInstant, tvRuleContentOffline,
          tvRuleContentPlus, tvTabCounselingClientCouple, tvTabCounselingClientInstant,
          tvTabCounselingClientOffline, tvTabCounselingClientPlus, tvTitleHistoryJournal,
          viewActive, viewCounseling, viewHistory, viewNo, viewReviewCounseling, viewYes);
    }
    // Resolves the failing id to its full resource name in package:type/entry form, so a missing
    // tv_error gives a message ending in the resource package name followed by :id/tv_error.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
    // overloads; a caller that must cope with a different layout has to catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
