/*
 * Wraps the views of the activity_finish_journey layout in one object that has a typed field for
 * each required view. Callers get an instance from inflate, which builds the view tree from the
 * layout resource and hands the root to bind. Callers can also call bind directly on a tree they
 * already have. bind looks up each id in turn and throws at the first one that is absent.
 * Otherwise it passes every view to the private constructor, and getRoot returns the top
 * RelativeLayout so a caller can set it as screen content.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityFinishJourneyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnReviewJourney;

  @NonNull
  public final LinearLayout defaultLayout;

  /**
   * Not looked up by id: bind assigns the layout's root here, so this field and getRoot refer to
   * one view.
   */
  @NonNull
  public final RelativeLayout finishLayout;

  @NonNull
  public final ImageView imgFinish;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout lnBottom;

  @NonNull
  public final RelativeLayout rvHeader;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvMediasiSelesai;

  @NonNull
  public final TextView tvSelamat;

  private ActivityFinishJourneyBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull Button btnNext, @NonNull Button btnReviewJourney,
      @NonNull LinearLayout defaultLayout, @NonNull RelativeLayout finishLayout,
      @NonNull ImageView imgFinish, @NonNull ImageView ivLogo, @NonNull LinearLayout lnBottom,
      @NonNull RelativeLayout rvHeader, @NonNull TextView tvDetail,
      @NonNull TextView tvMediasiSelesai, @NonNull TextView tvSelamat) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.btnReviewJourney = btnReviewJourney;
    this.defaultLayout = defaultLayout;
    this.finishLayout = finishLayout;
    this.imgFinish = imgFinish;
    this.ivLogo = ivLogo;
    this.lnBottom = lnBottom;
    this.rvHeader = rvHeader;
    this.tvDetail = tvDetail;
    this.tvMediasiSelesai = tvMediasiSelesai;
    this.tvSelamat = tvSelamat;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the top view of the tree; hand this to setContentView or a parent, not one of the
    // child fields.
    return rootView;
  }

  @NonNull
  public static ActivityFinishJourneyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFinishJourneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from the parent
    // without adding it. Attaching is done by hand below, so bind receives the layout's own root.
    // parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_finish_journey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFinishJourneyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // Each lookup writes its id before searching, so after a break, id names the missing view. For
    // example, if btn_review_journey is absent, btn_close and btn_next are found, id holds
    // R.id.btn_review_journey, and no later id is searched.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches the subtrees of rootView's children, not rootView itself, which
      // is why finishLayout below comes from rootView rather than from an id lookup.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_review_journey;
      Button btnReviewJourney = ViewBindings.findChildViewById(rootView, id);
      if (btnReviewJourney == null) {
        break missingId;
      }

      id = R.id.default_layout;
      LinearLayout defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      // Throws ClassCastException instead of the NullPointerException below if the layout's top
      // view is not a RelativeLayout; this cast runs only after the first four views are found.
      RelativeLayout finishLayout = (RelativeLayout) rootView;

      id = R.id.img_finish;
      ImageView imgFinish = ViewBindings.findChildViewById(rootView, id);
      if (imgFinish == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ln_bottom;
      LinearLayout lnBottom = ViewBindings.findChildViewById(rootView, id);
      if (lnBottom == null) {
        break missingId;
      }

      id = R.id.rv_header;
      RelativeLayout rvHeader = ViewBindings.findChildViewById(rootView, id);
      if (rvHeader == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_mediasi_selesai;
      TextView tvMediasiSelesai = ViewBindings.findChildViewById(rootView, id);
      if (tvMediasiSelesai == null) {
        break missingId;
      }

      id = R.id.tv_selamat;
      TextView tvSelamat = ViewBindings.findChildViewById(rootView, id);
      if (tvSelamat == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view.
      return new ActivityFinishJourneyBinding((RelativeLayout) rootView, btnClose, btnNext,
          btnReviewJourney, defaultLayout, finishLayout, imgFinish, ivLogo, lnBottom, rvHeader,
          tvDetail, tvMediasiSelesai, tvSelamat);
    }
    // getResourceName gives the package:type/entry form, such as
    // nozero.apps1:id/btn_review_journey, so the exception text names the view that failed rather
    // than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
