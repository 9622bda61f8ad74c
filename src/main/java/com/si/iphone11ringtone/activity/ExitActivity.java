/*
 * Shows an exit confirmation screen with a native ad placed in a frame. The no button returns to
 * StartActivity and closes this screen. The yes button finishes every activity in the task's
 * affinity.
 */
package com.si.iphone11ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.utils.loadintertialads;

public class ExitActivity extends AppCompatActivity {

    FrameLayout framelayout;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        framelayout=findViewById(R.id.framelayout);
        // The ad is drawn into framelayout through the shared loadintertialads instance, so
        // framelayout must be found before this call; the 200 is passed as it stands.
        loadintertialads.getInstance().showNative(ExitActivity.this,framelayout,200);

        ImageView txt_yes=findViewById(R.id.txt_yes);
        ImageView txt_no=findViewById(R.id.txt_no);

        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(ExitActivity.this,StartActivity.class);
                startActivity(i);
                finish();
            }
        });

        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and all activities below it with the same
                // affinity, so the whole back stack ends rather than only this screen.
                finishAffinity();
            }
        });



    }
}
