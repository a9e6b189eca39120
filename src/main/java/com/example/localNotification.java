/*
 * Uses UnityPlayer.currentActivity as its context to schedule and cancel delayed notifications
 * through AlarmManager, to check and request storage permissions, and to open a share chooser for
 * text and an image file. sendNotification packs the message and key into a broadcast for
 * NotificationReceiver and also uses the key as the PendingIntent request code. cancelNotification
 * rebuilds a matching PendingIntent from the same key to drop that alarm. Share does nothing
 * unless hasPermission reports write access, and requestPermission is the separate call that asks
 * for it.
 */
package com.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class localNotification{
    //texture externalstorage + filename
    public void Share(String text, String texturePath){
        //パーミッション確認
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Uri.fromFile turns the plain path into a file URI for the attached image.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(texturePath)));
            //選択ダイアログを必ず表示させるようにする
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "").putExtra(Intent.EXTRA_INITIAL_INTENTS, intent));
        }
    }
    //パーミッションの状態確認
    public static boolean hasPermission(String permissionName){
        // A current Unity activity must exist, since its application context answers the
        // permission check.
        Activity activityInstance = UnityPlayer.currentActivity;

        //Android6.0以降は実行時パーミッションを確認する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context app = activityInstance.getApplicationContext();
            //権限のステータスを取得
            int status = app.checkCallingOrSelfPermission(permissionName);
            // On 6.0 and later the result holds only while the user keeps the permission granted,
            // so it is checked on each call.
            return(status == PackageManager.PERMISSION_GRANTED);
        }

        //Android6.0未満はインストール時に許可済み
        return true;
    }

    //パーミッションの要求
    public void requestPermission(){
        Activity activityInstance = UnityPlayer.currentActivity;
        // Asks for both storage permissions in one request with code 0. Android older than 6.0 has no
        // runtime request; they are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityInstance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    //通知の送信
    public void sendNotification(String message, int delaySeconds, int primary_key){
        Log.i("Unity", "SendNotificationStart");
        Activity activityInstance = UnityPlayer.currentActivity;
        Context context = activityInstance.getApplicationContext();
        // The explicit component makes the alarm deliver straight to NotificationReceiver, which
        // reads MESSAGE and PRIMARY_KEY back out.
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PRIMARY_KEY", primary_key);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The delay counts from now. For example, 3600 fires one hour later.
        calendar.add(Calendar.SECOND, delaySeconds);

        // The key as request code keeps alarms with different keys apart. Calling again with the
        // same key updates the extras, and set() with an equal PendingIntent replaces the earlier
        // alarm, so each key has at most one pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the time comes.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    //通知のキャンセル
    public void cancelNotification(int primary_key){
        Activity activityInstance = UnityPlayer.currentActivity;
        Context context = activityInstance.getApplicationContext();
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("PRIMARY_KEY", primary_key);
        // PendingIntent matching ignores extras but uses the component and request code, so this
        // finds the alarm set for the same key even without MESSAGE.
        PendingIntent sender = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
