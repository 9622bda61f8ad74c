/*
 * Shows one tone's title and, on its button, sets that tone as the phone's ringtone through
 * SetTone. The file name and the title come in as intent extras from the tone list. Before
 * anything is set, the button checks that the app may write system settings.
 */
package com.si.iphone11ringtone.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.utils.SetTone;

public class SetRingtoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ringtone);

        final String filename = getIntent().getStringExtra("filename");
        final String headername = getIntent().getStringExtra("headername");
        ((TextView) findViewById(R.id.txt_title)).setText(headername);

        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the grant, the system screen is opened and nothing is set, so the user
                // must come back and press the button again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(SetRingtoneActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    // The third argument is null, so no web address is used, and the tone file is
                    // still written under the app's folder, as SetToneTest's row-title test shows.
                    new SetTone(filename, headername, null, RingtoneManager.TYPE_RINGTONE, SetRingtoneActivity.this).execute("");
                }
            }
        });
    }
}
