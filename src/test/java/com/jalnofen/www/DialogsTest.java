/*
 * Drives the page's script calls for dialogs and the title through PageHarness and checks what
 * each call shows and what answer the page gets back. Each step sends a call with a JSON argument
 * and finds the new dialog with ShadowDialog.getLatestDialog. It then clicks a button or a row and
 * idles the main looper so that work posted by the click runs. Finally it reads the page's reply
 * from lastAnswer or counts messages.
 */
package com.jalnofen.www;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** showModal, showActionSheet and setNavigationBarTitle, called from the page's script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class DialogsTest {

    /**
     * Clicks the view, then runs the queued main-looper work, so that dismissing the dialog and
     * sending the answer have finished before the caller asserts.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The sheet's rows, laid out as the shown dialog lays them out. */
    private static RecyclerView rows(Dialog sheet) {
        RecyclerView rows = sheet.findViewById(R.id.recyclerview_sheetDialog);
        // A RecyclerView attaches no row views until it is measured and laid out; the 480×800 box
        // leaves room for every row, so getChildCount counts them all.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    @Test
    public void modalConfirmSheetTapAndTitleAnswerThePage() throws Exception {
        PageHarness page = PageHarness.main();
        // The content field becomes the modal's message text.
        page.send("showModal", "{\"content\":\"Delete it?\"}");
        Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals("Delete it?", ((TextView) modal.findViewById(R.id.text_modalDialog)).getText().toString());
        tap(modal, R.id.submit_modalDialog);
        assertFalse(modal.isShowing());
        // Confirm both closes the modal and answers the page with data.confirm set to true.
        assertTrue(new JSONObject(page.lastAnswer()).getJSONObject("data").getBoolean("confirm"));

        page.send("showActionSheet", "{\"itemList\":[\"Camera\",\"Album\",\"File\"]}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = rows(sheet);
        // One row per itemList entry: three entries give three rows.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        // The click handler's work is posted, so the looper must run before the dismissal and
        // answer can be seen.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        // tapIndex is zero-based: the third row answers 2.
        assertEquals(2, new JSONObject(page.lastAnswer()).getJSONObject("data").getInt("tapIndex"));

        page.send("setNavigationBarTitle", "{\"title\":\"My orders\"}");
        assertEquals("My orders", page.fragment.titleToolBar.getText().toString());
        // An empty JSON string argument resets the title to the app_name resource rather than
        // showing it blank.
        page.send("setNavigationBarTitle", "\"\"");
        assertEquals(page.activity.getString(R.string.app_name), page.fragment.titleToolBar.getText().toString());
    }

    @Test
    public void copyLinkModalCopiesAPlainModalAfterItDoesNotAndCancelClosesWithoutAnswer() throws Exception {
        PageHarness page = PageHarness.main();
        // confirmText relabels the confirm button, and with this label the confirm tap copies the
        // content to the clipboard.
        page.send("showModal", "{\"content\":\"http://www.appsite.example/p/a\",\"confirmText\":\"复制链接\"}");
        Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals("复制链接", ((TextView) modal.findViewById(R.id.submit_modalDialog)).getText().toString());
        tap(modal, R.id.submit_modalDialog);
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.appsite.example/p/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.send("showModal", "{\"content\":\"Leave?\"}");
        // The same dialog instance is read again, so it is reused across calls; without
        // confirmText its label goes back to the confirm string resource.
        assertEquals(page.activity.getString(R.string.confirm),
                ((TextView) modal.findViewById(R.id.submit_modalDialog)).getText().toString());
        tap(modal, R.id.submit_modalDialog);
        // A plain modal's confirm leaves the clipboard as the earlier copy left it.
        assertEquals("http://www.appsite.example/p/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Count of messages so far; the two cancels below must add none.
        int answers = page.messages().size();

        page.send("showModal", "{\"content\":\"Leave?\"}");
        tap(modal, R.id.cancel_modalDialog);
        assertFalse(modal.isShowing());
        page.send("showActionSheet", "{\"itemList\":[\"Camera\"]}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet, R.id.cancel_sheetDialog);
        assertFalse(sheet.isShowing());
        // Cancelling the modal and the sheet each closed the dialog but sent the page nothing.
        assertEquals(answers, page.messages().size());
    }
}
