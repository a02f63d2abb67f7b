/*
 * Keeps direct, typed references to the root and 29 child views of the fragment_journal layout, so
 * callers need not repeat findViewById calls. The inflate overloads create the view tree and pass
 * its root to bind. bind looks up every child by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. When all ids resolve, it hands the
 * views to the private constructor, and the binding never changes afterwards.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import nozero.apps1.R;

/**
 * Concrete binding type for the file {@code fragment_journal.xml}.
 */
public final class FragmentJournalBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed through getRoot. bind casts the supplied view to
   * ConstraintLayout, so that cast decides which roots are accepted.
   */
  private final ConstraintLayout rootView;

  public final TextView btnAllRecentJournal;

  public final ConstraintLayout btnHistory;

  public final Button btnRefresh;

  /**
   * Typed as plain View, so any view class carrying this id in the layout satisfies the lookup.
   * Narrower fields such as Button need a matching class.
   */
  public final View dividerDailyJournal;

  public final View dividerHistory;

  /**
   * ShapeableImageView comes from the Material Components library, so the layout must declare that
   * class or a subclass for this id.
   */
  public final ShapeableImageView ivDailyJournal;

  public final AppCompatImageView ivIcRefresh;

  public final AppCompatImageView ivIcRight;

  public final RelativeLayout ivProfile;

  public final RelativeLayout ivSearch;

  public final LinearLayout lnRefresh;

  public final NestedScrollView nsJournal;

  public final RecyclerView recycleJournal;

  public final RecyclerView rvRecentJournal;

  public final LinearLayout shimmerCategoryJournal;

  public final LinearLayout shimmerRecentJournal;

  public final LinearLayout toolbar;

  public final AppCompatTextView tvDescHistoryJournal;

  public final AppCompatTextView tvDescTopicJournal;

  public final TextView tvGagal;

  public final TextView tvPagesDailyJournal;

  public final TextView tvProgressDailyJournal;

  public final TextView tvTitleDailyJournal;

  public final AppCompatTextView tvTitleHistoryJournal;

  public final TextView tvTitleRecentJournal;

  public final AppCompatTextView tvTitleTopicJournal;

  public final ConstraintLayout viewDailyJournal;

  public final LinearLayout viewRecentJournal;

  public final LinearLayout viewTopicJournal;

  /**
   * Private, so bind is the only way to get an instance, and bind null-checks every argument
   * first. Each public field is therefore non-null for the lifetime of the binding.
   */
  private FragmentJournalBinding(ConstraintLayout rootView,
      TextView btnAllRecentJournal, ConstraintLayout btnHistory,
      Button btnRefresh, View dividerDailyJournal, View dividerHistory,
      ShapeableImageView ivDailyJournal, AppCompatImageView ivIcRefresh,
      AppCompatImageView ivIcRight, RelativeLayout ivProfile,
      RelativeLayout ivSearch, LinearLayout lnRefresh,
      NestedScrollView nsJournal, RecyclerView recycleJournal,
      RecyclerView rvRecentJournal, LinearLayout shimmerCategoryJournal,
      LinearLayout shimmerRecentJournal, LinearLayout toolbar,
      AppCompatTextView tvDescHistoryJournal, AppCompatTextView tvDescTopicJournal,
      TextView tvGagal, TextView tvPagesDailyJournal,
      TextView tvProgressDailyJournal, TextView tvTitleDailyJournal,
      AppCompatTextView tvTitleHistoryJournal, TextView tvTitleRecentJournal,
      AppCompatTextView tvTitleTopicJournal, ConstraintLayout viewDailyJournal,
      LinearLayout viewRecentJournal, LinearLayout viewTopicJournal) {
    this.rootView = rootView;
    this.btnAllRecentJournal = btnAllRecentJournal;
    this.btnHistory = btnHistory;
    this.btnRefresh = btnRefresh;
    this.dividerDailyJournal = dividerDailyJournal;
    this.dividerHistory = dividerHistory;
    this.ivDailyJournal = ivDailyJournal;
    this.ivIcRefresh = ivIcRefresh;
    this.ivIcRight = ivIcRight;
    this.ivProfile = ivProfile;
    this.ivSearch = ivSearch;
    this.lnRefresh = lnRefresh;
    this.nsJournal = nsJournal;
    this.recycleJournal = recycleJournal;
    this.rvRecentJournal = rvRecentJournal;
    this.shimmerCategoryJournal = shimmerCategoryJournal;
    this.shimmerRecentJournal = shimmerRecentJournal;
    this.toolbar = toolbar;
    this.tvDescHistoryJournal = tvDescHistoryJournal;
    this.tvDescTopicJournal = tvDescTopicJournal;
    this.tvGagal = tvGagal;
    this.tvPagesDailyJournal = tvPagesDailyJournal;
    this.tvProgressDailyJournal = tvProgressDailyJournal;
    this.tvTitleDailyJournal = tvTitleDailyJournal;
    this.tvTitleHistoryJournal = tvTitleHistoryJournal;
    this.tvTitleRecentJournal = tvTitleRecentJournal;
    this.tvTitleTopicJournal = tvTitleTopicJournal;
    this.viewDailyJournal = viewDailyJournal;
    this.viewRecentJournal = viewRecentJournal;
    this.viewTopicJournal = viewTopicJournal;
  }

  /**
   * The covariant ConstraintLayout return type lets callers use ConstraintLayout methods on the
   * root without casting, while still satisfying ViewBinding.getRoot.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. The root's layout attributes then have no parent to
   * produce LayoutParams from, and the caller is responsible for adding the view to a container.
   */
  public static FragmentJournalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentJournalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is wanted. With true, the inflater
    // would return the parent instead of the layout root, and bind would then search and cast the
    // wrong view.
    View root = inflater.inflate(R.layout.fragment_journal, parent, false);
    // Requires a non-null parent whenever attachToParent is true, otherwise addView is called on
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root inflated from fragment_journal. It fails with a NullPointerException if any
   * required id is absent below rootView, and with a ClassCastException if the root or a found
   * view has an incompatible class.
   */
  public static FragmentJournalBinding bind(View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Labeled block: each break jumps past the return to the error path, leaving id set to the
    // lookup that just failed.
    missingId: {
      // The lookups run in alphabetical id order, so when several views are missing only the
      // alphabetically first is named. For example, with both tv_gagal and toolbar absent, the
      // message names toolbar.
      id = R.id.btn_all_recent_journal;
      // findChildViewById is generic, so the cast to TextView happens at this assignment. A view
      // of an unrelated class with this id throws ClassCastException here instead of reaching the
      // missing-id path.
      TextView btnAllRecentJournal = ViewBindings.findChildViewById(rootView, id);
      if (btnAllRecentJournal == null) {
        break missingId;
      }

      id = R.id.btn_history;
      ConstraintLayout btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      // Needs a Button, or a subclass of it, with this id; a different widget fails the assignment
      // cast.
      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.divider_daily_journal;
      View dividerDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (dividerDailyJournal == null) {
        break missingId;
      }

      id = R.id.divider_history;
      View dividerHistory = ViewBindings.findChildViewById(rootView, id);
      if (dividerHistory == null) {
        break missingId;
      }

      id = R.id.iv_daily_journal;
      ShapeableImageView ivDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyJournal == null) {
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

      id = R.id.iv_profile;
      RelativeLayout ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.iv_search;
      RelativeLayout ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ln_refresh;
      LinearLayout lnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lnRefresh == null) {
        break missingId;
      }

      id = R.id.ns_journal;
      // The scroll container is bound like every other child, so it too must exist for bind to
      // succeed.
      NestedScrollView nsJournal = ViewBindings.findChildViewById(rootView, id);
      if (nsJournal == null) {
        break missingId;
      }

      id = R.id.recycle_journal;
      RecyclerView recycleJournal = ViewBindings.findChildViewById(rootView, id);
      if (recycleJournal == null) {
        break missingId;
      }

      id = R.id.rv_recent_journal;
      RecyclerView rvRecentJournal = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentJournal == null) {
        break missingId;
      }

      id = R.id.shimmer_category_journal;
      LinearLayout shimmerCategoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (shimmerCategoryJournal == null) {
        break missingId;
      }

      id = R.id.shimmer_recent_journal;
      LinearLayout shimmerRecentJournal = ViewBindings.findChildViewById(rootView, id);
      if (shimmerRecentJournal == null) {
        break missingId;
      }

      // Must resolve to a LinearLayout; the id name alone does not decide the type, the declared
      // class in the layout does.
      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_desc_history_journal;
      AppCompatTextView tvDescHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvDescHistoryJournal == null) {
        break missingId;
      }

      id = R.id.tv_desc_topic_journal;
      AppCompatTextView tvDescTopicJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvDescTopicJournal == null) {
        break missingId;
      }

      id = R.id.tv_gagal;
      TextView tvGagal = ViewBindings.findChildViewById(rootView, id);
      if (tvGagal == null) {
        break missingId;
      }

      id = R.id.tv_pages_daily_journal;
      TextView tvPagesDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvPagesDailyJournal == null) {
        break missingId;
      }

      id = R.id.tv_progress_daily_journal;
      TextView tvProgressDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressDailyJournal == null) {
        break missingId;
      }

      id = R.id.tv_title_daily_journal;
      TextView tvTitleDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDailyJournal == null) {
        break missingId;
      }

      id = R.id.tv_title_history_journal;
      AppCompatTextView tvTitleHistoryJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHistoryJournal == null) {
        break missingId;
      }

      id = R.id.tv_title_recent_journal;
      TextView tvTitleRecentJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRecentJournal == null) {
        break missingId;
      }

      id = R.id.tv_title_topic_journal;
      AppCompatTextView tvTitleTopicJournal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTopicJournal == null) {
        break missingId;
      }

      id = R.id.view_daily_journal;
      ConstraintLayout viewDailyJournal = ViewBindings.findChildViewById(rootView, id);
      if (viewDailyJournal == null) {
        break missingId;
      }

      id = R.id.view_recent_journal;
      LinearLayout viewRecentJournal = ViewBindings.findChildViewById(rootView, id);
      if (viewRecentJournal == null) {
        break missingId;
      }

      id = R.id.view_topic_journal;
      LinearLayout viewTopicJournal = ViewBindings.findChildViewById(rootView, id);
      if (viewTopicJournal == null) {
        break missingId;
      }

      // Arguments go in constructor parameter order, the root plus 29 views. Many share a type, so
      // swapping two same-typed arguments would still compile but bind the wrong views to fields.
      return new FragmentJournalBinding((ConstraintLayout) rootView, btnAllRecentJournal, btnHistory,
          btnRefresh, dividerDailyJournal, dividerHistory, ivDailyJournal, ivIcRefresh, ivIcRight,
          ivProfile, ivSearch, lnRefresh, nsJournal, recycleJournal, rvRecentJournal,
          shimmerCategoryJournal, shimmerRecentJournal, toolbar, tvDescHistoryJournal,
          tvDescTopicJournal, tvGagal, tvPagesDailyJournal, tvProgressDailyJournal,
          tvTitleDailyJournal, tvTitleHistoryJournal, tvTitleRecentJournal, tvTitleTopicJournal,
          viewDailyJournal, viewRecentJournal, viewTopicJournal);
    }
    // Resolves the failed numeric id to a readable resource name of the form package:id/name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so a caller never receives a
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
