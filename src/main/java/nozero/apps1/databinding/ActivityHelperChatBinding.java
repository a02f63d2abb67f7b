/*
 * Binds the activity_helper_chat layout to an object with one final field per required view and a
 * ConstraintLayout root. Both inflate overloads create the tree from the layout resource and end
 * in bind. bind resolves twelve ids in a fixed order, builds the binding when every one resolves,
 * and otherwise throws naming the first id that failed. The fields are set once in the constructor
 * and never reassigned, so a binding keeps pointing at the views of the tree it was made from.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityHelperChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * Typed as plain View, so any widget class carrying the divider_claim_warranty id satisfies the
   * lookup.
   */
  @NonNull
  public final View dividerClaimWarranty;

  @NonNull
  public final ImageView ivClaimWarranty;

  @NonNull
  public final ImageView ivReschedule;

  @NonNull
  public final LinearLayout llCalendar;

  @NonNull
  public final LinearLayout llClaimWarranty;

  @NonNull
  public final LinearLayout llContactAdmin;

  @NonNull
  public final LinearLayout llFaq;

  @NonNull
  public final LinearLayout llReschedule;

  @NonNull
  public final TextView tvClaimWarranty;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvReschedule;

  private ActivityHelperChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull View dividerClaimWarranty,
      @NonNull ImageView ivClaimWarranty, @NonNull ImageView ivReschedule,
      @NonNull LinearLayout llCalendar, @NonNull LinearLayout llClaimWarranty,
      @NonNull LinearLayout llContactAdmin, @NonNull LinearLayout llFaq,
      @NonNull LinearLayout llReschedule, @NonNull TextView tvClaimWarranty,
      @NonNull TextView tvHeader, @NonNull TextView tvReschedule) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.dividerClaimWarranty = dividerClaimWarranty;
    this.ivClaimWarranty = ivClaimWarranty;
    this.ivReschedule = ivReschedule;
    this.llCalendar = llCalendar;
    this.llClaimWarranty = llClaimWarranty;
    this.llContactAdmin = llContactAdmin;
    this.llFaq = llFaq;
    this.llReschedule = llReschedule;
    this.tvClaimWarranty = tvClaimWarranty;
    this.tvHeader = tvHeader;
    this.tvReschedule = tvReschedule;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives callers the tree to attach or set as content; the child fields stay valid only as long
    // as this tree is in use.
    return rootView;
  }

  @NonNull
  public static ActivityHelperChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and false, so the returned
    // root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelperChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from adding the root to parent, so the value returned is the
    // layout's root and not parent. addView below attaches it only on request, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_helper_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelperChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // The labelled block exits with id set to the first required view that could not be found; the
    // twelve checks run in field order and stop at the first failure.
    missingId: {
      id = R.id.btn_back;
      // The result type is inferred from the variable, so if the view under btn_back is not an
      // ImageButton, the cast inserted here throws ClassCastException.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.divider_claim_warranty;
      // No cast is needed here, because the variable is a View.
      View dividerClaimWarranty = ViewBindings.findChildViewById(rootView, id);
      if (dividerClaimWarranty == null) {
        break missingId;
      }

      id = R.id.iv_claim_warranty;
      ImageView ivClaimWarranty = ViewBindings.findChildViewById(rootView, id);
      if (ivClaimWarranty == null) {
        break missingId;
      }

      id = R.id.iv_reschedule;
      ImageView ivReschedule = ViewBindings.findChildViewById(rootView, id);
      if (ivReschedule == null) {
        break missingId;
      }

      id = R.id.ll_calendar;
      LinearLayout llCalendar = ViewBindings.findChildViewById(rootView, id);
      if (llCalendar == null) {
        break missingId;
      }

      id = R.id.ll_claim_warranty;
      LinearLayout llClaimWarranty = ViewBindings.findChildViewById(rootView, id);
      if (llClaimWarranty == null) {
        break missingId;
      }

      id = R.id.ll_contact_admin;
      LinearLayout llContactAdmin = ViewBindings.findChildViewById(rootView, id);
      if (llContactAdmin == null) {
        break missingId;
      }

      id = R.id.ll_faq;
      LinearLayout llFaq = ViewBindings.findChildViewById(rootView, id);
      if (llFaq == null) {
        break missingId;
      }

      id = R.id.ll_reschedule;
      LinearLayout llReschedule = ViewBindings.findChildViewById(rootView, id);
      if (llReschedule == null) {
        break missingId;
      }

      id = R.id.tv_claim_warranty;
      TextView tvClaimWarranty = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimWarranty == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_reschedule;
      TextView tvReschedule = ViewBindings.findChildViewById(rootView, id);
      if (tvReschedule == null) {
        break missingId;
      }

      // Runs only after every lookup above succeeded. The cast requires the layout's root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityHelperChatBinding((ConstraintLayout) rootView, btnBack,
          dividerClaimWarranty, ivClaimWarranty, ivReschedule, llCalendar, llClaimWarranty,
          llContactAdmin, llFaq, llReschedule, tvClaimWarranty, tvHeader, tvReschedule);
    }
    // Turns the failing numeric id into its resource name, e.g. nozero.apps1:id/tv_header, so the
    // thrown message identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
