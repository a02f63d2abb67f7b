/*
 * Gives typed, final references to the views of the activity_chat_counseling layout, so callers do
 * not look views up by id themselves. The static inflate methods create the layout from
 * R.layout.activity_chat_counseling and hand its root to bind. bind then searches for every
 * required view by id, in a fixed order, and calls the private constructor only once all of them
 * are found. If any one is absent, the process stops at that id and throws a NullPointerException
 * naming it. Once built, a binding never changes; the view objects it holds stay owned by the
 * inflated hierarchy.
 */
package nozero.apps1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import nozero.apps1.R;

/**
 * Immutable holder for one inflated hierarchy. Instances can only come from bind, because the
 * constructor is private, so every public field is non-null for the life of the object.
 */
public final class ActivityChatCounselingBinding implements ViewBinding {
  /**
   * The outer LinearLayout of the layout, handed out through getRoot. bind casts the given root to
   * this type, so the layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alarmMember;

  @NonNull
  public final ImageView alarmPsikolog;

  /**
   * The three attach entries are typed as LinearLayout rather than Button. A click listener set on
   * them covers the whole row, and code that needs Button methods will not compile against these
   * fields.
   */
  @NonNull
  public final LinearLayout btnAttachCamera;

  @NonNull
  public final LinearLayout btnAttachDoc;

  @NonNull
  public final LinearLayout btnAttachGallery;

  @NonNull
  public final ImageView btnAttachMessage;

  /**
   * btnBack is a RelativeLayout, not a button widget, so it takes clicks as a container for
   * whatever children the layout gives it.
   */
  @NonNull
  public final RelativeLayout btnBack;

  @NonNull
  public final Button btnReview;

  @NonNull
  public final ImageView btnSendMessage;

  @NonNull
  public final Button btnStartMeditasi;

  @NonNull
  public final ImageView btnTemplateMessage;

  /**
   * The two Chronometer fields are separate widgets, each with its own base time and start/stop
   * state; starting one has no effect on the other.
   */
  @NonNull
  public final Chronometer chronometerMember;

  @NonNull
  public final Chronometer chronometerPsikolog;

  @NonNull
  public final ImageButton closeReply;

  @NonNull
  public final EditText edtMessage;

  @NonNull
  public final ImageButton imageCancel;

  @NonNull
  public final ImageButton imageCopy;

  @NonNull
  public final ImageButton imageDelete;

  @NonNull
  public final ImageButton imageReply;

  /**
   * Typed with the circleimageview library's class, so the layout element for img_profile must use
   * that class for bind's lookup to succeed.
   */
  @NonNull
  public final CircleImageView imgProfile;

  @NonNull
  public final ImageView ivDropPsikolog;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final ImageView ivHistory;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivReplyFile;

  @NonNull
  public final ImageView ivReplyPhoto;

  @NonNull
  public final TextView lengthEdt;

  @NonNull
  public final LinearLayout lnOnline;

  @NonNull
  public final LinearLayout lnProfile;

  @NonNull
  public final LinearLayout lnSesiPsikolog;

  @NonNull
  public final LinearLayout lnStatusMember;

  @NonNull
  public final LinearLayout lnStatusPsikolog;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * recycleChat and rvTemplateChat are the two RecyclerViews in this binding; each needs its own
   * adapter and layout manager.
   */
  @NonNull
  public final RecyclerView recycleChat;

  /**
   * Despite its prefix, rvChat is a LinearLayout, not a RecyclerView, and so is rvReview; list
   * operations belong on recycleChat or rvTemplateChat.
   */
  @NonNull
  public final LinearLayout rvChat;

  @NonNull
  public final LinearLayout rvReview;

  @NonNull
  public final RecyclerView rvTemplateChat;

  @NonNull
  public final TextView timeMember;

  @NonNull
  public final TextView timePsikolog;

  @NonNull
  public final TextView tvCountSelected;

  @NonNull
  public final TextView tvDetailSesi;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvReply;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusMember;

  @NonNull
  public final TextView tvStatusPsikolog;

