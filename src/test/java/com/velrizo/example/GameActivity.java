/*
 * An example game's main screen: it hands its lifecycle to GHome, as a game does.
 */
package com.velrizo.example;

import android.app.Activity;
import android.os.Bundle;

import com.velrizo.sdk.GHome;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GHome.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GHome.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        GHome.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        GHome.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
