/*
 * Gives typed, non-null access to the views of the custom_filter layout: a back container, a next
 * button, a radio group and four radio buttons. Callers get it from inflate, which builds the
 * layout and passes the tree to bind, or from bind on an existing tree. bind looks up each
 * required child once, in declaration order, and throws on the first one that is absent. After
 * that the binding only returns the references it captured.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class CustomFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so the view at btn_back must be a LinearLayout or a subclass. Any other
   * type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final RadioButton rbFilterDate;

  @NonNull
  public final RadioButton rbFilterName;

  @NonNull
  public final RadioButton rbFilterNewest;

  @NonNull
  public final RadioButton rbFilterOngoing;

  @NonNull
  public final RadioGroup rgFilter;

  private CustomFilterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnBack,
      @NonNull Button btnNext, @NonNull RadioButton rbFilterDate, @NonNull RadioButton rbFilterName,
      @NonNull RadioButton rbFilterNewest, @NonNull RadioButton rbFilterOngoing,
      @NonNull RadioGroup rgFilter) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.rbFilterDate = rbFilterDate;
    this.rbFilterName = rbFilterName;
    this.rbFilterNewest = rbFilterNewest;
    this.rbFilterOngoing = rbFilterOngoing;
    this.rgFilter = rgFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the new layout root, which bind needs, instead of the parent.
    // Attachment is done separately below.
    View root = inflater.inflate(R.layout.custom_filter, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException on the addView call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFilterBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Reaching the return at the end of this labeled block means all seven views were found.
    // Leaving it through break means one lookup returned null.
    missingId: {
      id = R.id.btn_back;
      LinearLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.rb_filter_date;
      RadioButton rbFilterDate = ViewBindings.findChildViewById(rootView, id);
      if (rbFilterDate == null) {
        break missingId;
      }

      id = R.id.rb_filter_name;
      RadioButton rbFilterName = ViewBindings.findChildViewById(rootView, id);
      if (rbFilterName == null) {
        break missingId;
      }

      id = R.id.rb_filter_newest;
      RadioButton rbFilterNewest = ViewBindings.findChildViewById(rootView, id);
      if (rbFilterNewest == null) {
        break missingId;
      }

      id = R.id.rb_filter_ongoing;
      RadioButton rbFilterOngoing = ViewBindings.findChildViewById(rootView, id);
      if (rbFilterOngoing == null) {
        break missingId;
      }

      // The group is checked last. If rb_filter_date and rg_filter are both absent, the break
      // happens at rb_filter_date, so only that id is named.
      id = R.id.rg_filter;
      RadioGroup rgFilter = ViewBindings.findChildViewById(rootView, id);
      if (rgFilter == null) {
        break missingId;
      }

      // Arguments are positional and four of them share the RadioButton type. Swapping two of them
      // would still compile but would wire the wrong buttons.
      return new CustomFilterBinding((LinearLayout) rootView, btnBack, btnNext, rbFilterDate,
          rbFilterName, rbFilterNewest, rbFilterOngoing, rgFilter);
    }
    // getResourceName gives the full package:type/entry name of the failing id, and that name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
