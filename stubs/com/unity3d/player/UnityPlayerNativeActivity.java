// Stand-in for Unity's UnityPlayerNativeActivity: the game's activity, current while it runs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
