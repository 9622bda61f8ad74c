/*
 * Follows the screens around the launcher. Its button reaches Main's tone list once storage is
 * granted. Back on the launcher goes to ExitActivity, whose two answers either close the app or
 * return to the launcher.
 */
package com.si.iphone11ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;

import com.si.iphone11ringtone.activity.ExitActivity;
import com.si.iphone11ringtone.activity.Main;
import com.si.iphone11ringtone.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Jobs 1 and 14: the launcher opens the tone list, and back on it leads to the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startButtonOpensTheToneList() {
        // Inline AsyncTask work lets Main's background tasks finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Main is built from the launcher's own intent; request code 5 with result 0 is the
        // storage grant that fills the list.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        main.onRequestPermissionsResult(5, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        // 50 ms of main-looper time lets the list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(list.getChildCount() > 0);
    }

    /**
     * Back on the launcher must both finish it and start ExitActivity; the exit screen is built
     * from that intent for the next step.
     */
    private ExitActivity backOnTheStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ExitActivity.class, next).setup().get();
    }

    @Test
    public void yesOnTheExitScreenClosesTheApp() {
        ExitActivity exit = backOnTheStartScreen();
        exit.findViewById(R.id.txt_yes).performClick();
        // "Yes" finishes the exit screen and starts nothing, and the launcher has already finished
        // itself.
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void noOnTheExitScreenReturnsToTheStartScreen() {
        ExitActivity exit = backOnTheStartScreen();
        exit.findViewById(R.id.txt_no).performClick();
        // "No" also finishes the exit screen but starts the launcher again, since the launcher
        // finished itself on back.
        assertTrue(exit.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }
}
