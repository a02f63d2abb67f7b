/*
 * Gives direct references to the eighteen views of the activity_detail_journey layout, whose root
 * is a LinearLayout. The inflate overloads create the view tree from that layout and pass it to
 * bind. bind resolves each child by id in a fixed order and builds the binding only if all of them
 * exist; otherwise it reports the first absent id. After construction the binding only holds final
 * references, so it carries no other state.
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

public final class ActivityDetailJourneyBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as LinearLayout because bind casts the given root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a RelativeLayout, not a Button; if the layout changes this element's view type, this
   * field and its lookup in bind must change too, or the assignment fails with a
   * ClassCastException.
   */
  @NonNull
  public final RelativeLayout btnBack;

  @NonNull
  public final Button btnBatal;

  @NonNull
  public final Button btnMulai;

  @NonNull
  public final ImageView ivJurnal;

  /**
   * CircleImageView comes from the de.hdodenhof library, so this binding only compiles while that
   * library is a dependency.
   */
  @NonNull
  public final CircleImageView ppCreator;

  /**
   * Despite its prefix, this field is a RelativeLayout, found under R.id.rv_progress.
   */
  @NonNull
  public final RelativeLayout rvProgress;

  @NonNull
  public final TextView tvBelum;

  @NonNull
  public final TextView tvCreator;

  @NonNull
  public final TextView tvGoal;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvManfaat;

  @NonNull
  public final TextView tvMotivation;

  @NonNull
  public final TextView tvPage;

  @NonNull
  public final TextView tvProgram;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTujuan;

  /**
   * Only bind calls this, after every argument has passed its null check; the constructor just
   * stores the references.
   */
  private ActivityDetailJourneyBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout btnBack, @NonNull Button btnBatal, @NonNull Button btnMulai,
      @NonNull ImageView ivJurnal, @NonNull CircleImageView ppCreator,
      @NonNull RelativeLayout rvProgress, @NonNull TextView tvBelum, @NonNull TextView tvCreator,
      @NonNull TextView tvGoal, @NonNull TextView tvHeader, @NonNull TextView tvManfaat,
      @NonNull TextView tvMotivation, @NonNull TextView tvPage, @NonNull TextView tvProgram,
      @NonNull TextView tvProgress, @NonNull TextView tvRole, @NonNull TextView tvTitle,
      @NonNull TextView tvTujuan) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBatal = btnBatal;
    this.btnMulai = btnMulai;
    this.ivJurnal = ivJurnal;
    this.ppCreator = ppCreator;
    this.rvProgress = rvProgress;
    this.tvBelum = tvBelum;
    this.tvCreator = tvCreator;
    this.tvGoal = tvGoal;
    this.tvHeader = tvHeader;
    this.tvManfaat = tvManfaat;
    this.tvMotivation = tvMotivation;
    this.tvPage = tvPage;
    this.tvProgram = tvProgram;
    this.tvProgress = tvProgress;
    this.tvRole = tvRole;
    this.tvTitle = tvTitle;
    this.tvTujuan = tvTujuan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailJourneyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no parent-derived layout params and stays detached until
    // the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailJourneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater still uses the parent for layout params, and
    // attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.activity_detail_journey, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing-view failure leaves the root already inside the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDetailJourneyBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so it can be reported.
    int id;
    // Lookups follow field order, and only the first absent id is reported; if btn_back through
    // tv_goal are found but tv_header is not, id equals R.id.tv_header when control leaves the
    // block.
    missingId: {
      id = R.id.btn_back;
      RelativeLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_batal;
      Button btnBatal = ViewBindings.findChildViewById(rootView, id);
      if (btnBatal == null) {
        break missingId;
      }

      id = R.id.btn_mulai;
      Button btnMulai = ViewBindings.findChildViewById(rootView, id);
      if (btnMulai == null) {
        break missingId;
      }

      id = R.id.iv_jurnal;
      ImageView ivJurnal = ViewBindings.findChildViewById(rootView, id);
      if (ivJurnal == null) {
        break missingId;
      }

      id = R.id.pp_creator;
      // The found view must really be a CircleImageView, or the assignment throws
      // ClassCastException instead of returning null.
      CircleImageView ppCreator = ViewBindings.findChildViewById(rootView, id);
      if (ppCreator == null) {
        break missingId;
      }

      id = R.id.rv_progress;
      RelativeLayout rvProgress = ViewBindings.findChildViewById(rootView, id);
      if (rvProgress == null) {
        break missingId;
      }

      id = R.id.tv_belum;
      TextView tvBelum = ViewBindings.findChildViewById(rootView, id);
      if (tvBelum == null) {
        break missingId;
      }

      id = R.id.tv_creator;
      TextView tvCreator = ViewBindings.findChildViewById(rootView, id);
      if (tvCreator == null) {
        break missingId;
      }

      id = R.id.tv_goal;
      TextView tvGoal = ViewBindings.findChildViewById(rootView, id);
      if (tvGoal == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_manfaat;
      TextView tvManfaat = ViewBindings.findChildViewById(rootView, id);
      if (tvManfaat == null) {
        break missingId;
      }

      id = R.id.tv_motivation;
      TextView tvMotivation = ViewBindings.findChildViewById(rootView, id);
      if (tvMotivation == null) {
        break missingId;
      }

      id = R.id.tv_page;
      TextView tvPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPage == null) {
        break missingId;
      }

      id = R.id.tv_program;
      TextView tvProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvProgram == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_role;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_tujuan;
      TextView tvTujuan = ViewBindings.findChildViewById(rootView, id);
      if (tvTujuan == null) {
        break missingId;
      }

      // Runs only after all eighteen lookups succeeded; the cast needs the given root to be a
      // LinearLayout, otherwise it throws.
      return new ActivityDetailJourneyBinding((LinearLayout) rootView, btnBack, btnBatal, btnMulai,
          ivJurnal, ppCreator, rvProgress, tvBelum, tvCreator, tvGoal, tvHeader, tvManfaat,
          tvMotivation, tvPage, tvProgram, tvProgress, tvRole, tvTitle, tvTujuan);
    }
    // Converts the failing numeric id into its package:type/entry name so the message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is never returned partly filled; a missing view always ends in this
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
