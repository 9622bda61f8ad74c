/*
 * Launcher screen: its button opens Main, and back leads to ExitActivity instead of leaving the
 * app directly.
 */
package com.si.iphone11ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.si.iphone11ringtone.R;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, Main.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing here takes this screen off the back stack; StartTest shows that the exit
        // screen's "no" starts a fresh StartActivity.
        startActivity(new Intent(StartActivity.this, ExitActivity.class));
        finish();
    }
}
