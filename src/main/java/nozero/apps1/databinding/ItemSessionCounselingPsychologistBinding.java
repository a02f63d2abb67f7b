/*
 * Provides typed access to every view in the item_session_counseling_psychologist layout. The
 * inflate overloads create that view tree, and bind validates it. bind uses the root LinearLayout
 * as btnExpand and then resolves twenty-five child ids one after another. If one is absent it
 * stops and throws a NullPointerException carrying the full resource name of that id. Only a
 * complete set reaches the private constructor. The result is a binding whose twenty-six public
 * view fields and root are fixed for its lifetime. Views for the plus, instant and history-room
 * variants all have to be present in the layout, since none is optional.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import nozero.apps1.R;

public final class ItemSessionCounselingPsychologistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Is the root LinearLayout itself rather than a child. Changing this view's visibility hides the
   * whole item.
   */
  @NonNull
  public final LinearLayout btnExpand;

  @NonNull
  public final View divider;

  /**
   * Needs the hdodenhof CircleImageView class in the layout. A plain ImageView under this id fails
   * the cast in bind.
   */
  @NonNull
  public final CircleImageView ivClientCounseling;

  /**
   * Declared as AppCompatImageView, unlike the other images, so the layout element must be that
   * class or a subclass.
   */
  @NonNull
  public final AppCompatImageView ivExpandHistoryRoom;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIconCounselingHistoryRoom;

  @NonNull
  public final ImageView ivIconInstant;

  @NonNull
  public final ImageView ivKonseling2;

  @NonNull
  public final LinearLayout llPackageHistory;

  /**
   * A nested RecyclerView within the item. Its adapter and layout manager must be supplied by the
   * caller.
   */
  @NonNull
  public final RecyclerView recycleSubKonselingSelesai;

  @NonNull
  public final TextView tvBadgeInstant;

  @NonNull
  public final TextView tvBadgePlus;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateHistoryRoom;

  @NonNull
  public final TextView tvJenisKonseling;

  @NonNull
  public final TextView tvLastChat;

  @NonNull
  public final TextView tvLastChatInstant;

  @NonNull
  public final TextView tvPackageCategoryHistory;

  @NonNull
  public final TextView tvPackageCategoryHistoryRoom;

  @NonNull
  public final TextView tvPackageName;

  @NonNull
  public final TextView tvPackageNameHistory;

  @NonNull
  public final TextView tvPackageNameHistoryRoom;

  @NonNull
  public final TextView tvPackageTypeHistoryRoom;

  /**
   * A LinearLayout child with its own id, distinct from both the root and btnExpand.
   */
  @NonNull
  public final LinearLayout viewHistoryRoomChat;

  @NonNull
  public final ConstraintLayout viewPsychologistInstant;

  @NonNull
  public final ConstraintLayout viewPsychologistPlus;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has been
   * found. rootView and btnExpand receive the same object.
   */
  private ItemSessionCounselingPsychologistBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnExpand, @NonNull View divider,
      @NonNull CircleImageView ivClientCounseling,
      @NonNull AppCompatImageView ivExpandHistoryRoom, @NonNull ImageView ivIcon,
      @NonNull ImageView ivIconCounselingHistoryRoom, @NonNull ImageView ivIconInstant,
      @NonNull ImageView ivKonseling2, @NonNull LinearLayout llPackageHistory,
      @NonNull RecyclerView recycleSubKonselingSelesai, @NonNull TextView tvBadgeInstant,
      @NonNull TextView tvBadgePlus, @NonNull TextView tvDate, @NonNull TextView tvDateHistoryRoom,
      @NonNull TextView tvJenisKonseling, @NonNull TextView tvLastChat,
      @NonNull TextView tvLastChatInstant, @NonNull TextView tvPackageCategoryHistory,
      @NonNull TextView tvPackageCategoryHistoryRoom, @NonNull TextView tvPackageName,
      @NonNull TextView tvPackageNameHistory, @NonNull TextView tvPackageNameHistoryRoom,
      @NonNull TextView tvPackageTypeHistoryRoom, @NonNull LinearLayout viewHistoryRoomChat,
      @NonNull ConstraintLayout viewPsychologistInstant,
      @NonNull ConstraintLayout viewPsychologistPlus) {
    this.rootView = rootView;
    this.btnExpand = btnExpand;
    this.divider = divider;
    this.ivClientCounseling = ivClientCounseling;
    this.ivExpandHistoryRoom = ivExpandHistoryRoom;
    this.ivIcon = ivIcon;
    this.ivIconCounselingHistoryRoom = ivIconCounselingHistoryRoom;
    this.ivIconInstant = ivIconInstant;
    this.ivKonseling2 = ivKonseling2;
    this.llPackageHistory = llPackageHistory;
    this.recycleSubKonselingSelesai = recycleSubKonselingSelesai;
    this.tvBadgeInstant = tvBadgeInstant;
    this.tvBadgePlus = tvBadgePlus;
    this.tvDate = tvDate;
    this.tvDateHistoryRoom = tvDateHistoryRoom;
    this.tvJenisKonseling = tvJenisKonseling;
    this.tvLastChat = tvLastChat;
    this.tvLastChatInstant = tvLastChatInstant;
    this.tvPackageCategoryHistory = tvPackageCategoryHistory;
    this.tvPackageCategoryHistoryRoom = tvPackageCategoryHistoryRoom;
    this.tvPackageName = tvPackageName;
    this.tvPackageNameHistory = tvPackageNameHistory;
    this.tvPackageNameHistoryRoom = tvPackageNameHistoryRoom;
    this.tvPackageTypeHistoryRoom = tvPackageTypeHistoryRoom;
    this.viewHistoryRoomChat = viewHistoryRoomChat;
    this.viewPsychologistInstant = viewPsychologistInstant;
    this.viewPsychologistPlus = viewPsychologistPlus;
  }

  /**
   * Returns the LinearLayout created by inflate or passed to bind, which callers attach to a
   * container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionCounselingPsychologistBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. An exception from bind leaves an already attached
   * root in parent.
   */
  @NonNull
  public static ItemSessionCounselingPsychologistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the item's own root, which bind needs, rather than parent.
    // Layout params are still taken from a non-null parent.
    View root = inflater.inflate(R.layout.item_session_counseling_psychologist, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException at this call.
      parent.addView(root);
    }
    // Validation happens after inflation, so a layout missing any of the twenty-five ids makes
    // this inflate call throw.
    return bind(root);
  }

  /**
   * Accepts any view but requires it to be a LinearLayout holding all twenty-five ids. Lookups run
   * in the fixed order below, and only the first missing id is reported.
   */
  @NonNull
  public static ItemSessionCounselingPsychologistBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its id for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type gives ClassCastException
      // rather than the missing-id error.
      LinearLayout btnExpand = (LinearLayout) rootView;

      id = R.id.divider;
      // Each id is stored in id before its lookup, so a break leaves id pointing at the view that
      // was not found.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_client_counseling;
      CircleImageView ivClientCounseling = ViewBindings.findChildViewById(rootView, id);
      if (ivClientCounseling == null) {
        break missingId;
      }

      id = R.id.iv_expand_history_room;
      // The generic return type is cast at this assignment. A view of another class under this id
      // throws ClassCastException, not the missing-id error.
      AppCompatImageView ivExpandHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandHistoryRoom == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_counseling_history_room;
      ImageView ivIconCounselingHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (ivIconCounselingHistoryRoom == null) {
        break missingId;
      }

      id = R.id.iv_icon_instant;
      ImageView ivIconInstant = ViewBindings.findChildViewById(rootView, id);
      if (ivIconInstant == null) {
        break missingId;
      }

      id = R.id.iv_konseling2;
      ImageView ivKonseling2 = ViewBindings.findChildViewById(rootView, id);
      if (ivKonseling2 == null) {
        break missingId;
      }

      id = R.id.ll_package_history;
      LinearLayout llPackageHistory = ViewBindings.findChildViewById(rootView, id);
      if (llPackageHistory == null) {
        break missingId;
      }

      id = R.id.recycle_sub_konseling_selesai;
      // Lookups continue in the fixed order. A missing recycle_sub_konseling_selesai reports that
      // id even if later ids are also absent.
      RecyclerView recycleSubKonselingSelesai = ViewBindings.findChildViewById(rootView, id);
      if (recycleSubKonselingSelesai == null) {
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

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_date_history_room;
      TextView tvDateHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvDateHistoryRoom == null) {
        break missingId;
      }

      id = R.id.tv_jenis_konseling;
      TextView tvJenisKonseling = ViewBindings.findChildViewById(rootView, id);
      if (tvJenisKonseling == null) {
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

      id = R.id.tv_package_category_history;
      TextView tvPackageCategoryHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageCategoryHistory == null) {
        break missingId;
      }

      id = R.id.tv_package_category_history_room;
      TextView tvPackageCategoryHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageCategoryHistoryRoom == null) {
        break missingId;
      }

      id = R.id.tv_package_name;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      id = R.id.tv_package_name_history;
      TextView tvPackageNameHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageNameHistory == null) {
        break missingId;
      }

      id = R.id.tv_package_name_history_room;
      TextView tvPackageNameHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageNameHistoryRoom == null) {
        break missingId;
      }

      id = R.id.tv_package_type_history_room;
      TextView tvPackageTypeHistoryRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTypeHistoryRoom == null) {
        break missingId;
      }

      id = R.id.view_history_room_chat;
      // Must match a LinearLayout. A different container class under this id fails at this
      // assignment.
      LinearLayout viewHistoryRoomChat = ViewBindings.findChildViewById(rootView, id);
      if (viewHistoryRoomChat == null) {
        break missingId;
      }

      id = R.id.view_psychologist_instant;
      ConstraintLayout viewPsychologistInstant = ViewBindings.findChildViewById(rootView, id);
      if (viewPsychologistInstant == null) {
        break missingId;
      }

      id = R.id.view_psychologist_plus;
      // Final lookup. Passing this check means all twenty-five children were found.
      ConstraintLayout viewPsychologistPlus = ViewBindings.findChildViewById(rootView, id);
      if (viewPsychologistPlus == null) {
        break missingId;
      }

      // Builds the binding with btnExpand equal to the root, so both fields refer to one view.
      return new ItemSessionCounselingPsychologistBinding((LinearLayout) rootView, btnExpand,
          divider, ivClientCounseling, ivExpandHistoryRoom, ivIcon, ivIconCounselingHistoryRoom,
          ivIconInstant, ivKonseling2, llPackageHistory, recycleSubKonselingSelesai,
          tvBadgeInstant, tvBadgePlus, tvDate, tvDateHistoryRoom, tvJenisKonseling, tvLastChat,
          tvLastChatInstant, tvPackageCategoryHistory, tvPackageCategoryHistoryRoom, tvPackageName,
          tvPackageNameHistory, tvPackageNameHistoryRoom, tvPackageTypeHistoryRoom,
          viewHistoryRoomChat, viewPsychologistInstant, viewPsychologistPlus);
    }
    // Resolves id to package:type/entry form. For example, if tv_jenis_konseling is the first
    // absent view, its full name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view with NullPointerException, the same type a null field access would
    // raise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
