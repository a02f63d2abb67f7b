/*
 * Gives a typed handle on every view of the item_session_counseling_client layout. inflate turns
 * the layout into views and calls bind. bind treats the root LinearLayout as btnExpand, then finds
 * sixteen child views by id, stopping at the first one that is absent. On success the private
 * constructor stores the root and all seventeen public views. Otherwise the missing id's resource
 * name is put into a NullPointerException. Callers read the public fields directly; they cannot be
 * reassigned after construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import nozero.apps1.R;

public final class ItemSessionCounselingClientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root LinearLayout, not a nested one. Listeners set on it apply to the whole item.
   */
  @NonNull
  public final LinearLayout btnExpand;

  @NonNull
  public final View divider;

  /**
   * Typed with the hdodenhof CircleImageView class, so the layout must declare that exact view
   * class for bind to succeed.
   */
  @NonNull
  public final CircleImageView ivClientCounseling;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIconInstant;

  @NonNull
  public final LinearLayout llPackageName;

  /**
   * A nested list inside this item. Its adapter and layout manager are left to the caller.
   */
  @NonNull
  public final RecyclerView rvListSession;

  @NonNull
  public final TextView tvBadgeInstant;

  @NonNull
  public final TextView tvBadgePlus;

  @NonNull
  public final TextView tvCategoryName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLastChat;

  @NonNull
  public final TextView tvLastChatInstant;

  @NonNull
  public final TextView tvPackageName;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final ConstraintLayout viewClientInstant;

  @NonNull
  public final ConstraintLayout viewClientPlus;

  /**
   * Private, so instances come only from bind after every reference has been checked. The same
   * root object arrives twice, as rootView and btnExpand.
   */
  private ItemSessionCounselingClientBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnExpand, @NonNull View divider,
      @NonNull CircleImageView ivClientCounseling, @NonNull ImageView ivIcon,
      @NonNull ImageView ivIconInstant, @NonNull LinearLayout llPackageName,
      @NonNull RecyclerView rvListSession, @NonNull TextView tvBadgeInstant,
      @NonNull TextView tvBadgePlus, @NonNull TextView tvCategoryName, @NonNull TextView tvDate,
      @NonNull TextView tvLastChat, @NonNull TextView tvLastChatInstant,
      @NonNull TextView tvPackageName, @NonNull TextView tvType,
      @NonNull ConstraintLayout viewClientInstant, @NonNull ConstraintLayout viewClientPlus) {
    this.rootView = rootView;
    this.btnExpand = btnExpand;
    this.divider = divider;
    this.ivClientCounseling = ivClientCounseling;
    this.ivIcon = ivIcon;
    this.ivIconInstant = ivIconInstant;
    this.llPackageName = llPackageName;
    this.rvListSession = rvListSession;
    this.tvBadgeInstant = tvBadgeInstant;
    this.tvBadgePlus = tvBadgePlus;
    this.tvCategoryName = tvCategoryName;
    this.tvDate = tvDate;
    this.tvLastChat = tvLastChat;
    this.tvLastChatInstant = tvLastChatInstant;
    this.tvPackageName = tvPackageName;
    this.tvType = tvType;
    this.viewClientInstant = viewClientInstant;
    this.viewClientPlus = viewClientPlus;
  }

  /**
   * Returns the inflated root that callers add to a container or hand to a RecyclerView holder.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionCounselingClientBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent. The resulting root then carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionCounselingClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return this layout's own root, whatever parent is.
    View root = inflater.inflate(R.layout.item_session_counseling_client, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attaching, since addView is invoked on it.
      parent.addView(root);
    }
    // Any failure in bind surfaces here, so an inflate call can throw for a layout lacking a
    // required id.
    return bind(root);
  }

  /**
   * Expects rootView to be a LinearLayout containing all sixteen ids. The first id not found ends
   * the lookups and causes a throw.
   */
  @NonNull
  public static ItemSessionCounselingClientBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      // Root cast comes before any lookup, so a root of another type throws ClassCastException
      // first.
      LinearLayout btnExpand = (LinearLayout) rootView;

      // id is set before each lookup, so a break leaves it naming the view just searched.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_client_counseling;
      // findChildViewById is generic, so a view of another class under this id throws
      // ClassCastException at this assignment, not a null.
      CircleImageView ivClientCounseling = ViewBindings.findChildViewById(rootView, id);
      if (ivClientCounseling == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_instant;
      ImageView ivIconInstant = ViewBindings.findChildViewById(rootView, id);
      if (ivIconInstant == null) {
        break missingId;
      }

      id = R.id.ll_package_name;
      // Typed as LinearLayout, unlike the root-derived btnExpand, so it must be a separate child
      // with its own id.
      LinearLayout llPackageName = ViewBindings.findChildViewById(rootView, id);
      if (llPackageName == null) {
        break missingId;
      }

      id = R.id.rv_list_session;
      RecyclerView rvListSession = ViewBindings.findChildViewById(rootView, id);
      if (rvListSession == null) {
        break missingId;
      }

      id = R.id.tv_badge_instant;
      TextView tvBadgeInstant = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeInstant == null) {
        break missingId;
      }

      id = R.id.tv_badge_plus;
      TextView tvBadgePlus = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgePlus == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_last_chat;
      TextView tvLastChat = ViewBindings.findChildViewById(rootView, id);
      if (tvLastChat == null) {
        break missingId;
      }

      id = R.id.tv_last_chat_instant;
      TextView tvLastChatInstant = ViewBindings.findChildViewById(rootView, id);
      if (tvLastChatInstant == null) {
        break missingId;
      }

      id = R.id.tv_package_name;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.view_client_instant;
      ConstraintLayout viewClientInstant = ViewBindings.findChildViewById(rootView, id);
      if (viewClientInstant == null) {
        break missingId;
      }

      // Last of the sixteen checks. Reaching the return below proves every lookup succeeded.
      id = R.id.view_client_plus;
      ConstraintLayout viewClientPlus = ViewBindings.findChildViewById(rootView, id);
      if (viewClientPlus == null) {
        break missingId;
      }

      // Passes rootView and btnExpand as the same object, keeping getRoot and btnExpand in step.
      return new ItemSessionCounselingClientBinding((LinearLayout) rootView, btnExpand, divider,
          ivClientCounseling, ivIcon, ivIconInstant, llPackageName, rvListSession, tvBadgeInstant,
          tvBadgePlus, tvCategoryName, tvDate, tvLastChat, tvLastChatInstant, tvPackageName, tvType,
          viewClientInstant, viewClientPlus);
    }
    // getResourceName gives the full package:type/entry form. For example, a missing tv_date
    // yields a message ending in that form of tv_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
