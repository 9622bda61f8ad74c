/*
 * Hosts four ringtone category tabs in a ViewPager behind a runtime permission flow, and reloads
 * the song database whenever a stored version marker is below 9. onCreate starts the reload,
 * replaces the shared static MediaPlayer, then either builds the tabs at once or asks for
 * permission first. A granted result stores a "permission" flag and posts a Handler message whose
 * callback calls init. Contacts permission results and contact pick results finish assigning the
 * ringtone held in Const fields.
 */
package com.si.iphone11ringtone.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.adapter.TabsPagerAdapter;
import com.si.iphone11ringtone.database.SongHelper;
import com.si.iphone11ringtone.utils.CDialog;
import com.si.iphone11ringtone.utils.Const;
import com.si.iphone11ringtone.utils.SetTone;
import com.si.iphone11ringtone.utils.loadintertialads;

import java.util.ArrayList;
import java.util.List;

public class Main extends AppCompatActivity {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Message
     * 0, sent from the permission result, defers init to a later turn of that loop.
     */
    Handler handler = new Handler(new MessageHandler());
    ImageView back;
    private ViewPager viewPager;
    /**
     * Being public and static, it can be reached without an instance; every call to init replaces
     * it.
     */
    public static TabsPagerAdapter mAdapter;
    SharedPreferences prefs;
    SlidingTabLayout tabLayout;
    /**
     * One player is shared through a static field; onCreate releases any previous instance before
     * creating a new one, so a recreated activity does not keep the old player alive.
     */
    public static MediaPlayer mediaPlayer;



    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        back=findViewById(R.id.back);

        LinearLayout lnadmobBanner = findViewById(R.id.lnadmobBanner);

