/*
 * Holds typed references to the views of one inflated item_journey_hari layout. Each inflate
 * method builds the view tree and passes it to bind, which fetches every required child in a fixed
 * order. It returns a filled binding or throws, naming the first missing id. bind can also be
 * called directly on a view inflated elsewhere.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ItemJourneyHariBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBubble;

  /**
   * Refers to the same LinearLayout as rootView, because bind assigns the root itself here instead
   * of looking up a child.
   */
  @NonNull
  public final LinearLayout lnButton;

  @NonNull
  public final ProgressBar pbBubble;

  @NonNull
  public final TextView tvCenter;

  @NonNull
  public final TextView tvTgl;

  private ItemJourneyHariBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBubble,
      @NonNull LinearLayout lnButton, @NonNull ProgressBar pbBubble, @NonNull TextView tvCenter,
      @NonNull TextView tvTgl) {
    this.rootView = rootView;
    this.imgBubble = imgBubble;
    this.lnButton = lnButton;
    this.pbBubble = pbBubble;
    this.tvCenter = tvCenter;
    this.tvTgl = tvTgl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJourneyHariBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the inflater derives no parent layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemJourneyHariBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always left to the inflater as false and done below. Passing parent still lets
    // the inflater build layout params from it.
    View root = inflater.inflate(R.layout.item_journey_hari, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJourneyHariBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      id = R.id.img_bubble;
      ImageView imgBubble = ViewBindings.findChildViewById(rootView, id);
      if (imgBubble == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout. The root then
      // doubles as lnButton.
      LinearLayout lnButton = (LinearLayout) rootView;

      id = R.id.pb_bubble;
      ProgressBar pbBubble = ViewBindings.findChildViewById(rootView, id);
      if (pbBubble == null) {
        break missingId;
      }

      id = R.id.tv_center;
      TextView tvCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvCenter == null) {
        break missingId;
      }

      id = R.id.tv_tgl;
      TextView tvTgl = ViewBindings.findChildViewById(rootView, id);
      if (tvTgl == null) {
        break missingId;
      }

      return new ItemJourneyHariBinding((LinearLayout) rootView, imgBubble, lnButton, pbBubble,
          tvCenter, tvTgl);
    }
    // For example, if tv_center is absent, id still holds R.id.tv_center, and its full
    // package:type/entry name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
