/*
 * Posts a status-bar notification when a scheduled broadcast arrives. onReceive reads the message
 * text and key from the intent extras and builds a tap action that launches the Unity player
 * activity. It takes the app's icon from the package info for both icons, clears any notifications
 * already showing, and posts the new one with the key as its id.
 */
package com.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent){

        String message = intent.getStringExtra("MESSAGE");
        // A missing key falls back to 0, so all such broadcasts share notification id 0.
        int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
        
        //起動するクラスを指定
        Intent ni = new Intent(Intent.ACTION_MAIN);
	ni.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is named by explicit package and class strings, so a tap opens exactly that
        // component.
        ni.setClassName("com.example.hitori", "com.unity3d.player.UnityPlayerNativeActivity");
        ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        //PendingIntent
        PendingIntent pi = PendingIntent.getActivity(context,
						     0,
						     ni,
						     PendingIntent.FLAG_CANCEL_CURRENT);

        //大きいアイコン、小さいアイコン
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // If the app's own package info can't be read, the trace is printed and no notification is
        // posted.
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The manifest icon resource id serves as the small icon and, decoded into a bitmap on the
        // next line, as the large icon.
        int appIconResId = applicationInfo.icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIconResId);

        //通知バーに通知を送る
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        //通知をユーザーがクリックした際に実行させたいActivityを設定する
        builder.setContentIntent(pi);

        //ステータスバーに表示される文字列
        builder.setTicker("つうち　が　とどいた");

        //小さいアイコン
        builder.setSmallIcon(appIconResId);

        //タイトル
        builder.setContentTitle("ひとりぼっち惑星");

        //本文を指定
        builder.setContentText(message);

        //LargeIconを指定
        builder.setLargeIcon(largeIcon);

        //通知の時刻
        builder.setWhen(System.currentTimeMillis());

        //その他、ライト、バイブ…など
        builder.setDefaults(Notification.DEFAULT_ALL);

        //タッチで通知が消えるように
        builder.setAutoCancel(true);

        //NotificationManagerを取得
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //表示中の通知をすべて消す
        manager.cancelAll();

        //通知を送る
        manager.notify(primary_key, builder.build());
    } 
}
