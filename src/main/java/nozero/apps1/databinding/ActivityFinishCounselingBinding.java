/*
 * Gives direct references to the eighteen views of the activity_finish_counseling layout, whose
 * root is a ConstraintLayout; two of them are RecyclerViews. Inflating through either inflate
 * overload produces the tree and hands it to bind. bind checks each required id in a fixed order
 * and builds the binding only when all of them resolve. Otherwise it throws with the first
 * unresolved resource name. The instance then only carries final view references set once by the
 * private constructor.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityFinishCounselingBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its ConstraintLayout type matches the cast bind applies to the given
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a LinearLayout rather than a Button; the layout's element type and this declaration
   * must stay in step.
   */
  @NonNull
  public final LinearLayout btnAfter;

  /**
   * R.id.btn_back is a single app-wide id in the R class; this layout must give it a
   * RelativeLayout, although another layout may use the same id for a different view type.
   */
  @NonNull
  public final RelativeLayout btnBack;

  @NonNull
  public final LinearLayout btnBefore;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView imgAfter;

  @NonNull
  public final ImageView imgBefore;

  @NonNull
  public final LinearLayout lnMonth;

  @NonNull
  public final LinearLayout lnTop;

  @NonNull
  public final RecyclerView recycleKonselingSelesai;

  @NonNull
  public final RecyclerView rvFilterDay;

  @NonNull
  public final RelativeLayout rvNoData;

  /**
   * A RelativeLayout despite its name, found under R.id.toolbar.
   */
  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvBulan;

  @NonNull
  public final TextView tvClient;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotal;

  /**
   * Declared as a plain View, so any view type under R.id.view_shadow satisfies the lookup.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Private so that instances only come from bind, which has already rejected null for every
   * argument.
   */
  private ActivityFinishCounselingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnAfter, @NonNull RelativeLayout btnBack,
      @NonNull LinearLayout btnBefore, @NonNull ImageButton btnClose, @NonNull ImageView imgAfter,
      @NonNull ImageView imgBefore, @NonNull LinearLayout lnMonth, @NonNull LinearLayout lnTop,
      @NonNull RecyclerView recycleKonselingSelesai, @NonNull RecyclerView rvFilterDay,
      @NonNull RelativeLayout rvNoData, @NonNull RelativeLayout toolbar, @NonNull TextView tvBulan,
      @NonNull TextView tvClient, @NonNull TextView tvError, @NonNull TextView tvTitle,
      @NonNull TextView tvTotal, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnAfter = btnAfter;
    this.btnBack = btnBack;
    this.btnBefore = btnBefore;
    this.btnClose = btnClose;
    this.imgAfter = imgAfter;
    this.imgBefore = imgBefore;
    this.lnMonth = lnMonth;
    this.lnTop = lnTop;
    this.recycleKonselingSelesai = recycleKonselingSelesai;
    this.rvFilterDay = rvFilterDay;
    this.rvNoData = rvNoData;
    this.toolbar = toolbar;
    this.tvBulan = tvBulan;
    this.tvClient = tvClient;
    this.tvError = tvError;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFinishCounselingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without parent-derived layout params and
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFinishCounselingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attach stays false and the attaching is done
    // just below.
    View root = inflater.inflate(R.layout.activity_finish_counseling, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs after attaching, a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityFinishCounselingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so it can be reported.
    int id;
    // Ids are checked in field order and the first failure wins; with btn_after, btn_back and
    // btn_before found but btn_close absent, the message names btn_close even if later views are
    // also absent.
    missingId: {
      id = R.id.btn_after;
      LinearLayout btnAfter = ViewBindings.findChildViewById(rootView, id);
      if (btnAfter == null) {
        break missingId;
      }

      id = R.id.btn_back;
      RelativeLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_before;
      LinearLayout btnBefore = ViewBindings.findChildViewById(rootView, id);
      if (btnBefore == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.img_after;
      // Each lookup gives null for an absent id, while a view of a different class fails here with
      // a ClassCastException.
      ImageView imgAfter = ViewBindings.findChildViewById(rootView, id);
      if (imgAfter == null) {
        break missingId;
      }

      id = R.id.img_before;
      ImageView imgBefore = ViewBindings.findChildViewById(rootView, id);
      if (imgBefore == null) {
        break missingId;
      }

      id = R.id.ln_month;
      LinearLayout lnMonth = ViewBindings.findChildViewById(rootView, id);
      if (lnMonth == null) {
        break missingId;
      }

      id = R.id.ln_top;
      LinearLayout lnTop = ViewBindings.findChildViewById(rootView, id);
      if (lnTop == null) {
        break missingId;
      }

      id = R.id.recycle_konseling_selesai;
      RecyclerView recycleKonselingSelesai = ViewBindings.findChildViewById(rootView, id);
      if (recycleKonselingSelesai == null) {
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

      // This id is spelled tvBulan rather than in the snake case of its neighbours, so the layout
      // must keep exactly that spelling for the lookup to find it.
      id = R.id.tvBulan;
      TextView tvBulan = ViewBindings.findChildViewById(rootView, id);
      if (tvBulan == null) {
        break missingId;
      }

      id = R.id.tv_client;
      TextView tvClient = ViewBindings.findChildViewById(rootView, id);
      if (tvClient == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast requires the given root to be a
      // ConstraintLayout.
      return new ActivityFinishCounselingBinding((ConstraintLayout) rootView, btnAfter, btnBack,
          btnBefore, btnClose, imgAfter, imgBefore, lnMonth, lnTop, recycleKonselingSelesai,
          rvFilterDay, rvNoData, toolbar, tvBulan, tvClient, tvError, tvTitle, tvTotal, viewShadow);
    }
    // getResourceName maps the failing numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning ensures no caller receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
