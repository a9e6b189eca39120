/*
 * Runs the plug-in the way the game would, one call after another, and prints each outcome instead
 * of asserting it. Two reminders are scheduled and one is cancelled, then the alarm that is left
 * is fired so its notification shows. After that, sharing is tried before and after the write
 * permission is granted.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Plays the Unity game's part under Robolectric: calls the plug-in as the game's C# does, lets Android
 * fire the alarm, and prints what came of each call. Run: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample{
    @Test
    public void play(){
        // setup() runs onCreate, making this activity UnityPlayer.currentActivity before any
        // plug-in call.
        Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));

        // C#: new AndroidJavaObject("com.example.localNotification").Call("sendNotification", "...", 10, 1);
        localNotification plugin = new localNotification();
        // Keys 1 and 2, due in 10 s and one hour, so the first print should show 2 alarms, and 1
        // after key 2 is cancelled.
        plugin.sendNotification("Your planet misses you", 10, 1);
        plugin.sendNotification("A star is waiting", 3600, 2);
        System.out.println("alarms set: " + alarms.getScheduledAlarms().size());
        plugin.cancelNotification(2);
        System.out.println("alarms after cancelNotification(2): " + alarms.getScheduledAlarms().size());

        // Only key 1's alarm is left; idling the main looper lets its receiver post the
        // notification before the loop reads it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Expected to list one notification, with id 1.
        for(StatusBarNotification shown : game.getSystemService(NotificationManager.class).getActiveNotifications()){
            System.out.println("notification shown: id " + shown.getId()
                + ", title " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        System.out.println("hasPermission(WRITE_EXTERNAL_STORAGE): " + localNotification.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        plugin.Share("My planet", "/sdcard/Pictures/planet.png");
        // No permission has been granted yet, so this is expected to print null.
        System.out.println("Share without permission started: " + shadowOf(game).getNextStartedActivity());
        // Requesting only records the request; the grant below is what allows sharing.
        plugin.requestPermission();
        System.out.println("permissions asked for: " + Arrays.toString(shadowOf(game).getLastRequestedPermission().requestedPermissions));

        // The player allows it.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        plugin.Share("My planet", "/sdcard/Pictures/planet.png");
        // The started activity is a chooser wrapping the ACTION_SEND intent.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        System.out.println("Share with permission started: " + chooser.getAction() + " around " + chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
