/*
 * Gives typed, non-null access to eighteen descendants of the fragment_counseling_psychologist
 * layout under a ConstraintLayout root. They are five RelativeLayouts, an ImageButton, a plain
 * View, image and text views, a progress bar, two recycler views, a LinearLayout and a nested
 * ConstraintLayout. inflate creates the layout and hands it to bind, and bind also takes an
 * existing tree. It looks up each child once in a fixed order and throws on the first missing one.
 * Otherwise it stores every reference in a final field that the binding just returns.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class FragmentCounselingPsychologistBinding implements ViewBinding {
  /**
   * The root is one ConstraintLayout. viewHistory is a different ConstraintLayout found among its
   * descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnFilter, btnProfile and btnRefresh are RelativeLayout containers, not Button views. The
   * layout must declare them with that type or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout btnFilter;

  @NonNull
  public final RelativeLayout btnProfile;

  @NonNull
  public final RelativeLayout btnRefresh;

  @NonNull
  public final ImageButton closeNotif;

  /**
   * Declared as a plain View, so a view of any type at divider_tooblar satisfies the lookup.
   */
  @NonNull
  public final View dividerTooblar;

  @NonNull
  public final AppCompatImageView ivIcRefresh;

  @NonNull
  public final AppCompatImageView ivIcRight;

  @NonNull
  public final LinearLayout lnNotif;

  @NonNull
  public final ProgressBar progressBarLoading;

  /**
   * Only the reference is stored here. No adapter or layout manager is set for this field or for
   * rvFilterDay, so the caller must configure both.
   */
  @NonNull
  public final RecyclerView recycleKonselingBerlangsung;

  @NonNull
  public final RecyclerView rvFilterDay;

  /**
   * Typed as a RelativeLayout, not a RecyclerView, so only layout-container methods are available
   * on it without a cast.
   */
  @NonNull
  public final RelativeLayout rvNoData;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final AppCompatTextView tvDescHistoryJournal;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvNotifDesc;

  @NonNull
  public final AppCompatTextView tvTitleHistoryJournal;

  @NonNull
  public final ConstraintLayout viewHistory;

  /**
   * The parameters are positional, and several share a type. Five are RelativeLayout, and two each
   * are AppCompatImageView, RecyclerView and AppCompatTextView. Reordering same-typed values in
   * the call from bind would still compile but would bind the wrong views.
   */
  private FragmentCounselingPsychologistBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout btnFilter, @NonNull RelativeLayout btnProfile,
      @NonNull RelativeLayout btnRefresh, @NonNull ImageButton closeNotif,
      @NonNull View dividerTooblar, @NonNull AppCompatImageView ivIcRefresh,
      @NonNull AppCompatImageView ivIcRight, @NonNull LinearLayout lnNotif,
      @NonNull ProgressBar progressBarLoading, @NonNull RecyclerView recycleKonselingBerlangsung,
      @NonNull RecyclerView rvFilterDay, @NonNull RelativeLayout rvNoData,
      @NonNull RelativeLayout toolbar, @NonNull AppCompatTextView tvDescHistoryJournal,
      @NonNull TextView tvError, @NonNull TextView tvNotifDesc,
      @NonNull AppCompatTextView tvTitleHistoryJournal, @NonNull ConstraintLayout viewHistory) {
    this.rootView = rootView;
    this.btnFilter = btnFilter;
    this.btnProfile = btnProfile;
    this.btnRefresh = btnRefresh;
    this.closeNotif = closeNotif;
    this.dividerTooblar = dividerTooblar;
    this.ivIcRefresh = ivIcRefresh;
    this.ivIcRight = ivIcRight;
    this.lnNotif = lnNotif;
    this.progressBarLoading = progressBarLoading;
    this.recycleKonselingBerlangsung = recycleKonselingBerlangsung;
    this.rvFilterDay = rvFilterDay;
    this.rvNoData = rvNoData;
    this.toolbar = toolbar;
    this.tvDescHistoryJournal = tvDescHistoryJournal;
    this.tvError = tvError;
    this.tvNotifDesc = tvNotifDesc;
    this.tvTitleHistoryJournal = tvTitleHistoryJournal;
    this.viewHistory = viewHistory;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCounselingPsychologistBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root carries no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCounselingPsychologistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return this layout's root rather than the parent, which is what bind
    // expects. Attachment is handled separately below.
    View root = inflater.inflate(R.layout.fragment_counseling_psychologist, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCounselingPsychologistBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Eighteen lookups run in declaration order. The return at the end of the block is reached
    // only if none of them yields null.
    missingId: {
      id = R.id.btn_filter;
      RelativeLayout btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_profile;
      RelativeLayout btnProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnProfile == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      RelativeLayout btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.close_notif;
      ImageButton closeNotif = ViewBindings.findChildViewById(rootView, id);
      if (closeNotif == null) {
        break missingId;
      }

      id = R.id.divider_tooblar;
      View dividerTooblar = ViewBindings.findChildViewById(rootView, id);
      if (dividerTooblar == null) {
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

      id = R.id.ln_notif;
      LinearLayout lnNotif = ViewBindings.findChildViewById(rootView, id);
      if (lnNotif == null) {
        break missingId;
      }

      id = R.id.progress_bar_loading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.recycle_konseling_berlangsung;
      RecyclerView recycleKonselingBerlangsung = ViewBindings.findChildViewById(rootView, id);
      if (recycleKonselingBerlangsung == null) {
        break missingId;
      }

      id = R.id.rv_filter_day;
      RecyclerView rvFilterDay = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterDay == null) {
        break missingId;
      }

      id = R.id.rv_no_data;
      RelativeLayout rvNoData = ViewBindings.findChildViewById(rootView, id);
      if (rvNoData == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_desc_history_journal;
      AppCompatTextView tvDescHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvDescHistoryJournal == null) {
        break missingId;
      }

      // Example: if both tv_error and view_history are absent, the break happens here and the
      // message names tv_error. view_history is never checked.
      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_notif_desc;
      TextView tvNotifDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifDesc == null) {
        break missingId;
      }

      id = R.id.tv_title_history_journal;
      AppCompatTextView tvTitleHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHistoryJournal == null) {
        break missingId;
      }

      // Found as a descendant of the root, so this nested ConstraintLayout is a different object
      // from the one getRoot returns.
      id = R.id.view_history;
      ConstraintLayout viewHistory = ViewBindings.findChildViewById(rootView, id);
      if (viewHistory == null) {
        break missingId;
      }

      // The cast requires the tree's root to be a ConstraintLayout; any other root type throws
      // ClassCastException after all lookups succeed.
      return new FragmentCounselingPsychologistBinding((ConstraintLayout) rootView, btnFilter,
          btnProfile, btnRefresh, closeNotif, dividerTooblar, ivIcRefresh, ivIcRight, lnNotif,
          progressBarLoading, recycleKonselingBerlangsung, rvFilterDay, rvNoData, toolbar,
          tvDescHistoryJournal, tvError, tvNotifDesc, tvTitleHistoryJournal, viewHistory);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
