/*
 * Keeps direct references to the views of the fragment_history_counseling layout so callers need
 * not look them up by id again. Both inflate overloads build the view tree and pass it to bind.
 * bind finds each required child by id and stops at the first one absent; if all are present it
 * builds the binding through the private constructor. The fields never change after that.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

/**
 * Concrete binding type for the file {@code fragment_history_counseling.xml}.
 */
public final class FragmentHistoryCounselingBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the supplied view to ConstraintLayout, so a root of any
   * other type fails there with a ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final LinearLayout btnAfter;

  public final LinearLayout btnBefore;

  public final ImageView imgAfter;

  public final ImageView imgBefore;

  public final LinearLayout lnMonth;

  public final RecyclerView recycleKonselingSelesai;

  public final RelativeLayout rvNoData;

  public final TextView tvBulan;

  public final TextView tvError;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument; each
   * public field is therefore non-null.
   */
  private FragmentHistoryCounselingBinding(ConstraintLayout rootView,
      LinearLayout btnAfter, LinearLayout btnBefore, ImageView imgAfter,
      ImageView imgBefore, LinearLayout lnMonth,
      RecyclerView recycleKonselingSelesai, RelativeLayout rvNoData,
      TextView tvBulan, TextView tvError) {
    this.rootView = rootView;
    this.btnAfter = btnAfter;
    this.btnBefore = btnBefore;
    this.imgAfter = imgAfter;
    this.imgBefore = imgBefore;
    this.lnMonth = lnMonth;
    this.recycleKonselingSelesai = recycleKonselingSelesai;
    this.rvNoData = rvNoData;
    this.tvBulan = tvBulan;
    this.tvError = tvError;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no parent to build LayoutParams
   * against, and the caller must attach the result itself.
   */
  public static FragmentHistoryCounselingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHistoryCounselingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // False is passed here so the inflater uses parent only to build layout params. Attaching is
    // done below instead, so bind receives the layout root and not the parent, which is what
    // inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_history_counseling, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHistoryCounselingBinding bind(View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Every break skips the return and lands on the error path with id still holding the failed
    // lookup, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.btn_after;
      LinearLayout btnAfter = ViewBindings.findChildViewById(rootView, id);
      if (btnAfter == null) {
        break missingId;
      }

      id = R.id.btn_before;
      LinearLayout btnBefore = ViewBindings.findChildViewById(rootView, id);
      if (btnBefore == null) {
        break missingId;
      }

      id = R.id.img_after;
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

      id = R.id.recycle_konseling_selesai;
      RecyclerView recycleKonselingSelesai = ViewBindings.findChildViewById(rootView, id);
      if (recycleKonselingSelesai == null) {
        break missingId;
      }

      id = R.id.rv_no_data;
      RelativeLayout rvNoData = ViewBindings.findChildViewById(rootView, id);
      if (rvNoData == null) {
        break missingId;
      }

      id = R.id.tvBulan;
      TextView tvBulan = ViewBindings.findChildViewById(rootView, id);
      if (tvBulan == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      return new FragmentHistoryCounselingBinding((ConstraintLayout) rootView, btnAfter, btnBefore,
          imgAfter, imgBefore, lnMonth, recycleKonselingSelesai, rvNoData, tvBulan, tvError);
    }
    // Turns the numeric id into a name of the form package:id/btn_before, for example when
    // btn_before is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
