/*
 * Binds the activity_journey_surat layout, whose RelativeLayout root also serves as finishLayout,
 * to typed fields. inflate creates the tree and passes it to bind. bind finds twelve child views
 * by id in a fixed order and sets the root as finishLayout between the third and fourth lookups.
 * On success the private constructor stores every reference; on the first missing id, bind throws
 * a NullPointerException carrying that id's resource name.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import nozero.apps1.R;

public final class ActivityJourneySuratBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnReviewJourney;

  /**
   * btn_share is held as an ImageView, so the layout may use ImageView or any subclass for it.
   */
  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final RelativeLayout finishLayout;

  /**
   * Comes from the hdodenhof circleimageview library; the layout must declare that class for
   * img_pp, or the lookup's cast fails.
   */
  @NonNull
  public final CircleImageView imgPp;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivSurat;

  @NonNull
  public final LinearLayout lnBottom;

  @NonNull
  public final LinearLayout lnMessage;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPesan;

  @NonNull
  public final TextView tvSelamat;

  private ActivityJourneySuratBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull Button btnReviewJourney, @NonNull ImageView btnShare,
      @NonNull RelativeLayout finishLayout, @NonNull CircleImageView imgPp,
      @NonNull ImageView ivLogo, @NonNull ImageView ivSurat, @NonNull LinearLayout lnBottom,
      @NonNull LinearLayout lnMessage, @NonNull TextView tvDesc, @NonNull TextView tvName,
      @NonNull TextView tvPesan, @NonNull TextView tvSelamat) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnReviewJourney = btnReviewJourney;
    this.btnShare = btnShare;
    this.finishLayout = finishLayout;
    this.imgPp = imgPp;
    this.ivLogo = ivLogo;
    this.ivSurat = ivSurat;
    this.lnBottom = lnBottom;
    this.lnMessage = lnMessage;
    this.tvDesc = tvDesc;
    this.tvName = tvName;
    this.tvPesan = tvPesan;
    this.tvSelamat = tvSelamat;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The RelativeLayout a caller sets as content; also reachable as finishLayout.
    return rootView;
  }

  @NonNull
  public static ActivityJourneySuratBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent layout params, for use where the caller attaches the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJourneySuratBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false means the returned view is the layout's own root. The
    // manual addView then attaches it only when asked, and only with a non-null parent.
    View root = inflater.inflate(R.layout.activity_journey_surat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJourneySuratBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // Every lookup stores its id first, so when a view is missing, id still holds that view's id
    // on leaving the block. If ln_message is absent, id is R.id.ln_message and tv_desc through
    // tv_selamat are never searched.
    missingId: {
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

      id = R.id.btn_share;
      ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      // Placed after the btn_share check. A root that is not a RelativeLayout therefore throws
      // ClassCastException only once the first three views are found; if one of them is missing,
      // the NullPointerException comes first.
      RelativeLayout finishLayout = (RelativeLayout) rootView;

      id = R.id.img_pp;
      // The inferred generic type inserts a cast to CircleImageView, so a plain ImageView under
      // img_pp throws ClassCastException here rather than returning null.
      CircleImageView imgPp = ViewBindings.findChildViewById(rootView, id);
      if (imgPp == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_surat;
      ImageView ivSurat = ViewBindings.findChildViewById(rootView, id);
      if (ivSurat == null) {
        break missingId;
      }

      id = R.id.ln_bottom;
      LinearLayout lnBottom = ViewBindings.findChildViewById(rootView, id);
      if (lnBottom == null) {
        break missingId;
      }

      id = R.id.ln_message;
      LinearLayout lnMessage = ViewBindings.findChildViewById(rootView, id);
      if (lnMessage == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_pesan;
      TextView tvPesan = ViewBindings.findChildViewById(rootView, id);
      if (tvPesan == null) {
        break missingId;
      }

      id = R.id.tv_selamat;
      TextView tvSelamat = ViewBindings.findChildViewById(rootView, id);
      if (tvSelamat == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root is cast again for the private
      // root field.
      return new ActivityJourneySuratBinding((RelativeLayout) rootView, btnNext, btnReviewJourney,
          btnShare, finishLayout, imgPp, ivLogo, ivSurat, lnBottom, lnMessage, tvDesc, tvName,
          tvPesan, tvSelamat);
    }
    // Maps the missing id to a name like nozero.apps1:id/tv_pesan for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
