/*
 * Receives FCM push messages, updates the counseling state shared through GlobalVar and posts a
 * local notification. onMessageReceived takes the title and body from the notification payload, or
 * from the data map when there is none. It drops "System" messages for non-members and messages
 * whose sender equals the stored decrypted email. It then records room ids in GlobalVar.roomClient
 * and raises isUpdateCounseling when that list changes or a counseling marker appears in the body.
 * Last, it asks MainActivity on the main thread to refresh its badge and calls sendNotification,
 * which opens the splash screen with the room id when tapped.
 */
package nozero.apps1.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.RemoteMessage
import com.pixplicity.easyprefs.library.Prefs

import me.leolin.shortcutbadger.ShortcutBadger

import nozero.apps1.R
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.splash.SplashScreenActivity

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if(Helper.isLog()) Log.e("tag", "======== noted: fcm obj ${remoteMessage.data["qiscusRoom"]}====== " +remoteMessage.data["senderemail"])
        // Calling toString on a missing data value gives the text "null". That is why later checks
        // compare against "null" rather than null.
        val title = if (remoteMessage.notification != null) remoteMessage.notification!!.title.toString() else remoteMessage.data["title"].toString()
        var messageNotif = if (remoteMessage.notification != null) remoteMessage.notification!!.body.toString() else remoteMessage.data["body"].toString()
        val roomId = remoteMessage.data["roomid"].toString()
        val senderemail = remoteMessage.data["senderemail"]
        val roomchat = remoteMessage.data["roomchat"]
        // For non-members, messages titled "System" are ignored completely, so no state changes
        // and no notification is shown.
        if(!(title == "System" && !Prefs.getBoolean("is_member", false))){
            // Messages sent by the current user are skipped.
            if(senderemail != Helper.getDecrypt("email")) {
                // In the non-member path the list is created on the first room id. Unseen ids are
                // added. A known id with the title "Pergantian Psikolog / Konselor" is removed.
                // For example, roomClient [5] with roomid "5" and that title becomes [] and sets
                // isUpdateCounseling.
                if (!Prefs.getBoolean("is_member", false)) {
                    val strId = remoteMessage.data["roomid"].toString()
                    // strId is "null" when the message has no roomid key, and room tracking is
                    // then skipped.
                    if (strId != "null") {
                        val lId = strId.toLong()
                        if (GlobalVar.getInstance().roomClient == null) {
                            GlobalVar.getInstance().roomClient = ArrayList()
                            GlobalVar.getInstance().roomClient!!.add(lId)
                            GlobalVar.getInstance().isUpdateCounseling = true
                        } else if (GlobalVar.getInstance().roomClient != null) {
                            if (!GlobalVar.getInstance().roomClient!!.contains(lId)) {
                                GlobalVar.getInstance().roomClient!!.add(lId)
                                GlobalVar.getInstance().isUpdateCounseling = true
                            } else {
                                if (GlobalVar.getInstance().roomClient!!.contains(lId)) {
                                    if (title == "Pergantian Psikolog / Konselor") {
                                        GlobalVar.getInstance().roomClient!!.remove(lId)
                                        GlobalVar.getInstance().isUpdateCounseling = true
                                    }
                                }
                            }
                            if(Helper.isLog()) Log.e("tag", "======== noted: fcm roomClient ${GlobalVar.getInstance().roomClient}")
                        }
                    }
                    // Only the presence of the key matters here, not its value.
                    if(remoteMessage.data.containsKey("scheduleChange")){
                        GlobalVar.getInstance().isUpdateCounseling = true
                    }
                } else {
                    // In the member path ids are only added, and only to a list that already
                    // exists. The list is never created or shrunk here.
                    val strId = remoteMessage.data["roomid"].toString()
                    // The infix and evaluates both sides without short-circuiting. Neither side
                    // has side effects, so the result is the same as with &&.
                    if ((GlobalVar.getInstance().roomClient != null) and (strId != "null")) {
                        val lId = strId.toLong()
                        if (!GlobalVar.getInstance().roomClient!!.contains(lId)) {
                            GlobalVar.getInstance().roomClient!!.add(lId)
                            GlobalVar.getInstance().isUpdateCounseling = true
                        }
                    }
                }
                val displayName = if (title == "System") "Riliv Assistant" else title
                // Text from "==reply==" onward is cut, so "Hi==reply==quoted" becomes "Hi".
                // Otherwise a session start or end marker replaces the whole body with fixed text
                // and flags a counseling refresh.
                messageNotif = if (messageNotif.contains("==reply==")) {
                    messageNotif.substring(0,messageNotif.indexOf("==reply=="))
                }else{
                    if(messageNotif.contains("*konseling dimulai*")){
                        GlobalVar.getInstance().isUpdateCounseling = true
                        "Sesi konseling dimulai"
                    }else if(messageNotif.contains("*konseling diakhiri*")){
                        GlobalVar.getInstance().isUpdateCounseling = true
                        "Sesi konseling diakhiri"
                    }else if(messageNotif.contains("*followup dimulai*")){
                        GlobalVar.getInstance().isUpdateCounseling = true
                        "Sesi follow up dimulai"
                    }else if(messageNotif.contains("*followup diakhiri*")){
                        GlobalVar.getInstance().isUpdateCounseling = true
                        "Sesi follow up diakhiri"
                    }else{
                        messageNotif
                    }
                }
                if(Helper.isLog()) Log.e("tag", "======== noted: fcm obj messageNotif $messageNotif====$roomId")
                // onMessageReceived runs off the main thread, so the badge refresh on MainActivity
                // is posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    MainActivity.getInstance().refreshBadge(false)
                }
                // A body of "null" means no notification text was found in either payload. The
                // state above is still updated, but nothing is shown.
                if (messageNotif != "null") {
                    sendNotification(displayName, messageNotif, roomId, roomchat)
                }
            }
        }
    }

    private fun sendNotification(title: String, messageBody: String, roomId: String?, isRoomChat: String?) {
        // The badge count is kept in Prefs under "riliv_badge" and only grows while the app is in
        // the background.
        if(!GlobalVar.getInstance().isAppForeground){
            val badgeCount = Prefs.getInt("riliv_badge", 0)+1
            Prefs.putInt("riliv_badge", badgeCount)
            ShortcutBadger.applyCount(applicationContext, badgeCount)
            if(Helper.isLog()) Log.e("tag", "============= noted: badgeNumber $badgeCount")
        }
        val channelId = applicationContext.resources.getString(R.string.default_notification_channel_id)
        val intent = Intent(applicationContext, SplashScreenActivity::class.java)
        // When called from onMessageReceived, roomId is never null, though it may be the text
        // "null". The extras are therefore always added on that path.
        roomId?.let {
            if(Helper.isLog()) Log.e("tag", "========== masuk sini roomId $roomId")
            intent.putExtra("qiscus_notif", true)
            intent.putExtra("roomid", roomId)
            if(isRoomChat == "true") intent.putExtra("isRoomChat", true)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // A fixed request code with FLAG_UPDATE_CURRENT makes each new notification replace the
        // extras of the previous PendingIntent. FLAG_IMMUTABLE is required from Android 12 onward.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 9000, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.appicon3)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentIntent(pendingIntent)
            .setColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance or sound. Only
            // the first creation sets them.
            val channel = NotificationChannel(channelId, "PushNotif channel", NotificationManager.IMPORTANCE_HIGH)
            val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(
                AudioAttributes.USAGE_NOTIFICATION).build()
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
            channel.setShowBadge(true)
            notificationBuilder.setChannelId(channelId)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = notificationBuilder.build()
        // The fixed id 10 makes each new message replace the notification already shown instead of
        // adding another one.
        notificationManager.notify(10, notification)
    }
}
