/*
 * Handles incoming push broadcasts: one without a "content" extra is ignored, and one whose
 * "action" extra is "refresh" either reloads the main screen or sets reload flags. Any other
 * broadcast is posted as a notification. onReceive chooses the path from Foreground's background
 * check and the name of the top activity. createNotification builds a notification that opens
 * SplashActivity when tapped. Refresh state reaches screens not currently shown through the
 * TOIData singleton flags rather than through an intent.
 */
package com.mimera.scale.cn.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.util.Foreground;
import com.mimera.scale.cn.util.TOILog;

public class PushReceiver extends BroadcastReceiver {


    public PushReceiver() {
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing "content" extra ends handling here, so a broadcast without a message body
        // neither refreshes nor notifies, even when its action is "refresh".
        if(intent.getStringExtra("content") == null){
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;
        // On O and later the builder is tied to "default_channel_id", which is created with high
        // (heads-up) importance only when the manager does not have it yet; earlier versions use
        // the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            if (notificationManager.getNotificationChannel("default_channel_id") == null) {
                final NotificationChannel channel = new NotificationChannel(
                        "default_channel_id",
                        "Default Channel",
                        NotificationManager.IMPORTANCE_HIGH/*IMPORTANCE_HIGH Heads-up notification*/);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, "default_channel_id");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }


        // Checking for null first keeps equals from throwing when the "action" extra is absent;
        // any value other than "refresh" falls through to the plain notification branch.
        if(intent.getStringExtra("action") != null && intent.getStringExtra("action").equals("refresh")){
            TOILog.d("APP_RERESH 상황 ");

            // While the app is in the background the refresh cannot be applied on screen, so the
            // user gets a notification instead.
            if(Foreground.get().isBackground() == true){
                TOILog.d("백그라운드 상황 ");
                createNotification(context,intent.getStringExtra("title"),intent.getStringExtra("content"));
            }else{
                TOILog.d("포그라운드 상황 ");
                String activityName = Foreground.get().topActivityCheck(context);
                TOILog.d("현재 실행중인 액티비티 =  " + activityName );

                // Matches when the top activity name is a substring of MainActivity's fully
                // qualified class name, so both the simple name "MainActivity" and the full name
                // count as the main screen.
                if(MainActivity.class.getName().indexOf(activityName) > -1){
                    TOILog.d("메인 액티비티가 화면에 보이고 있음 ");

                    // CLEAR_TOP with SINGLE_TOP hands the intent to the existing MainActivity
                    // instead of stacking a new one. NEW_TASK is needed because a receiver's
                    // context is not an activity. The extra carries the APP_RERESH flag to it.
                    Intent rootIntent = new Intent(context, MainActivity.class);
                    rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rootIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    rootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //액셔비티로 전달된 푸시 데이터 정보 전달
                    rootIntent.putExtra("APP_RERESH",true);
                    context.startActivity(rootIntent);

                }else{
                    // Another screen is on top, so nothing is started; only the shared TOIData
                    // reload and chart-animation flags are set, for a later screen to read.
                    TOILog.d("다른 화면이 보이고 있음 - 메인으로 갔을때 새로고침만 적용");
                    TOIData.getInstance().setDataReload(true); //new data 호출
                    TOIData.getInstance().setChartAnimation(true); // chartAnimation 실행
                }
            }

        }else{

            TOILog.d("APP_RERESH 상황이 아님 ");

            createNotification(context,intent.getStringExtra("title"),intent.getStringExtra("content"));

        }





    }



    /*
    push notification
    * */
    private void createNotification(Context context, String messageTitle, String messageBody) {
        TOILog.d("messageTitle = " + messageTitle);
        TOILog.d("messageBody = " + messageBody);

        // Tapping the notification launches SplashActivity. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent slot and updates it on every call.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, /* Request code */ intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"default");
        notificationBuilder.setSmallIcon(R.mipmap.android_statusbar);
        notificationBuilder.setContentTitle(messageTitle);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setColor(Color.RED);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later the "default" channel named by the builder above is registered on every
        // call, before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TOILog.d("Build.VERSION_CODES.O");
            String channelId = "default";
            String channelDescription = "기본 채널";
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The notification id is fixed at 0, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
        TOILog.d("");

    }


}
