/*
 * Checks the plug-in's observable Android side effects under Robolectric: alarms it schedules,
 * notifications its receiver posts, the share chooser it starts and the permissions it checks or
 * requests. Each test gets a fresh game activity, and the alarm and notification shadows are taken
 * from that activity. Alarm-driven tests must fire the alarm and then drain the main looper before
 * they read any posted notification.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest{
    /**
     * Built once per test instance; JUnit makes a new instance per test, so no plug-in state
     * carries between tests.
     */
    private final localNotification plugin = new localNotification();
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager manager;

    @Before
    public void startGame(){
        // setup() runs onCreate, which stores this activity in UnityPlayer.currentActivity, so
        // each test starts with its own activity current.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        manager = activity.getSystemService(NotificationManager.class);
    }

    private void fireNext(){
        // Fires the earliest pending alarm; idling the main looper lets the broadcast reach the
        // receiver before any assertion reads the notification manager.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(Intent intent){
        // Calls the receiver directly so a test can choose the intent extras without going through
        // an alarm.
        new NotificationReceiver().onReceive(activity, intent);
    }

    @Test
    public void sendNotificationSetsAlarmThatPostsTheMessage(){
        // Captured before the call, so the 2000 ms tolerance on the trigger time absorbs the time
        // the call takes.
        long now = System.currentTimeMillis();
        plugin.sendNotification("Come back", 3600, 7);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 3600 becomes 3 600 000 ms after now.
        assertEquals(now + 3600_000, alarm.getTriggerAtMs(), 2000);

        fireNext();
        // The third argument, 7, becomes the notification id.
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Come back", shadowOf(n).getContentText());
        assertEquals("ひとりぼっち惑星", shadowOf(n).getContentTitle());
        assertEquals("つうち　が　とどいた", n.tickerText);
        assertEquals(activity.getApplicationInfo().icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void sameKeyReplacesItsAlarmAndCancelRemovesOnlyThatKey(){
        plugin.sendNotification("first", 60, 1);
        // Key 1 is scheduled again, so three calls leave two alarms; the earliest, key 1 at 30 s,
        // fires and shows "second", not "first".
        plugin.sendNotification("second", 30, 1);
        plugin.sendNotification("other", 90, 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        fireNext();
        assertEquals("second", shadowOf(shadowOf(manager).getNotification(1)).getContentText());

        plugin.cancelNotification(2);
        // An empty list means key 1's alarm is no longer listed once fired, and cancelling key 2
        // removed the only other one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverKeepsOnlyTheLatestAndDefaultsToIdZero(){
        receive(new Intent().putExtra("MESSAGE", "a").putExtra("PRIMARY_KEY", 5));
        // Without PRIMARY_KEY the id is 0; a count of one shows the id-5 notification was gone
        // when this one was posted.
        receive(new Intent().putExtra("MESSAGE", "b"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("b", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
    }

    @Test
    public void receiverPostsNothingWhenAppInfoCannotBeRead(){
        // The changed package name makes the application info lookup fail, and the test expects
        // nothing to be posted.
        new NotificationReceiver().onReceive(new ContextWrapper(activity){
            @Override
            public String getPackageName(){ return "no.such.app"; }
        }, new Intent().putExtra("MESSAGE", "a"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void shareStartsChooserOnlyWithWritePermission(){
        // Nothing has been granted yet, so this first call must start no activity.
        plugin.Share("Look", "/sdcard/shot.png");
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        plugin.Share("Look", "/sdcard/shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is a file Uri built from the given path.
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void hasPermissionTellsGrantedFromNot(){
        // Only READ is granted, so the WRITE check must come back false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(localNotification.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(localNotification.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void requestPermissionAsksForBothStoragePermissions(){
        plugin.requestPermission();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions are requested in one call, WRITE first, with request code 0.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void requestPermissionAsksNothingBeforeAndroid6(){
        // Lowers SDK_INT to API 22, below the runtime permission model of Android 6, where nothing
        // is expected to be requested.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        plugin.requestPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