  @NonNull
  public final TextView tvTyping;

  @NonNull
  public final TextView tvWhoreply;

  @NonNull
  public final LinearLayout viewAction;

  @NonNull
  public final LinearLayout viewAttachment;

  @NonNull
  public final LinearLayout viewReply;

  /**
   * Parameters are positional and many share a type (eleven TextViews, several ImageViews and
   * LinearLayouts). Any view added or removed needs a field, a parameter, a lookup in bind and an
   * argument in bind's return, all in matching positions. Two swapped views of the same type still
   * compile and land in the wrong fields.
   */
  private ActivityChatCounselingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView alarmMember, @NonNull ImageView alarmPsikolog,
      @NonNull LinearLayout btnAttachCamera, @NonNull LinearLayout btnAttachDoc,
      @NonNull LinearLayout btnAttachGallery, @NonNull ImageView btnAttachMessage,
      @NonNull RelativeLayout btnBack, @NonNull Button btnReview, @NonNull ImageView btnSendMessage,
      @NonNull Button btnStartMeditasi, @NonNull ImageView btnTemplateMessage,
      @NonNull Chronometer chronometerMember, @NonNull Chronometer chronometerPsikolog,
      @NonNull ImageButton closeReply, @NonNull EditText edtMessage, @NonNull ImageButton imageCancel,
      @NonNull ImageButton imageCopy, @NonNull ImageButton imageDelete,
      @NonNull ImageButton imageReply, @NonNull CircleImageView imgProfile,
      @NonNull ImageView ivDropPsikolog, @NonNull ImageView ivHelp, @NonNull ImageView ivHistory,
      @NonNull ImageView ivMore, @NonNull ImageView ivReplyFile, @NonNull ImageView ivReplyPhoto,
      @NonNull TextView lengthEdt, @NonNull LinearLayout lnOnline, @NonNull LinearLayout lnProfile,
      @NonNull LinearLayout lnSesiPsikolog, @NonNull LinearLayout lnStatusMember,
      @NonNull LinearLayout lnStatusPsikolog, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recycleChat, @NonNull LinearLayout rvChat,
      @NonNull LinearLayout rvReview, @NonNull RecyclerView rvTemplateChat,
      @NonNull TextView timeMember, @NonNull TextView timePsikolog,
      @NonNull TextView tvCountSelected, @NonNull TextView tvDetailSesi, @NonNull TextView tvName,
      @NonNull TextView tvReply, @NonNull TextView tvStatus, @NonNull TextView tvStatusMember,
      @NonNull TextView tvStatusPsikolog, @NonNull TextView tvTyping, @NonNull TextView tvWhoreply,
      @NonNull LinearLayout viewAction, @NonNull LinearLayout viewAttachment,
      @NonNull LinearLayout viewReply) {
    // Each assignment stores the view that bind found, with no copying and no null check. The
    // non-null guarantee rests wholly on bind having returned early for any missing id.
    this.rootView = rootView;
    this.alarmMember = alarmMember;
    this.alarmPsikolog = alarmPsikolog;
    this.btnAttachCamera = btnAttachCamera;
    this.btnAttachDoc = btnAttachDoc;
    this.btnAttachGallery = btnAttachGallery;
    this.btnAttachMessage = btnAttachMessage;
    this.btnBack = btnBack;
    this.btnReview = btnReview;
    this.btnSendMessage = btnSendMessage;
    this.btnStartMeditasi = btnStartMeditasi;
    this.btnTemplateMessage = btnTemplateMessage;
    this.chronometerMember = chronometerMember;
    this.chronometerPsikolog = chronometerPsikolog;
    this.closeReply = closeReply;
    this.edtMessage = edtMessage;
    this.imageCancel = imageCancel;
    this.imageCopy = imageCopy;
    this.imageDelete = imageDelete;
    this.imageReply = imageReply;
    this.imgProfile = imgProfile;
    this.ivDropPsikolog = ivDropPsikolog;
    this.ivHelp = ivHelp;
    this.ivHistory = ivHistory;
    this.ivMore = ivMore;
    this.ivReplyFile = ivReplyFile;
    this.ivReplyPhoto = ivReplyPhoto;
    this.lengthEdt = lengthEdt;
    this.lnOnline = lnOnline;
    this.lnProfile = lnProfile;
    this.lnSesiPsikolog = lnSesiPsikolog;
    this.lnStatusMember = lnStatusMember;
    this.lnStatusPsikolog = lnStatusPsikolog;
    this.progressBar = progressBar;
    this.recycleChat = recycleChat;
    this.rvChat = rvChat;
    this.rvReview = rvReview;
    this.rvTemplateChat = rvTemplateChat;
    this.timeMember = timeMember;
    this.timePsikolog = timePsikolog;
    this.tvCountSelected = tvCountSelected;
    this.tvDetailSesi = tvDetailSesi;
    this.tvName = tvName;
    this.tvReply = tvReply;
    this.tvStatus = tvStatus;
    this.tvStatusMember = tvStatusMember;
    this.tvStatusPsikolog = tvStatusPsikolog;
    this.tvTyping = tvTyping;
    this.tvWhoreply = tvWhoreply;
    this.viewAction = viewAction;
    this.viewAttachment = viewAttachment;
    this.viewReply = viewReply;
  }

  /**
   * Returns the same object that was passed to bind, cast to LinearLayout. It is the layout's top
   * element, or the inflated view when coming through inflate, not the parent given to inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument form with a null parent and false. The root is therefore inflated
   * without a parent, so the root element's layout_ attributes are not turned into LayoutParams
   * until it is later added to a container.
   */
  @NonNull
  public static ActivityChatCounselingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it supplies LayoutParams for the root whether or not attachToParent is
   * true. When attachToParent is true, parent must be non-null, or addView below throws a
   * NullPointerException.
   */
  @NonNull
  public static ActivityChatCounselingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed on purpose so that inflate returns the layout's own root rather than the
    // parent. bind needs that root to find the children and to cast it to LinearLayout; with true
    // it would receive the parent instead.
    View root = inflater.inflate(R.layout.activity_chat_counseling, parent, false);
    // Attaching happens after inflation and before bind. If bind then throws for a missing id, the
    // view has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the same lookups whether or not the view was attached, so a binding from inflate
    // and one from bind on an existing view behave alike.
    return bind(root);
  }

  /**
   * rootView is usually a view already inflated from activity_chat_counseling, for example the
   * content view of an activity. Lookups search its descendants by id. If it is not a
   * LinearLayout, the cast in the return statement throws ClassCastException, but only after every
   * lookup has succeeded.
   */
  @NonNull
  public static ActivityChatCounselingBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id, which is reported below.
    int id;
    // id is set before each search, so when a search returns null, the break leaves id holding
    // exactly that view's id. Example: if btn_review is absent, the seven earlier lookups succeed,
    // id equals R.id.btn_review at the break, the later lookups never run, and only btn_review is
    // reported even if others are missing too.
    missingId: {
      id = R.id.alarm_member;
      // The result type is inferred from the local variable. A view that has this id but a class
      // not assignable to ImageView fails here with ClassCastException, not with the missing-view
      // message.
      ImageView alarmMember = ViewBindings.findChildViewById(rootView, id);
      if (alarmMember == null) {
        break missingId;
      }

      id = R.id.alarm_psikolog;
      ImageView alarmPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (alarmPsikolog == null) {
        break missingId;
      }

      id = R.id.btn_attach_camera;
      LinearLayout btnAttachCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachCamera == null) {
        break missingId;
      }

      id = R.id.btn_attach_doc;
      LinearLayout btnAttachDoc = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachDoc == null) {
        break missingId;
      }

      id = R.id.btn_attach_gallery;
      LinearLayout btnAttachGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachGallery == null) {
        break missingId;
      }

      id = R.id.btn_attach_message;
      ImageView btnAttachMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachMessage == null) {
        break missingId;
      }

      id = R.id.btn_back;
      RelativeLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_review;
      Button btnReview = ViewBindings.findChildViewById(rootView, id);
      if (btnReview == null) {
        break missingId;
      }

      id = R.id.btn_send_message;
      ImageView btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.btn_start_meditasi;
      Button btnStartMeditasi = ViewBindings.findChildViewById(rootView, id);
      if (btnStartMeditasi == null) {
        break missingId;
      }

      id = R.id.btn_template_message;
      ImageView btnTemplateMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplateMessage == null) {
        break missingId;
      }

      // Both chronometers are required, so a layout variant that drops either one fails in bind
      // rather than leaving a null field.
      id = R.id.chronometer_member;
      Chronometer chronometerMember = ViewBindings.findChildViewById(rootView, id);
      if (chronometerMember == null) {
        break missingId;
      }

      id = R.id.chronometer_psikolog;
      Chronometer chronometerPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (chronometerPsikolog == null) {
        break missingId;
      }

      id = R.id.close_reply;
      ImageButton closeReply = ViewBindings.findChildViewById(rootView, id);
      if (closeReply == null) {
        break missingId;
      }

      // edtMessage and lengthEdt are separate views: the EditText holds the input, while lengthEdt
      // is a plain TextView that nothing in this binding updates.
      id = R.id.edt_message;
      EditText edtMessage = ViewBindings.findChildViewById(rootView, id);
      if (edtMessage == null) {
        break missingId;
      }

      id = R.id.image_cancel;
      ImageButton imageCancel = ViewBindings.findChildViewById(rootView, id);
      if (imageCancel == null) {
        break missingId;
      }

      id = R.id.image_copy;
      ImageButton imageCopy = ViewBindings.findChildViewById(rootView, id);
      if (imageCopy == null) {
        break missingId;
      }

      id = R.id.image_delete;
      ImageButton imageDelete = ViewBindings.findChildViewById(rootView, id);
      if (imageDelete == null) {
        break missingId;
      }

      id = R.id.image_reply;
      ImageButton imageReply = ViewBindings.findChildViewById(rootView, id);
      if (imageReply == null) {
        break missingId;
      }

      id = R.id.img_profile;
      // This assignment casts to the library's CircleImageView. A plain ImageView with the
      // img_profile id passes the null check but throws ClassCastException here.
      CircleImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.iv_drop_psikolog;
      ImageView ivDropPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (ivDropPsikolog == null) {
        break missingId;
      }

      id = R.id.iv_help;
      ImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.iv_history;
      ImageView ivHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivHistory == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_reply_file;
      ImageView ivReplyFile = ViewBindings.findChildViewById(rootView, id);
      if (ivReplyFile == null) {
        break missingId;
      }

      id = R.id.iv_reply_photo;
      ImageView ivReplyPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivReplyPhoto == null) {
        break missingId;
      }

      id = R.id.length_edt;
      TextView lengthEdt = ViewBindings.findChildViewById(rootView, id);
      if (lengthEdt == null) {
        break missingId;
      }

      id = R.id.ln_online;
      LinearLayout lnOnline = ViewBindings.findChildViewById(rootView, id);
      if (lnOnline == null) {
        break missingId;
      }

      id = R.id.ln_profile;
      LinearLayout lnProfile = ViewBindings.findChildViewById(rootView, id);
      if (lnProfile == null) {
        break missingId;
      }

      id = R.id.ln_sesi_psikolog;
      LinearLayout lnSesiPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (lnSesiPsikolog == null) {
        break missingId;
      }

      id = R.id.ln_status_member;
      LinearLayout lnStatusMember = ViewBindings.findChildViewById(rootView, id);
      if (lnStatusMember == null) {
        break missingId;
      }

      id = R.id.ln_status_psikolog;
      LinearLayout lnStatusPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (lnStatusPsikolog == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycle_chat;
      // recycle_chat must resolve to a RecyclerView, while rv_chat, looked up a few steps later,
      // must resolve to a LinearLayout. Changing either element's class in the layout breaks the
      // matching cast.
      RecyclerView recycleChat = ViewBindings.findChildViewById(rootView, id);
      if (recycleChat == null) {
        break missingId;
      }

      id = R.id.rv_chat;
      LinearLayout rvChat = ViewBindings.findChildViewById(rootView, id);
      if (rvChat == null) {
        break missingId;
      }

      id = R.id.rv_review;
      LinearLayout rvReview = ViewBindings.findChildViewById(rootView, id);
      if (rvReview == null) {
        break missingId;
      }

      id = R.id.rv_template_chat;
      RecyclerView rvTemplateChat = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplateChat == null) {
        break missingId;
      }

      id = R.id.time_member;
      TextView timeMember = ViewBindings.findChildViewById(rootView, id);
      if (timeMember == null) {
        break missingId;
      }

      id = R.id.time_psikolog;
      TextView timePsikolog = ViewBindings.findChildViewById(rootView, id);
      if (timePsikolog == null) {
        break missingId;
      }

      id = R.id.tv_count_selected;
      TextView tvCountSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvCountSelected == null) {
        break missingId;
      }

      id = R.id.tv_detail_sesi;
      TextView tvDetailSesi = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailSesi == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_reply;
      TextView tvReply = ViewBindings.findChildViewById(rootView, id);
      if (tvReply == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_member;
      TextView tvStatusMember = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMember == null) {
        break missingId;
      }

      id = R.id.tv_status_psikolog;
      TextView tvStatusPsikolog = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusPsikolog == null) {
        break missingId;
      }

      id = R.id.tv_typing;
      TextView tvTyping = ViewBindings.findChildViewById(rootView, id);
      if (tvTyping == null) {
        break missingId;
      }

      id = R.id.tv_whoreply;
      TextView tvWhoreply = ViewBindings.findChildViewById(rootView, id);
      if (tvWhoreply == null) {
        break missingId;
      }

      // The last three lookups are LinearLayout containers. The binding holds them as fixed
      // references, so their visibility is the caller's to manage.
      id = R.id.view_action;
      LinearLayout viewAction = ViewBindings.findChildViewById(rootView, id);
      if (viewAction == null) {
        break missingId;
      }

      id = R.id.view_attachment;
      LinearLayout viewAttachment = ViewBindings.findChildViewById(rootView, id);
      if (viewAttachment == null) {
        break missingId;
      }

      id = R.id.view_reply;
      LinearLayout viewReply = ViewBindings.findChildViewById(rootView, id);
      if (viewReply == null) {
        break missingId;
      }

      // Reached only when all fifty-one lookups have returned non-null. The cast of rootView to
      // LinearLayout is the one check that happens after the lookups, and the argument order must
      // match the constructor's parameter list exactly.
      return new ActivityChatCounselingBinding((LinearLayout) rootView, alarmMember, alarmPsikolog,
          btnAttachCamera, btnAttachDoc, btnAttachGallery, btnAttachMessage, btnBack, btnReview,
          btnSendMessage, btnStartMeditasi, btnTemplateMessage, chronometerMember,
          chronometerPsikolog, closeReply, edtMessage, imageCancel, imageCopy, imageDelete,
          imageReply, imgProfile, ivDropPsikolog, ivHelp, ivHistory, ivMore, ivReplyFile,
          ivReplyPhoto, lengthEdt, lnOnline, lnProfile, lnSesiPsikolog, lnStatusMember,
          lnStatusPsikolog, progressBar, recycleChat, rvChat, rvReview, rvTemplateChat, timeMember,
          timePsikolog, tvCountSelected, tvDetailSesi, tvName, tvReply, tvStatus, tvStatusMember,
          tvStatusPsikolog, tvTyping, tvWhoreply, viewAction, viewAttachment, viewReply);
    }
    // getResourceName converts the numeric id left by the break into its package:type/entry form,
    // such as a name ending in id/btn_review. It throws Resources.NotFoundException instead if the
    // id cannot be resolved against rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing view only. Callers see a NullPointerException, not a
    // null binding, so a successful return always carries a complete set of views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
