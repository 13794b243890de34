/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lua.AppActivity). The engine, its
 * GL view and the game's Lua scripts are not rebuilt: this plain Activity shows an empty view so
 * that the game's own activity, which extends it, can run.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
