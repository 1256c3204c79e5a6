/*
 * Tests the pickers the page script opens with areaSelect, areaSecondarySelect, dateSelect,
 * timeSelect and fancySelect. The app shows each as a PopupWindow holding WheelView columns and a
 * confirm button. Tests take the newest popup from the shadow application, set or drag its wheels,
 * tap confirm through sure(), and parse the page's last callback answer. The last test drives a
 * WheelView with synthetic touches and checks which row it comes to rest on.
 */
package com.jalnofen.www;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.jalnofen.www.mypopupWindow.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The area, date, time and list pickers called from the page's script, and the wheel they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class PickersTest {
    /**
     * Five rows with S marked selected, so fancySelect must open at index 1.
     */
    private static final String SIZES = "{\"value\":[{\"name\":\"XS\",\"codeId\":\"xs\"},{\"name\":\"S\",\"codeId\":\"s\","
            + "\"selected\":true},{\"name\":\"M\",\"codeId\":\"m\"},{\"name\":\"L\",\"codeId\":\"l\"},{\"name\":\"XL\",\"codeId\":\"xl\"}]}";

    private static PopupWindow popup() {
        // Only the newest popup is returned, and null if none was shown, which the empty-list
        // checks rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static WheelView wheel(int id) {
        return popup().getContentView().findViewById(id);
    }

    /** Taps the shown picker's confirm button; returns the value the page got. */
    private static String sure(PageHarness page, int id) throws Exception {
        // The looper runs after the click so the answer reaches the WebView. The value is read
        // from data.value, so sure() fits only pickers whose answer has that shape.
        popup().getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return new JSONObject(page.lastAnswer()).getJSONObject("data").getString("value");
    }

    private static void touch(WheelView wheel, long time, int action, float y) {
        // Down time and event time are the same value, x stays at 50 and meta state is 0; callers
        // pass their own times to control how fast a drag looks.
        MotionEvent event = MotionEvent.obtain(time, time, action, 50, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pickersAnswerTheChosenValues() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("areaSelect", null);
        assertTrue(popup().isShowing());
        // Only the province and city wheels are moved; the third wheel keeps whatever row it is
        // at.
        wheel(R.id.wv_address_province).setCurrentItem(2);
        wheel(R.id.wv_address_city).setCurrentItem(1);
        assertEquals("江苏省-苏州市-吴中区", sure(page, R.id.btn_address_sure));
        assertEquals("320506", new JSONObject(page.lastAnswer()).getJSONObject("data").getString("code"));
        assertFalse(popup().isShowing());
        // This answer is an object with id and name rather than data.value, so confirm is tapped
        // here instead of through sure().
        page.send("areaSecondarySelect", null);
        popup().getContentView().findViewById(R.id.btn_address_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("{\"id\":\"320500\",\"name\":\"江苏省-苏州市\"}", page.lastAnswer());

        // future set to 1 lets a date after today be kept.
        page.send("dateSelect", "{\"future\":1,\"value\":\"2040-05-09\"}");
        assertEquals("2040-05-09", sure(page, R.id.btn_date_sure));
        // Today is read before and after the picker, and either day is accepted, in case midnight
        // passes in between.
        LocalDate before = LocalDate.now();
        page.send("dateSelect", null);
        String today = sure(page, R.id.btn_date_sure);
        assertTrue(today, today.equals(before.toString()) || today.equals(LocalDate.now().toString()));
        // timeSelect uses the same confirm button id as dateSelect.
        page.send("timeSelect", "{\"value\":\"08:30\"}");
        assertEquals("08:30", sure(page, R.id.btn_date_sure));

        page.send("fancySelect", SIZES);
        assertEquals(1, wheel(R.id.wv_data).getCurrentItem());
        assertEquals("s", sure(page, R.id.btn_data_sure));
    }

    @Test
    public void datesWithoutFutureStopAtTodayAShortValueOpensAtTodayAndEmptyOrBadListsShowNothing() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("fancySelect", "{\"value\":[]}");
        page.send("fancySelect", "{\"value\":\"not json\"}");
        // Neither an empty array nor a value that is not an array shows a popup, so no popup
        // exists yet.
        assertNull(popup());
        // The second row has no codeId, and no row is selected.
        page.send("fancySelect", "{\"value\":[{\"name\":\"XS\",\"codeId\":\"xs\"},{\"name\":\"S\"}]}");
        assertEquals("xs", sure(page, R.id.btn_data_sure)); // no row selected: the first row shown is the choice
        page.send("dateSelect", "{\"value\":\"2040-05-09\"}");
        // Without future, a date later than today does not come back as chosen.
        assertFalse(LocalDate.parse(sure(page, R.id.btn_date_sure)).isAfter(LocalDate.now()));
        LocalDate before = LocalDate.now();
        page.send("dateSelect", "{\"value\":\"2031-11\"}"); // no day: the picker opens at today
        String today = sure(page, R.id.btn_date_sure);
        assertTrue(today, today.equals(before.toString()) || today.equals(LocalDate.now().toString()));
    }

    @Test
    public void wheelFollowsDragAndTapAndReportsWhereItStops() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("fancySelect", SIZES);
        WheelView wheel = wheel(R.id.wv_data);
        // Row height is the wheel's height split over its visible rows, and center is the middle
        // pixel where the current row sits.
        int row = wheel.getHeight() / wheel.getVisibleItems();
        float center = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, center);
        // Three moves 1000 ms apart each lift the finger a fifth of a row, so it rises three
        // fifths in all, slowly enough to settle rather than fling. From S at index 1 the wheel
        // then rests on index 2.
        for (int i = 1; i <= 3; i++) {
            touch(wheel, t + 1000 * i, MotionEvent.ACTION_MOVE, center - row * i / 5f);
        }
        touch(wheel, t + 4000, MotionEvent.ACTION_UP, center - row * 3 / 5f);
        // Two seconds of clock let the settling scroll finish before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, wheel.getCurrentItem());

        t = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at the same point two rows below the center counts as a tap,
        // which moves the wheel from index 2 to 4.
        touch(wheel, t, MotionEvent.ACTION_DOWN, center + 2 * row);
        touch(wheel, t + 50, MotionEvent.ACTION_UP, center + 2 * row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, wheel.getCurrentItem());
        // Row 4 is XL, so the confirmed value is its codeId.
        assertEquals("xl", sure(page, R.id.btn_data_sure));
    }
}
