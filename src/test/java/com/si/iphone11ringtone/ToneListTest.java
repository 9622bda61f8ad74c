/*
 * Checks Main from its first start. That covers catalogue seeding behind a loading dialog, the
 * storage permission that gates the tabs, the write-settings prompt and the four category tabs. It
 * also covers playback with its play and pause icons, the "more" action row and the row separator.
 * openList, list and idle are shared with SetToneTest, and every click that posts work is followed
 * by idle() so the list has updated before it is read.
 */
package com.si.iphone11ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.si.iphone11ringtone.activity.Main;
import com.si.iphone11ringtone.database.SongHelper;
import com.si.iphone11ringtone.fragments.GenralFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Jobs 2 to 7, 13 and 16: the tone list from Main's start. */
@RunWith(RobolectricTestRunner.class)
public class ToneListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports 60 seconds of length with no prepare delay, so the shadow
        // player can prepare and play any tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * 50 ms of main-looper time, enough here for posted work and list layout to run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts Main as the user does and grants storage, which shows the tabs. */
    static Main openList() {
        // Request code 5 with result 0 is the storage grant that Main waits on before it builds
        // the tabs.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onRequestPermissionsResult(5, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        idle();
        return main;
    }

    static RecyclerView list(Main main) {
        return main.findViewById(R.id.recyclerView);
    }

    @Test
    public void firstStartSeedsTheCatalogueOnce() {
        // The first start seeds 120 rows while a loading dialog is up; the dialog can't be
        // cancelled, and it is already gone after setup because the work ran inline.
        Robolectric.buildActivity(Main.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());
        assertEquals(120, new SongHelper(context).getAllSongs().size());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeding stores 9 under lastVersion. The second start then shows no new dialog, so one
        // shown dialog in all means seeding was skipped.
        assertEquals(9, prefs.getInt("lastVersion", 0));

        Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void storagePermissionIsAskedUntilGranted() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        // Main asks for storage with request code 5 as soon as it starts.
        assertEquals(5, first.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions[0]);

        // With the rationale flag on, a denial is answered by a new request, and no tabs are
        // built.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(5, first.requestedPermissions, new int[] {-1});
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(5, again.requestCode);
        assertEquals(0, ((SlidingTabLayout) main.findViewById(R.id.tabLayout)).getTabCount());

        // "Don't ask again": the refusal is not answered with another request.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        main.onRequestPermissionsResult(5, again.requestedPermissions, new int[] {-1});
        assertSame(again, shadowOf(main).getLastRequestedPermission());

        // A grant stores true under "permission" and builds four tabs.
        main.onRequestPermissionsResult(5, again.requestedPermissions, new int[] {0});
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permission", false));
        assertEquals(4, ((SlidingTabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void writeSettingsPromptOpensTheAppsSettingsScreen() {
        // MODE_ERRORED leaves the app without the write-settings grant, so Main's prompt is the
        // latest dialog after openList.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        Main main = openList();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.permission_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clears the intents started so far, so the next one read is the settings screen's.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.si.iphone11ringtone", intent.getDataString());
    }

    @Test
    public void tabsListEachCategoryAndStopPlaybackOnPageChange() {
        Main main = openList();
        SlidingTabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.pager);
        // Rows and first title for each page; 19, 25, 59 and 17 add up to the 120 seeded rows.
        int[] counts = {19, 25, 59, 17};
        String[] firstTitles = {"Opening", "DJ Despacito", "Drump", "Apex"};
        for (int page = 0; page < 4; page++) {
            // Tab titles are read as cat_1 plus the page index, which assumes that cat_1 to cat_4
            // have consecutive resource ids.
            assertEquals(main.getString(R.string.cat_1 + page), tabs.getTitleView(page).getText().toString());
            pager.setCurrentItem(page);
            idle();
            // Main.mAdapter is static, and getFragment gives the fragment for a page so that its
            // adapter can be read directly.
            GenralFragment fragment = (GenralFragment) Main.mAdapter.getFragment(page);
            assertEquals(counts[page], fragment.recycleAdapterRegular.getItemCount());
            assertEquals(firstTitles[page], fragment.recycleAdapterRegular.data.get(0).dText);
            // Playback starts only on page 0, and the final assert shows that moving to later
            // pages stopped it.
            if (page == 0) {
                list(main).getChildAt(0).findViewById(R.id.btn_play).performClick();
                assertTrue(Main.mediaPlayer.isPlaying());
            }
        }
        assertFalse(Main.mediaPlayer.isPlaying());
    }

    @Test
    public void playButtonPlaysTheRowsSoundAndStopsIt() {
        Main main = openList();
        View row = list(main).getChildAt(0);
        // The first row plays R.raw.opening and shows the pause icon and the equalizer. A second
        // click stops it, restores the play icon and hides the equalizer.
        row.findViewById(R.id.btn_play).performClick();
        idle();
        // The row is looked up again after each click, so the asserts read the view now bound at
        // position 0.
        row = list(main).getChildAt(0);
        assertTrue(Main.mediaPlayer.isPlaying());
        assertEquals(R.raw.opening, shadowOf(Main.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_pause, drawableOf(row.findViewById(R.id.btn_play)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.equalizer_view).getVisibility());

        row.findViewById(R.id.btn_play).performClick();
        idle();
        row = list(main).getChildAt(0);
        assertFalse(Main.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, drawableOf(row.findViewById(R.id.btn_play)));
        assertEquals(View.GONE, row.findViewById(R.id.equalizer_view).getVisibility());
    }

    private static int drawableOf(View image) {
        // Robolectric's shadow drawable keeps the resource id it was loaded from, which identifies
        // the icon.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moreOpensOneActionRowAtATime() {
        Main main = openList();
        RecyclerView list = list(main);
        // "More" on the first row inserts an action row, view type 1, at position 1, so 19 rows
        // become 20.
        list.getChildAt(0).findViewById(R.id.moreImg).performClick();
        idle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(1));

        // Child 2 is now Xylophone. Its "more" removes the open action row and opens one below
        // Xylophone. The count stays 20, position 1 turns back to type 0, and position 2 is the
        // action row showing Xylophone's title.
        list.getChildAt(2).findViewById(R.id.moreImg).performClick();
        idle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertEquals(1, list.getAdapter().getItemViewType(2));
        assertEquals("Xylophone", ((TextView) list.getChildAt(2).findViewById(R.id.txt)).getText().toString());

        // Child 1 is Xylophone again, and a second "more" on the same tone closes its row, back to
        // 19.
        list.getChildAt(1).findViewById(R.id.moreImg).performClick();
        idle();
        assertEquals(19, list.getAdapter().getItemCount());
    }

    @Test
    public void backArrowLeavesTheList() {
        Main main = openList();
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rowsGetASeparatorBelowThem() {
        RecyclerView list = list(openList());
        View row = list.getChildAt(0);
        // The row decoration adds 2 pixels under each row.
        assertEquals(2, list.getLayoutManager().getBottomDecorationHeight(row));
    }
}
