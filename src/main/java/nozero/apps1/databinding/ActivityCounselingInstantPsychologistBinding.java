/*
 * Gives direct references to the thirteen views of the activity_counseling_instant_psychologist
 * layout, whose root is a ConstraintLayout, so callers use fields instead of repeated id lookups.
 * Either inflate overload builds the view tree and passes it to bind. bind looks up every required
 * child by id in a fixed order and builds the binding only when all of them are found. The binding
 * holds no other state than these final references, which the private constructor sets once.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityCounselingInstantPsychologistBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires; its
   * type matches the ConstraintLayout that bind casts the given root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and non-null once construction succeeds, because bind refuses
   * to build a binding when any lookup returns null.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnBooking;

  @NonNull
  public final AppCompatImageView ivNegative;

  @NonNull
  public final ImageView ivPriceTag;

  @NonNull
  public final LinearLayout lnLoading;

  @NonNull
  public final RecyclerView rvCounselor;

  @NonNull
  public final TextView tvCutPriceTag;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNegative;

  @NonNull
  public final TextView tvRealPriceTag;

  @NonNull
  public final TextView tvTitlePriceTag;

  @NonNull
  public final ConstraintLayout viewNegative;

  @NonNull
  public final ConstraintLayout viewPrice;

  /**
   * Private so that every instance comes from bind, which has already checked every argument for
   * null; it only stores references and does no lookups of its own.
   */
  private ActivityCounselingInstantPsychologistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnBooking, @NonNull AppCompatImageView ivNegative,
      @NonNull ImageView ivPriceTag, @NonNull LinearLayout lnLoading,
      @NonNull RecyclerView rvCounselor, @NonNull TextView tvCutPriceTag,
      @NonNull TextView tvHeader, @NonNull TextView tvNegative,
      @NonNull TextView tvRealPriceTag, @NonNull TextView tvTitlePriceTag,
      @NonNull ConstraintLayout viewNegative, @NonNull ConstraintLayout viewPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBooking = btnBooking;
    this.ivNegative = ivNegative;
    this.ivPriceTag = ivPriceTag;
    this.lnLoading = lnLoading;
    this.rvCounselor = rvCounselor;
    this.tvCutPriceTag = tvCutPriceTag;
    this.tvHeader = tvHeader;
    this.tvNegative = tvNegative;
    this.tvRealPriceTag = tvRealPriceTag;
    this.tvTitlePriceTag = tvTitlePriceTag;
    this.viewNegative = viewNegative;
    this.viewPrice = viewPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCounselingInstantPsychologistBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params from a parent and attaches nothing,
    // so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCounselingInstantPsychologistBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout params from that parent
    // without adding the view, and the explicit addView below does the adding.
    View root = inflater.inflate(R.layout.activity_counseling_instant_psychologist, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCounselingInstantPsychologistBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so it can be reported.
    int id;
    // The checks run in declaration order, so if several views are missing only the first one
    // checked is reported; with btn_back present and btn_booking absent, id still holds
    // R.id.btn_booking when control leaves the block.
    missingId: {
      id = R.id.btn_back;
      // The lookup gives null when no view has this id, while a view of another type fails with a
      // ClassCastException at this assignment.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_booking;
      Button btnBooking = ViewBindings.findChildViewById(rootView, id);
      if (btnBooking == null) {
        break missingId;
      }

      id = R.id.iv_negative;
      AppCompatImageView ivNegative = ViewBindings.findChildViewById(rootView, id);
      if (ivNegative == null) {
        break missingId;
      }

      id = R.id.iv_price_tag;
      ImageView ivPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (ivPriceTag == null) {
        break missingId;
      }

      id = R.id.ln_loading;
      LinearLayout lnLoading = ViewBindings.findChildViewById(rootView, id);
      if (lnLoading == null) {
        break missingId;
      }

      id = R.id.rv_counselor;
      RecyclerView rvCounselor = ViewBindings.findChildViewById(rootView, id);
      if (rvCounselor == null) {
        break missingId;
      }

      id = R.id.tv_cut_price_tag;
      TextView tvCutPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCutPriceTag == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_negative;
      TextView tvNegative = ViewBindings.findChildViewById(rootView, id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_real_price_tag;
      TextView tvRealPriceTag = ViewBindings.findChildViewById(rootView, id);
      if (tvRealPriceTag == null) {
        break missingId;
      }

      id = R.id.tv_title_price_tag;
      TextView tvTitlePriceTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePriceTag == null) {
        break missingId;
      }

      id = R.id.view_negative;
      ConstraintLayout viewNegative = ViewBindings.findChildViewById(rootView, id);
      if (viewNegative == null) {
        break missingId;
      }

      id = R.id.view_price;
      ConstraintLayout viewPrice = ViewBindings.findChildViewById(rootView, id);
      if (viewPrice == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the given root must itself be a
      // ConstraintLayout, otherwise this cast throws.
      return new ActivityCounselingInstantPsychologistBinding((ConstraintLayout) rootView, btnBack,
          btnBooking, ivNegative, ivPriceTag, lnLoading, rvCounselor, tvCutPriceTag, tvHeader,
          tvNegative, tvRealPriceTag, tvTitlePriceTag, viewNegative, viewPrice);
    }
    // getResourceName turns the numeric id into a name of the form package:type/entry, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no caller ever receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
