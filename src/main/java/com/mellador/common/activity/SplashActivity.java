/*
 * Works as a pass-through entry screen. On creation it starts the activity class named by
 * CommonUtils.getGameEntry inside this package, turns off the transition animations, and finishes
 * itself so only that activity remains.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.unity.zd.p;
import com.mellador.common.utils.CommonUtils;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        p.r(this);
        super.onCreate(savedInstanceState);
        // When the activity is launched into a task that already has a root, it closes at once and
        // leaves the existing task as it was.
        if (!isTaskRoot()) {
            finish();
        } else {
            String gameEntry= CommonUtils.getGameEntry(this);
            if (TextUtils.isEmpty(gameEntry)){
                // An empty entry stops startup here with an unchecked exception instead of
                // starting nothing.
                throw new RuntimeException("GAME_ENTRY为空，请检查GAME_ENTRY配置");
            }
            try {
                Intent intent=new Intent();
                // The entry is used as a class name within this app's package, so that activity
                // must be declared there.
                ComponentName cn=new ComponentName(this,gameEntry);
                intent.setComponent(cn);
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // This is called after starting the target and again after finishing, so
                    // neither the opening nor the closing animation plays.
                    overridePendingTransition(0, 0);
                }
                finish();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    overridePendingTransition(0, 0);
                }
            } catch (ActivityNotFoundException e) {
                // On this failure the splash is not finished, so it stays on screen behind the
                // toast.
                Toast.makeText(this,"未找到Activity，请确认包名类名是否正确",Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
