/*
 * Gives typed, non-null access to the views of the custom_journey2 layout: a next button, an
 * image, a progress bar and three text views. inflate creates the layout and hands it to bind.
 * bind also accepts an existing tree, finds each required child once in a fixed order and throws
 * on the first missing one, so any binding it constructs is complete.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class CustomJourney2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView imgBubble;

  /**
   * The view at pb_bubble must be a ProgressBar or a subclass. Otherwise the typed lookup in bind
   * throws ClassCastException.
   */
  @NonNull
  public final ProgressBar pbBubble;

  @NonNull
  public final TextView tvCenter;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvHebat;

  /**
   * Reached only from bind, so every argument is already known to be non-null.
   */
  private CustomJourney2Binding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull ImageView imgBubble, @NonNull ProgressBar pbBubble, @NonNull TextView tvCenter,
      @NonNull TextView tvDetail, @NonNull TextView tvHebat) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgBubble = imgBubble;
    this.pbBubble = pbBubble;
    this.tvCenter = tvCenter;
    this.tvDetail = tvDetail;
    this.tvHebat = tvHebat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomJourney2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment. The returned root has no container layout params
    // until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomJourney2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new layout root instead of the parent, and that root is what
    // bind must receive.
    View root = inflater.inflate(R.layout.custom_journey2, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomJourney2Binding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.img_bubble;
      ImageView imgBubble = ViewBindings.findChildViewById(rootView, id);
      if (imgBubble == null) {
        break missingId;
      }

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

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_hebat;
      TextView tvHebat = ViewBindings.findChildViewById(rootView, id);
      if (tvHebat == null) {
        break missingId;
      }

      // Requires the tree's root element to be a LinearLayout; any other root makes this cast
      // throw ClassCastException.
      return new CustomJourney2Binding((LinearLayout) rootView, btnNext, imgBubble, pbBubble,
          tvCenter, tvDetail, tvHebat);
    }
    // Example: with btn_next and img_bubble present but pb_bubble absent, the message names
    // pb_bubble, and the three text views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
