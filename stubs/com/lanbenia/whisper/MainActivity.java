package com.lanbenia.whisper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Unity game's activity (Unity can't run here). It shows that the game started
 * with which script version, and makes the game's calls into the SDK.
 */
public class MainActivity extends Activity {
    public static int DLL_VERSION = 0;

    protected LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        TextView started = new TextView(this);
        started.setText("Game started, script version " + DLL_VERSION);
        buttons.addView(started);
        setContentView(buttons);
        Log.i("Game", "game started, script version " + DLL_VERSION);
    }
}
