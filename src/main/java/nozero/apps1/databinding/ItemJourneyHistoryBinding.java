/*
 * Binds the item_journey_history layout into one object exposing its card, image, three text views
 * and root LinearLayout as final fields. Both inflate overloads end in bind. bind resolves the
 * five child ids in turn and reuses the root for lnSubHistory. It either constructs the binding or
 * throws a NullPointerException naming the first id it failed to find. The fields are fixed once
 * construction succeeds.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ItemJourneyHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardItem;

  @NonNull
  public final ImageView ivJurnal;

  /**
   * Not a separate child. This is the root view itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout lnSubHistory;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvDetail2;

  @NonNull
  public final TextView tvTitle;

  private ItemJourneyHistoryBinding(@NonNull LinearLayout rootView, @NonNull CardView cardItem,
      @NonNull ImageView ivJurnal, @NonNull LinearLayout lnSubHistory, @NonNull TextView tvDetail,
      @NonNull TextView tvDetail2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.ivJurnal = ivJurnal;
    this.lnSubHistory = lnSubHistory;
    this.tvDetail = tvDetail;
    this.tvDetail2 = tvDetail2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJourneyHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller adds the returned root to a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemJourneyHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps inflate returning the item's own root rather than the parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.item_journey_history, parent, false);
    if (attachToParent) {
      // Adds the view after inflation. A null parent with attachToParent true would throw here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast if any required child is missing. A view whose top element is not a LinearLayout
   * fails at the cast below.
   */
  @NonNull
  public static ItemJourneyHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      id = R.id.card_item;
      CardView cardItem = ViewBindings.findChildViewById(rootView, id);
      if (cardItem == null) {
        break missingId;
      }

      id = R.id.iv_jurnal;
      ImageView ivJurnal = ViewBindings.findChildViewById(rootView, id);
      if (ivJurnal == null) {
        break missingId;
      }

      // Casting the root here means a wrong root type throws ClassCastException before tv_detail
      // is looked up.
      LinearLayout lnSubHistory = (LinearLayout) rootView;

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_detail2;
      TextView tvDetail2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, so every @NonNull field is honoured.
      return new ItemJourneyHistoryBinding((LinearLayout) rootView, cardItem, ivJurnal,
          lnSubHistory, tvDetail, tvDetail2, tvTitle);
    }
    // The message reports only the first missing view in lookup order. With both tv_detail and
    // tv_title absent, only tv_detail is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