        lnadmobBanner.addView(loadintertialads.getInstance().banner(Main.this));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs before the permission check, so the database reload does not wait for any
        // permission answer.
        insertSongData();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.stop();
        // Below API 23 permissions are granted at install, so the tabs are built at once;
        // otherwise the stored "permission" flag decides whether to build now or to ask first.
        if (Build.VERSION.SDK_INT < 23){
            init();
        }else {
            if (prefs.getBoolean("permission", false)){
                init();
            }else {
                getPermissionToRead();
            }
        }
    }

    public void init() {
        // When the app cannot modify system settings, a dialog offers the system screen, but tab
        // setup below still runs without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            openAndroidPermissionsMenu();
        }

        tabLayout =  findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        // The four titles come from resources in this order, and their count fixes how many tabs
        // the adapter is given.
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), new CharSequence[] {getResources().getString(R.string.cat_1), getResources().getString(R.string.cat_2), getResources().getString(R.string.cat_3), getResources().getString(R.string.cat_4)});
        viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    Fragment fragment;
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int selectedPosition) {
            // Stops any sound started on the previous tab whenever another page becomes selected.
            mediaPlayer.stop();
            fragment = mAdapter.getFragment(selectedPosition);
            if (fragment != null) {
                // Calling onResume by hand lets the newly shown fragment refresh, because
                // switching pages alone gives an already created fragment no lifecycle call.
                fragment.onResume();
            }
        }
    }

    /**********************  Track related stuff: ************************/

    class insertTone extends AsyncTask<String, String, String> {

        /**
         * Created in the constructor on the calling thread, then used only from doInBackground.
         */
        SongHelper songHelper;
        Context context;

        public insertTone(Context context) {
            this.context = context;
            songHelper = new SongHelper(context);
        }

        @Override
        public void onPreExecute() {
            // The loading dialog stays up until onPostExecute hides it.
            CDialog.showLoading(context);
        }

        public String doInBackground(String... urls) {
            // Both database calls run on the worker thread, so the screen is not blocked while
            // rows are removed and inserted.
            songHelper.deleteAllSongs();
            songHelper.insertSongs();

            return null;
        }

        public void onPostExecute(String message) {
            CDialog.hideLoading();
            SharedPreferences.Editor editor = prefs.edit();
            // Storing 9 makes the check in insertSongData false from then on, so the reload runs
            // once until the constant in that check is raised.
            editor.putInt("lastVersion", 9);
            editor.apply();
        }
    }

    private void insertSongData(){
        // Example: a fresh install reads the default 0, and 9 > 0 starts the reload; once
        // onPostExecute stores 9, the test 9 > 9 fails and the reload is skipped.
        if(9>prefs.getInt("lastVersion",0)){
            insertTone inserTone = new insertTone(this);
            inserTone.execute("");
        }
    }

    /*****************  Permission related stuff: ******************/

    public void getPermissionToRead() {
        int hasWriteSettingPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
        List<String> permissions = new ArrayList<>();
        if (hasWriteSettingPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            // Request code 5 routes the answer to the second branch of onRequestPermissionsResult.
            requestPermissions(params, 5);
        }

        // If the flag is already stored, the tabs are built now; otherwise init waits for the
        // permission result.
        if (prefs.getBoolean("permission", false)){
            init();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from requestContactPermission and code 5 from getPermissionToRead; any
        // other code goes to the superclass.
        if (requestCode != 1) {
            if (requestCode != 5) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }

            // Each granted entry stores the flag and posts message 0, and a denial that still
            // allows a rationale asks again.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("permission", true);
                    edit.apply();

                    handler.sendEmptyMessage(0);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale(permissions[i])) {
                    // After "don't ask again" the request is refused at once, so it is not repeated.
                    getPermissionToRead();
                }
            }
        } else if (grantResults.length > 0) {
            // Indexes 0 and 1 follow the order READ_CONTACTS, WRITE_CONTACTS used in
            // requestContactPermission.
            boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (readGranted && writeGranted) {
                // With both contacts permissions granted, SetTone applies the pending tone taken
                // from Const; otherwise the contacts request is made again.
                SetTone setTone = new SetTone(Const.selFile, Const.selTone, Const.onlineUrl, 100, Main.this);
                setTone.execute("");
            } else {
                requestContactPermission();
            }
        }
    }

    class MessageHandler implements Handler.Callback {
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (prefs.getBoolean("permission", false)){
                    init();
                }
            }

            // Returning false lets the Handler also run its own handleMessage, which is empty for
            // a plain Handler.
            return false;
        }
    }

    private void openAndroidPermissionsMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sys_permission));
        builder.setMessage(getString(R.string.permission_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new SettingsClickListener());

        builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    class SettingsClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the write settings page for this app rather than a general
            // list.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Cancel only closes the dialog, so canWrite stays false.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    /*************************  Main stuff :  ************************/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is a contact pick, and its data URI names the chosen contact.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                try {
                    Uri result = data.getData();
                    String id = null;
                    // Only the id and display name are read, both from the first row.
                    Cursor c = getContentResolver().query(result, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    String name;
                    try {
                        c.moveToFirst();
                        id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    } finally {
                        // Closing the cursor in finally releases it even when a column lookup
                        // throws.
                        c.close();
                    }

                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
                    // The ringtone location held in Const.selUrl is written to the CUSTOM_RINGTONE
                    // column of the one contact whose _id matches.
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id = ?", new String[]{id});

                    // Displays a "Success" message after assigning the ringtone.
                    Toast.makeText(this, Const.selTone + " " + getString(R.string.success_contact_ring) + " " + name, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any failure, such as null data or an empty cursor, is shown as a toast
                    // instead of ending the activity.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 3) {
            // Code 3 marks a return from the system settings screen; the tone is set only if write
            // access is now granted, and this path passes Const.selType where the contacts path
            // passes 100.
            if (Settings.System.canWrite(this)) {
                SetTone setTone = new SetTone(Const.selFile, Const.selTone, Const.onlineUrl, Const.selType, Main.this);
                setTone.execute("");
            }
        }
    }

    /**
     * True only when both READ_CONTACTS and WRITE_CONTACTS are granted.
     */
    public boolean checkContactPermission(){
        boolean contactRead=false;
        boolean contactWrite=false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            contactRead=true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            contactWrite=true;
        }
        if (contactRead && contactWrite){
            return true;
        }else {
            return false;
        }
    }
    public void requestContactPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS}, 1);
    }

    /**
     * Returns true below API 23, for a null context or a null list, and for an empty list;
     * otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
