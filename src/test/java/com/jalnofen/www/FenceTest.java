/*
 * Follows setFence from the page call to the fence screen. The page's value string is passed
 * unchanged in the Constant.fenceData extra of the started intent. FenceActivity, built from that
 * intent, shows the data pretty-printed, and its back button finishes it.
 */
package com.jalnofen.www;

import android.content.Intent;
import android.widget.TextView;

import com.jalnofen.www.actfence.FenceActivity;
import com.jalnofen.www.data.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** setFence opens the fence screen with the page's fence data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class FenceTest {

    @Test
    public void setFenceOpensTheFenceScreenWithTheFenceData() throws Exception {
        String fence = "[{\"lng\":116.39,\"lat\":39.91},{\"lng\":116.41,\"lat\":39.92}]";
        PageHarness home = PageHarness.main();
        // The value is the fence array encoded as a JSON string, not a nested array, so the extra
        // can be compared with it character for character.
        home.send("setFence", "{\"value\":" + JSONObject.quote(fence) + "}");

        Intent intent = PageHarness.nextStarted(home.activity);
        assertEquals(FenceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fence, intent.getStringExtra(Constant.fenceData));

        FenceActivity screen = Robolectric.buildActivity(FenceActivity.class, intent).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.content_fenceAct)).getText().toString();
        // The screen shows the parsed array re-serialised with an indent of two spaces per level.
        assertEquals(new JSONArray(fence).toString(2), shown);
        screen.findViewById(R.id.back_fenceAct).performClick();
        assertTrue(screen.isFinishing());
    }
}
