/*
 * Binds the activity_reminder_journey layout, rooted in a CoordinatorLayout, to nine typed child
 * views. Both inflate overloads build the tree and end in bind. bind resolves each id in order and
 * throws a NullPointerException naming the first id it cannot find. When all nine resolve, bind
 * passes them with the cast root to the private constructor, and getRoot later returns that root.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityReminderJourneyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button askButton;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final EditText edtTime;

  /**
   * Uses android.widget.Switch, so the view under switch_calendar must be that class or a subclass
   * of it.
   */
  @NonNull
  public final Switch switchCalendar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitle2;

  private ActivityReminderJourneyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button askButton, @NonNull LinearLayout bottomLayout, @NonNull ImageButton btnBack,
      @NonNull Button btnNext, @NonNull Button btnSkip, @NonNull EditText edtTime,
      @NonNull Switch switchCalendar, @NonNull TextView tvTitle, @NonNull TextView tvTitle2) {
    this.rootView = rootView;
    this.askButton = askButton;
    this.bottomLayout = bottomLayout;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
    this.edtTime = edtTime;
    this.switchCalendar = switchCalendar;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout so callers can set it as content; child fields are only
    // meaningful while this tree is in use.
    return rootView;
  }

  @NonNull
  public static ActivityReminderJourneyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: no parent is given, so the root receives no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReminderJourneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from adding the root, so the returned view is the layout's root,
    // which bind expects. attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_reminder_journey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReminderJourneyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if edt_time is absent,
    // id holds R.id.edt_time when the block exits, and switch_calendar, tv_title and tv_title2 are
    // not searched.
    missingId: {
      id = R.id.ask_button;
      Button askButton = ViewBindings.findChildViewById(rootView, id);
      if (askButton == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.edt_time;
      // The EditText is only bound here; reading or checking its text is left to the code that
      // uses the binding.
      EditText edtTime = ViewBindings.findChildViewById(rootView, id);
      if (edtTime == null) {
        break missingId;
      }

      id = R.id.switch_calendar;
      Switch switchCalendar = ViewBindings.findChildViewById(rootView, id);
      if (switchCalendar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title2;
      TextView tvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      // The cast needs a CoordinatorLayout root and throws ClassCastException otherwise; it runs
      // only after all nine lookups succeed.
      return new ActivityReminderJourneyBinding((CoordinatorLayout) rootView, askButton,
          bottomLayout, btnBack, btnNext, btnSkip, edtTime, switchCalendar, tvTitle, tvTitle2);
    }
    // Resolves the failing id to its resource name, such as nozero.apps1:id/btn_skip, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
