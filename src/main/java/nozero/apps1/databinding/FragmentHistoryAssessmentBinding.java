/*
 * Gives typed, non-null access to the fragment_history_assessment layout's two buttons, a
 * LinearLayout, a recycler view, a nested RelativeLayout and a text view, all under a
 * RelativeLayout root. inflate builds the layout and passes it to bind. bind can also be called on
 * an existing tree; it resolves each child once in a fixed order and throws on the first missing
 * one.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class FragmentHistoryAssessmentBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout. rvNoData is a second RelativeLayout found inside it, not the
   * root itself.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnTest;

  @NonNull
  public final Button btnUlang;

  @NonNull
  public final LinearLayout lnAssessment;

  /**
   * Only the reference is kept. The adapter and layout manager are left to the caller.
   */
  @NonNull
  public final RecyclerView recycleAssessment;

  @NonNull
  public final RelativeLayout rvNoData;

  @NonNull
  public final TextView tvMessage;

  /**
   * Private, so instances come only from bind, once all six children have been found.
   */
  private FragmentHistoryAssessmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnTest, @NonNull Button btnUlang, @NonNull LinearLayout lnAssessment,
      @NonNull RecyclerView recycleAssessment, @NonNull RelativeLayout rvNoData,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnTest = btnTest;
    this.btnUlang = btnUlang;
    this.lnAssessment = lnAssessment;
    this.recycleAssessment = recycleAssessment;
    this.rvNoData = rvNoData;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryAssessmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root has no container layout params until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryAssessmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the new layout root rather than the parent. A given parent
    // still provides the layout params.
    View root = inflater.inflate(R.layout.fragment_history_assessment, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryAssessmentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // The lookups run in the order btn_test, btn_ulang, ln_assessment, recycle_assessment,
    // rv_no_data, tv_message. The first null ends the block.
    missingId: {
      id = R.id.btn_test;
      Button btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.btn_ulang;
      Button btnUlang = ViewBindings.findChildViewById(rootView, id);
      if (btnUlang == null) {
        break missingId;
      }

      id = R.id.ln_assessment;
      LinearLayout lnAssessment = ViewBindings.findChildViewById(rootView, id);
      if (lnAssessment == null) {
        break missingId;
      }

      id = R.id.recycle_assessment;
      RecyclerView recycleAssessment = ViewBindings.findChildViewById(rootView, id);
      if (recycleAssessment == null) {
        break missingId;
      }

      id = R.id.rv_no_data;
      RelativeLayout rvNoData = ViewBindings.findChildViewById(rootView, id);
      if (rvNoData == null) {
        break missingId;
      }

      // Example: if tv_message is the only absent view, the five earlier lookups succeed and the
      // message names tv_message.
      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new FragmentHistoryAssessmentBinding((RelativeLayout) rootView, btnTest, btnUlang,
          lnAssessment, recycleAssessment, rvNoData, tvMessage);
    }
    // getResourceName gives the failing id's full package:type/entry name, which is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
