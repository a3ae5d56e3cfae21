/*
 * Receives Firebase push messages and shows each one as a system notification when push is enabled
 * for the current user. onMessageReceived takes an optional URL from the data payload and drops it
 * when the message names another uid. It then takes the title and body from the notification
 * payload and passes them to showNotification. showNotification opens NotificationActivity with
 * the URL, or the app's launcher activity when there is none, through a one-shot PendingIntent. A
 * static counter shared by all instances gives each notification its own id and request code.
 */
package com.xd.intl.common.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.firebase.view.NotificationActivity;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;

public class TDSGlobalFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = TDSGlobalFirebaseMessagingService.class.getSimpleName();
    /**
     * Starts at 0 and grows by one after each notification, so ids are not reused while the
     * process lives; it starts again at 0 in a new process.
     */
    private static int notificationId;
    boolean isForeground = false;
    /**
     * Used both to create the channel and to build the notification, so the two must match.
     */
    String channelId = "txwy_channel";
    String channelName = "TXWY";

    @Override
    public void onCreate() {
        super.onCreate();
        TDSLogger.i(" 推送服务：MyFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            TDSLogger.i("接收到推送消息--remoteMessage is null !");
            return;
        }
        String openUrl = "";
        if (null != remoteMessage.getData()) {
            TDSLogger.i("remoteMessage.getData():" + remoteMessage.getData().toString());
            openUrl = remoteMessage.getData().get("xdg_notify_url");
            if (!TextUtils.isEmpty(openUrl)) {
                /*
                   uid ： 若存在 uid，则只有 uid 等于当前登录 uid 才进行跳转
                   不存在，则不进行判断
                 */
                String uid = remoteMessage.getData().get("xdg_uid");
                String currentUserId = "";
                try {
                    // If no user is logged in or the lookup throws, currentUserId stays empty.
                    currentUserId = String.valueOf(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
                } catch (Exception e) {
                    TDSLogger.i(e.getMessage());
                }
                // With uid "123" and current user "456", the URL is cleared and the notification
                // still shows but opens the app instead. When the lookup failed, any non-empty uid
                // also clears it.
                if (null != uid && !TextUtils.equals(uid, currentUserId)) {
                    openUrl = "";
                }
            } else {
                openUrl = "";
            }
        }
        TDSLogger.i("openUrl: " + openUrl);
        isForeground = true;
        // The push switch is checked only after the URL is worked out; when it is off, nothing is
        // shown.
        boolean isTDSPushServiceEnable = XDGSDK.isCurrentUserPushServiceEnable();
        TDSLogger.i("是否显示推送：" + isTDSPushServiceEnable);
        if (!isTDSPushServiceEnable) {
            return;
        }

        String title = "";
        String body = "";
        // A data-only message has no notification payload, so title and body stay empty strings.
        if (null != remoteMessage && null != remoteMessage.getNotification()) {
            //接收Message信息
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        showNotification(title, body, openUrl);
    }

    /**
     * 获取图标
     */
    private int getIconResource(PackageManager pm, Intent intent) {
        //尝试获取firebase messaging icon
        int iconId = -1;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                iconId = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }
        if (iconId == -1) {
            TDSLogger.i("获得icon失败");
            //获取失败,使用AppIcon
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            iconId = resolveInfo.getIconResource();
            TDSLogger.i("AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconId;
    }

    /**
     * 推送通知
     */
    public void showNotification(String title, String body, String openUrl) {
        TDSLogger.i("---notify---title: " + title);
        TDSLogger.i("---notify---body: " + body);
        final PackageManager pm = getPackageManager();
        Intent intent = null;
        // No URL means a tap just opens the app's launcher activity.
        if (TextUtils.isEmpty(openUrl)) {
            TDSLogger.i("---notify---openUrl is empty");
            intent = pm.getLaunchIntentForPackage(getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            TDSLogger.i("---notify---openUrl not empty");
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("url", openUrl);
            // Starts NotificationActivity in a fresh task, clearing any task already there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (null == intent) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //api 23 包含一个新的flag--PendingIntent.FLAG_IMMUTABLE
        int piFlag = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id is the request code, so each notification keeps its own intent and URL.
        PendingIntent pi = PendingIntent.getActivity(this, notificationId, intent, piFlag);
        // Channels are required from Android O on. Creating a channel that already exists with
        // this id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);  //开启通知指示灯
            notificationChannel.setLightColor(Color.RED);//指示灯颜色
            notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            //设置通知出现时的震动（如果 android 设备支持的话）
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
            //允许绕过勿扰相关的设置
            notificationChannel.setBypassDnd(true);
            //在 NotificationManager 中创建该通知渠道
            notificationManager.createNotificationChannel(notificationChannel);
        }
        int iconId = getIconResource(pm, intent);
        // The same resource serves as the small icon and, decoded to a bitmap, as the large icon.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconId);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(iconId);
        notificationBuilder.setLargeIcon(bmp);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pi);

        //androidL 以上设置可见性、优先级和类别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE);
        }
        Notification notification = notificationBuilder.build();
        // The first notification uses id and request code 0, the next 1, and so on; the counter
        // grows only after notify.
        notificationManager.notify(notificationId, notification);
        ++notificationId;
        TDSLogger.i("---notify--- end");

    }
}
