/*
 * Tests the feedback view m in a plain activity that has RECORD_AUDIO granted. Touch events go to
 * m.i and messages go to the handler m.E, and each step is checked through the visibility and text
 * of m's fields and through the "pgyer" shared preferences. Expected strings come from b.a with
 * the same numbers, so no literal text is compared. Idling the main looper after each event runs
 * the work it posts, and advancing the looper clock runs the delayed messages.
 */
package com.pgyersdk.feedback.a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.c.b;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Pgyer feedback view {@code m} as the SDK builds it, its record button driven by VoiceTouchListener and
 * its panel by FeedbackHandler. Both time with {@code new Date()}, which Robolectric's clock does not move, so the
 * recording's start {@code m.r} is set back instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackTest {
    private m view;

    @Before
    public void showFeedbackView() {
        // The permission is granted before the view is built, so any check it makes while
        // recording sees the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new m(activity);
        // Setting the view as the activity's content attaches it to a window, so touch dispatch
        // and visibility behave as they would on screen.
        activity.setContentView(view);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the event is sent straight to m.i rather than
        // routed through the activity.
        view.i.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private void startedAgo(long ms) {
        // Moves m.r back against the wall clock; for example, startedAgo(5_000) puts it 5000 ms
        // before now, so a release read right after sees about 5 s elapsed.
        view.r = new Date().getTime() - ms;
    }

    private static SharedPreferences pgyerStore() {
        return PgyerProvider.a_3.getSharedPreferences("pgyer", Context.MODE_PRIVATE);
    }

    @Test
    public void aPressUnderOneSecondIsDroppedALongerOneIsKept() {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, view.w.getVisibility());
        assertEquals(b.a(1073), view.i.getText().toString());
        // Released with almost no time elapsed: the test expects the b.a(1075) toast, no file in
        // m.q and no voicefile saved.
        touch(MotionEvent.ACTION_UP);
        assertEquals(b.a(1075), ShadowToast.getTextOfLatestToast());
        assertNull(view.q);
        assertEquals(View.VISIBLE, view.i.getVisibility());
        assertEquals(View.GONE, view.k_2.getVisibility());
        assertEquals(View.GONE, view.w.getVisibility());
        assertNull(pgyerStore().getString("voicefile", null));

        touch(MotionEvent.ACTION_DOWN);
        // With 5 s elapsed, the release keeps the file, stores its absolute path, and shows and
        // saves the length as 5 followed by a double quote.
        startedAgo(5_000);
        touch(MotionEvent.ACTION_UP);
        assertNotNull(view.q);
        assertEquals(View.GONE, view.i.getVisibility());
        assertEquals(View.VISIBLE, view.k_2.getVisibility());
        assertEquals(b.a(1072), view.i.getText().toString());
        assertEquals(view.q.getAbsolutePath(), pgyerStore().getString("voicefile", null));
        assertEquals("5\"", pgyerStore().getString("voiceTime", null));
        assertEquals("5\"", view.j.getText().toString());
    }

    @Test
    public void handlerShowsTheLevelThenCountsDownToZeroAndEndsTheRecording() {
        touch(MotionEvent.ACTION_DOWN);
        // Message 20005 with 4 shows the level and sets the drawable level to 4 × 10000 /
        // m.LEVELS, scaled into Drawable's 0–10000 range.
        view.E.obtainMessage(20005, 4).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.w.level.getVisibility());
        assertEquals(View.GONE, view.w.countdown.getVisibility());
        assertEquals(4 * 10000 / m.LEVELS, view.w.level.getDrawable().getLevel());

        // With 51.5 s elapsed, the same message hides the level and shows the countdown, which
        // reads 8.
        startedAgo(51_500);
        view.E.obtainMessage(20005, 4).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.w.level.getVisibility());
        assertEquals("8", view.w.countdown.getText().toString());

        startedAgo(60_000);
        // With 60 s elapsed, advancing the looper one second runs the delayed messages: the
        // countdown reads 0, no 20006 message is still pending, and the recording ends showing 60
        // followed by a double quote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", view.w.countdown.getText().toString());
        assertFalse(view.E.hasMessages(20006));
        assertEquals(View.GONE, view.w.getVisibility());
        assertEquals(View.GONE, view.i.getVisibility());
        assertEquals(View.VISIBLE, view.k_2.getVisibility());
        assertEquals("60\"", view.j.getText().toString());

        // Message 20003 with 7 sets the level of m.j's left compound drawable (index 0) to 6666,
        // the integer result of 20000 / 3.
        view.E.obtainMessage(20003, 7).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(2 * 10000 / 3, view.j.getCompoundDrawables()[0].getLevel());
    }
}
