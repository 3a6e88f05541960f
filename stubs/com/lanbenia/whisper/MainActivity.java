/*
 * DLL_VERSION is read once in onCreate for the status text and the log, so it must be set before
 * the activity is created. Each button() call appends one Button under the status line, in call
 * order.
 */
package com.lanbenia.whisper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;

/**
 * Stand-in for the Unity game's activity (Unity can't run here). It shows that the game started
 * with which script version, and makes the game's calls into the SDK: start-up when it is
 * created, the others from one button each.
 */
public class MainActivity extends Activity {
    public static int DLL_VERSION = 0;

    protected LinearLayout buttons;
    protected TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Game started, script version " + DLL_VERSION);
        buttons.addView(status);
        setContentView(buttons);
        Log.i("Game", "game started, script version " + DLL_VERSION);

        Xinyd.startUp(this);
        button("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xinyd.login(new Xinyd.XydLoginListener() {
                    @Override
                    public void onLoginSuccess(XinydUser user) {
                        status.setText("Logged in: " + user.getEmail());
                        Log.i("Game", "logged in: " + user.getUserId() + " " + user.getEmail());
                    }
                }, true);
            }
        });
        button("Buy in store", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xinyd.purchase("1", "s1", "4.99", "88", "{\"role\":\"r1\"}", "");
            }
        });
        button("Naver store", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Goods> goods = new ArrayList<>();
                goods.add(new Goods("g1", "Gem pack", "1200", "naver_gem_1200"));
                Xinyd.showNaverPurchase(goods, "Pick a pack");
            }
        });
        button("Buy gift bag", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xinyd.showPayView("s1", "88", "Gold pack", "4.99", "", "", new Xinyd.OnClosePayViewListener() {
                    @Override
                    public void onClosed() {
                        status.setText("Pay window closed");
                        Log.i("Game", "pay window closed");
                    }
                });
            }
        });
    }

    protected Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
        return button;
    }
}
