/*
 * Gives typed access to the activity_history_room_chat layout through a binding rooted in a
 * ConstraintLayout. inflate builds the tree and calls bind, and bind looks up seven required ids
 * in order. It either returns a binding holding all seven views or throws a NullPointerException
 * naming the first id it could not find.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nozero.apps1.R;

public final class ActivityHistoryRoomChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed RelativeLayout, so the view with id btn_back in this layout must be a RelativeLayout or
   * a subclass.
   */
  @NonNull
  public final RelativeLayout btnBack;

  /**
   * Both this list and rvNoData are held at once; the binding does not decide which one is
   * visible.
   */
  @NonNull
  public final RecyclerView rvHistoryCounseling;

  @NonNull
  public final RelativeLayout rvNoData;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewShadow;

  private ActivityHistoryRoomChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout btnBack, @NonNull RecyclerView rvHistoryCounseling,
      @NonNull RelativeLayout rvNoData, @NonNull RelativeLayout toolbar, @NonNull TextView tvError,
      @NonNull TextView tvTitle, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.rvHistoryCounseling = rvHistoryCounseling;
    this.rvNoData = rvNoData;
    this.toolbar = toolbar;
    this.tvError = tvError;
    this.tvTitle = tvTitle;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryRoomChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryRoomChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than parent, which is what
    // bind needs. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_history_room_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryRoomChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // id always holds the id being searched for, so a break leaves it on the first one missing. If
    // toolbar is absent, for instance, btn_back, rv_history_counseling and rv_no_data succeed and
    // id is R.id.toolbar.
    missingId: {
      id = R.id.btn_back;
      RelativeLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.rv_history_counseling;
      RecyclerView rvHistoryCounseling = ViewBindings.findChildViewById(rootView, id);
      if (rvHistoryCounseling == null) {
        break missingId;
      }

      id = R.id.rv_no_data;
      RelativeLayout rvNoData = ViewBindings.findChildViewById(rootView, id);
      if (rvNoData == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast here, not looked up: the lookups only search its children.
      return new ActivityHistoryRoomChatBinding((ConstraintLayout) rootView, btnBack,
          rvHistoryCounseling, rvNoData, toolbar, tvError, tvTitle, viewShadow);
    }
    // Builds the message from the resource name of the failing id instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
