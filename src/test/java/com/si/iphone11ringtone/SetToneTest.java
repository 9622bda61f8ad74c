/*
 * Drives Main's tone list, SetRingtoneActivity and SetTone under Robolectric and checks what
 * reaches the system. That covers the tone file copied under the app's folder, the MediaStore row
 * inserted for it, the default ringtone, notification or alarm URI, contact updates and share
 * intents. The shadow content resolver records every insert, so a test sets the next id first and
 * then rebuilds the expected row URI with lastMediaRow. Clicks are followed by idle() so that
 * posted work has run before the asserts.
 */
package com.si.iphone11ringtone;

import static com.si.iphone11ringtone.ToneListTest.idle;
import static com.si.iphone11ringtone.ToneListTest.list;
import static com.si.iphone11ringtone.ToneListTest.openList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.si.iphone11ringtone.activity.Main;
import com.si.iphone11ringtone.activity.SetRingtoneActivity;
import com.si.iphone11ringtone.utils.SetTone;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 8 to 12 and the return path of job 4: setting and sharing a tone. */
@RunWith(RobolectricTestRunner.class)
public class SetToneTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread instead of a pool thread, so tasks complete
        // within the test's own steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ShadowContentResolver resolver() {
        return shadowOf(context.getContentResolver());
    }

    /**
     * The path where SetTone is expected to write a tone: a folder named by the app_name string
     * under external storage, then the file name.
     */
    private File toneFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + name);
    }

    /**
     * The bundled opening sound, to compare byte for byte with the copy SetTone writes.
     */
    private byte[] rawSound() throws Exception {
        try (InputStream in = context.getResources().openRawResource(R.raw.opening)) {
            return in.readAllBytes();
        }
    }

    /** The last MediaStore row written, with the id that the resolver handed out. */
    private Uri lastMediaRow(long id) {
        // Takes the table URI of the latest insert; the caller supplies the id, worked out from
        // the value given to setNextDatabaseIdForInserts.
        List<ShadowContentResolver.InsertStatement> inserts = resolver().getInsertStatements();
        return ContentUris.withAppendedId(inserts.get(inserts.size() - 1).getUri(), id);
    }

    private ContentValues lastMediaValues() {
        List<ShadowContentResolver.InsertStatement> inserts = resolver().getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    /** Opens the first row's actions and returns the action row. */
    private android.view.View openActions(Main main) {
        // Tapping "more" on the first row puts its action row at position 1, so child 1 is
        // returned once idle() has let the list lay it out.
        RecyclerView list = list(main);
        list.getChildAt(0).findViewById(R.id.moreImg).performClick();
        idle();
        return list.getChildAt(1);
    }

    @Test
    public void actionRowSetsRingtoneNotificationAndAlarm() throws Exception {
        Main main = openList();
        android.view.View actions = openActions(main);
        // The four arrays are read in step, one index per button, so their orders must match.
        int[] buttons = {R.id.relativeViewRingtone, R.id.relativeViewNotification, R.id.relativeViewAlaram};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] toasts = {" set as ringtone", " set as notification", " set as alarm"};
        // With the counter at 100, the three clicks get ids 101, 102 and 103, which shows that
        // each click inserts exactly one MediaStore row.
        resolver().setNextDatabaseIdForInserts(100);
        for (int i = 0; i < 3; i++) {
            actions.findViewById(buttons[i]).performClick();
            idle();
            assertArrayEquals(rawSound(), Files.readAllBytes(toneFile("opening.mp3").toPath()));
            // Each type gets its own MediaStore row pointing at the same opening.mp3 path, with
            // that type's flag set true.
            assertEquals(toneFile("opening.mp3").getAbsolutePath(), lastMediaValues().getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(lastMediaValues().getAsBoolean(flags[i]));
            assertEquals(lastMediaRow(101 + i), RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
            // The toast is the row's title followed by the type's suffix, for example "Opening set
            // as notification".
            assertEquals("Opening" + toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void writeSettingsGrantFromARowSetsTheChosenTone() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on WRITE_SETTINGS is how the test leaves the app without the write-settings
        // grant.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        Main main = openList();
        // openList already shows Main's write-settings prompt, and dismissing it leaves the prompt
        // raised by the action click as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        openActions(main).findViewById(R.id.relativeViewNotification).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen is started for a result with request code 3, and no MediaStore row
        // is written while the grant is missing.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.si.iphone11ringtone", settings.intent.getDataString());
        assertEquals(0, resolver().getInsertStatements().size());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the grant is in place, the returning result alone finishes the job: Main remembers
        // that the notification button was pressed and sets the tone without another click.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(lastMediaValues().getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals("Opening set as notification", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts: one contact, whose ringtone updates are kept. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that the test can read what Main sent; they are not reset between tests.
         */
        static ContentValues updated;
        static String[] updatedIds;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {ContentUris.parseId(uri), "Anna"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Keeps the values and the selection arguments and reports one row changed.
            updated = values;
            updatedIds = args;
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactButtonSetsThePickedContactsRingtone() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Main main = openList();
        android.view.View actions = openActions(main);
        actions.findViewById(R.id.relativeViewContact).performClick();
        // The contact button first asks for both contacts permissions with request code 1.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, asked.requestedPermissions);
        // Results of -1, a denial, make Main ask again, which shows up as a new request object.
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {-1, -1});
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

        // The counter starts at 6, so the tone's MediaStore row gets id 7.
        resolver().setNextDatabaseIdForInserts(6);
        // Results of 0 grant both permissions, and Main then opens the contact picker, also with
        // request code 1.
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {0, 0});
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());

        Intent picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 42));
        // Picked contact 42 gets the tone's row URI as its custom ringtone, with "42" as the only
        // selection argument. The toast ends with the name returned by the provider's query.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals(lastMediaRow(7).toString(), Contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertArrayEquals(new String[] {"42"}, Contacts.updatedIds);
        assertEquals("Opening " + main.getString(R.string.success_contact_ring) + " Anna", ShadowToast.getTextOfLatestToast());

        // With both permissions already granted, the button goes straight to the picker without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        actions.findViewById(R.id.relativeViewContact).performClick();
        idle();
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void shareButtonOffersTheTonesUri() {
        Main main = openList();
        resolver().setNextDatabaseIdForInserts(20);
        // Sharing also writes a MediaStore row; with the counter at 20 its id is 21, and that URI
        // is the stream shared inside a chooser.
        openActions(main).findViewById(R.id.relativeViewShare).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp3", share.getType());
        assertEquals(lastMediaRow(21), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rowTitleOpensTheTonesScreenWhichSetsItAsRingtone() {
        Main main = openList();
        // Child 1 is the second tone, Xylophone; tapping its row body rather than "more" opens the
        // set-ringtone screen.
        list(main).getChildAt(1).findViewById(R.id.relativeFull).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetRingtoneActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the intent Main started, so its title shows that the extras
        // carried the tone's shown name.
        SetRingtoneActivity screen = Robolectric.buildActivity(SetRingtoneActivity.class, intent).setup().get();
        assertEquals("Xylophone", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        // No app-ops mode is set in this test, so the button takes the SetTone branch; a counter
        // of 30 gives row 31.
        resolver().setNextDatabaseIdForInserts(30);
        screen.findViewById(R.id.btn_set).performClick();
        idle();
        assertTrue(toneFile("xylophone.mp3").exists());
        assertEquals(lastMediaRow(31), RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Xylophone set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toneFromAWebAddressIsDownloadedOnceAndApplied() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // The server serves the tones folder on a free local port. Only the percent-encoded path
        // of "web tone.mp3" answers 200, so SetTone must encode the space. Every other path gets a
        // 404 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tones/", exchange -> {
            fetches.incrementAndGet();
            boolean known = exchange.getRequestURI().getRawPath().equals("/tones/web%20tone.mp3");
            byte[] body = "web tone bytes".getBytes();
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (known) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            // Main is started without the storage grant, and SetTone is run directly with a base
            // address that ends in a slash.
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/tones/";
            resolver().setNextDatabaseIdForInserts(40);
            new SetTone("web tone.mp3", "Web Tone", baseUrl, RingtoneManager.TYPE_ALARM, main).execute("");
            idle();
            // Starting the counter at 40 gives one fetch, the served bytes on disk and alarm row
            // 41.
            assertEquals(1, fetches.get());
            assertEquals("web tone bytes", new String(Files.readAllBytes(toneFile("web tone.mp3").toPath())));
            assertEquals(lastMediaRow(41), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));

            // The second run finds the file already there: there is no new fetch, yet a second
            // MediaStore row is inserted.
            new SetTone("web tone.mp3", "Web Tone", baseUrl, RingtoneManager.TYPE_ALARM, main).execute("");
            idle();
            assertEquals(1, fetches.get());
            assertEquals(2, resolver().getInsertStatements().size());

            // Nothing listens on a port from freePort, so the download fails and neither a file
            // nor a row appears.
            new SetTone("other.mp3", "Other", "http://127.0.0.1:" + freePort() + "/", RingtoneManager.TYPE_ALARM, main).execute("");
            idle();
            assertFalse(toneFile("other.mp3").exists());
            assertEquals(2, resolver().getInsertStatements().size());

            // A failed download leaves no file behind, so a retry is not taken as done.
            for (int attempt = 0; attempt < 2; attempt++) {
                new SetTone("missing.mp3", "Missing", baseUrl, RingtoneManager.TYPE_ALARM, main).execute("");
                idle();
                assertFalse(toneFile("missing.mp3").exists());
                assertEquals(2, resolver().getInsertStatements().size());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Binds port 0 to get an unused port from the system and closes the socket at once, leaving
     * that port free but not reserved.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
