/*
 * Exercises the page bridge's media actions and the screens they start: picking files, uploading
 * to an upload server, the upload list screen, image preview, saving an image and QR scanning.
 * Each test builds a page through PageHarness, sends a bridge action, then plays the system's
 * part, for example by delivering activity results or camera frames. Network traffic is routed
 * through local servers by setting the JVM's http and https proxy properties, either through
 * proxyTo or through startQiniuStandIn, which also starts a child JVM. The @After method clears
 * those properties and stops whatever a test started, so each test begins without a proxy.
 * Background work is awaited by polling while idling the main looper.
 */
package com.jalnofen.www;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnofen.www.actbrowser.CustomBrowserActivity;
import com.jalnofen.www.actpage.PageActivity;
import com.jalnofen.www.actpreviewimage.PreviewActivity;
import com.jalnofen.www.actupload.UploadActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.scanner.CaptureActivity;
import com.jalnofen.www.utils.CompressImageUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media chosen, uploaded, previewed, saved and scanned from a page's bridge call or a launched screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class MediaTest {
    /**
     * The Robolectric application for the running test, used to grant permissions, build intents,
     * read strings and inspect broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Whichever local server the test started (backend or image server); stopped after the test
     * when set.
     */
    private HttpServer server;
    /**
     * Child JVM started by startQiniuStandIn; destroyed after the test when set.
     */
    private Process qiniu;

    @Before
    public void grant() {
        // Granted before each test, so the shadow application reports camera and storage
        // permissions as held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Clears both schemes' proxy settings so a later test does not send requests to a port
        // whose server has stopped.
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        // Either field stays null in tests that do not start that server or process.
        if (server != null) server.stop(0);
        if (qiniu != null) qiniu.destroy();
        // Undoes the directory assignment made in startQiniuStandIn.
        Backend.uploads = "";
    }

    /** Every http and https request goes through the given server. */
    private void proxyTo(HttpServer s) {
        // Kept in the field so the @After method stops it.
        server = s;
        for (String scheme : new String[]{"http", "https"}) {
            // With the proxy pointed at the loopback address and the server's port, requests for
            // any host, such as img.appsite.example, reach the local server.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(s.getAddress().getPort()));
        }
    }

    /**
     * Starts the Qiniu upload stand-in (stubs/qiniu) in its own JVM, keeping what it is sent in dir, and makes it the
     * JVM's http and https proxy; it passes requests for other hosts on to the backend stand-in, whose image host
     * serves the files kept.
     */
    static Process startQiniuStandIn(HttpServer backend, File dir) throws IOException {
        // Runs the .java file directly with the current JDK's java launcher; the arguments are
        // passed as shown, ending with the backend's port so the child can forward other hosts
        // there. Its stderr is inherited, so its errors appear in the test output.
        Process qiniu = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/qiniu/QiniuUpload.java", "0", "target/qiniu/server.p12", dir.getPath(),
                String.valueOf(backend.getAddress().getPort())).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the child prints its first line; null means it exited without printing, and
        // the test fails at once.
        String line = new BufferedReader(new InputStreamReader(qiniu.getInputStream())).readLine();
        if (line == null) throw new IOException("the Qiniu stand-in did not start");
        Backend.uploads = dir.getPath();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            // The proxy port is the last space-separated token of that first line; a line ending
            // in " 43125" gives proxyPort 43125.
            System.setProperty(scheme + ".proxyPort", line.substring(line.lastIndexOf(' ') + 1));
        }
        return qiniu;
    }

    /** Idles the main looper until done holds (io-thread and SDK work), at most ~10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 tries with a 50 ms sleep, about 10 s in all. Each try idles the main looper so
        // results posted from other threads are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle, then the assertion, so a condition still false after the loop fails the
        // test.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a width × 200 PNG to external storage; tests pass different widths so files differ in
     * size and compressed content.
     */
    private static File photo(String name, int width) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The "data" array of the latest answer to the page, which is where the picked-file records
     * are returned.
     */
    private static JSONArray picked(PageHarness page) throws Exception {
        return new JSONObject(page.lastAnswer()).getJSONArray("data");
    }

    @Test
    public void chooseFileAndUploadHandPickingToTheSystemPickerAndAnswerThePickedFiles() throws Exception {
        PageHarness page = PageHarness.main();
        File one = photo("one.png", 300);
        page.send("chooseFile", "{\"count\":1,\"mimeType\":\"image\"}");
        // The intent the page's activity started for the system picker.
        Intent pick = PageHarness.nextStarted(page.activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The default is true, so this fails if the extra is missing as well as if it is set; with
        // count 1 the picker must allow a single choice.
        assertFalse(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // Delivers the picker's result to the activity as if the user chose one file, given by its
        // file URI.
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(one)));
        JSONObject file = picked(page).getJSONObject(0);
        // The answered record names the file by its full path and gives its byte length as size.
        assertEquals(one.getPath(), file.getString("name"));
        assertEquals(one.length(), file.getLong("size"));
        assertTrue(file.has("type") && file.has("lastModified"));

        File a = new File(Environment.getExternalStorageDirectory(), "a.mp4");
        File b = new File(Environment.getExternalStorageDirectory(), "b.mp4");
        // Sizes of 10 and 20 bytes identify the two files in the answer.
        Files.write(a.toPath(), new byte[10]);
        Files.write(b.toPath(), new byte[20]);
        page.send("upload", "{\"count\":2,\"mimeType\":\"video\"}");
        pick = PageHarness.nextStarted(page.activity);
        assertEquals("video/*", pick.getType());
        // Here the default is false, so a count of 2 must set multiple selection explicitly.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A multiple pick returns its URIs as ClipData rather than through setData; items a then b
        // come back in that order.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, result);
        JSONArray files = picked(page);
        assertEquals(2, files.length());
        assertEquals(a.getPath(), files.getJSONObject(0).getString("name"));
        assertEquals(20, files.getJSONObject(1).getLong("size"));

        page.send("upload", "{\"count\":1}"); // no mimeType: an image
        assertEquals("image/*", PageHarness.nextStarted(page.activity).getType());
    }

    @Test
    public void uploadFileCompressesTheImageAndUploadsItToQiniuWithProgressAndTheKey() throws Exception {
        // Directory where the upload server keeps what it receives, under a subdirectory per
        // bucket.
        File kept = Files.createTempDirectory("qiniu").toFile();
        // Port 0 lets the OS choose a free port.
        server = backend.Backend.start(0);
        qiniu = startQiniuStandIn(server, kept);
        PageHarness page = PageHarness.main();
        File original = photo("shot.png", 300);
        page.send("chooseFile", "{\"count\":1,\"mimeType\":\"image\"}");
        shadowOf(page.activity).receiveResult(PageHarness.nextStarted(page.activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(original)));
        String token = "ak:c2lnbg==:eyJzY29wZSI6ImJ1Y2tldCIsImRlYWRsaW5lIjo0MTAyNDQ0ODAwfQ==";
        // nameIndex is the path the chooseFile answer gave for the picked image.
        page.send("uploadFile", "{\"token\":\"" + token + "\",\"nameIndex\":\"" + original.getPath() + "\"}");

        // The compressed copy is written to tempimg.jpg; a length different from the original
        // shows it is not a plain copy.
        File temp = new File(Environment.getExternalStorageDirectory(), "tempimg.jpg");
        assertTrue(temp.length() > 0);
        assertNotEquals(original.length(), temp.length());
        // The first progress call, "0", is already recorded when send returns, before the upload
        // finishes.
        assertEquals("0", new JSONObject(page.lastCallToPage()).getJSONObject("data").getString("progress"));
        // Waits for a call carrying a non-empty key; the regex allows an optional space after the
        // colon.
        await(() -> page.lastCallToPage().matches(".*\"key\": ?\"[^\"]+\".*"));
        JSONObject done = new JSONObject(page.lastCallToPage()).getJSONObject("data");
        assertEquals("100", done.getString("progress"));
        String key = done.getString("key");
        // The key is digits followed by the original file's extension, ".png" here.
        assertTrue(key, key.matches("\\d+\\.png"));
        // A progress 100 call with an empty key is also sent, separate from the final call that
        // carries the key.
        assertTrue(page.messages().stream().anyMatch(m -> m.optString("data").contains("\"progress\":\"100\",\"key\":\"\"")));
        // The stored object under bucket/<key> holds the compressed temp file's bytes, not the
        // original's.
        assertArrayEquals(Files.readAllBytes(temp.toPath()), Files.readAllBytes(new File(kept, "bucket/" + key).toPath()));

        // A token of the same shape, with its last part a URL-safe Base64 JSON policy whose
        // deadline is 1.
        String expired = "ak:c2lnbg==:" + Base64.getUrlEncoder().encodeToString(
                "{\"scope\":\"bucket\",\"deadline\":1}".getBytes(StandardCharsets.UTF_8));
        page.send("uploadFile", "{\"token\":\"" + expired + "\",\"nameIndex\":\"" + photo("plain", 300).getPath() + "\"}");
        await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())); // refused: no key for the page
        // Still exactly one keyed message, the first upload's, so the refused upload gave the page
        // no key.
        assertEquals(1, page.messages().stream().filter(m -> m.optString("data").matches(".*\"key\": ?\"[^\"]+\".*")).count());
    }

    @Test
    public void uploadScreenUploadsEachRowsOwnBytesDeletesARowAfterAskingAndSubmitsTheRestToThePage() throws Exception {
        File kept = Files.createTempDirectory("qiniu").toFile();
        server = backend.Backend.start(0);
        qiniu = startQiniuStandIn(server, kept);
        PageHarness page = PageHarness.main();
        // Leaves an upload call pending on the page, which the upload screen's submit answers at
        // the end of this test.
        page.send("upload", "{\"count\":3,\"mimeType\":\"image\"}");
        String[] paths = {photo("p0.png", 300).getPath(), photo("p1.png", 400).getPath(), photo("p2.png", 500).getPath()};
        // Extras: the three paths, media type "img", compression on and a user id.
        Intent intent = new Intent(app, UploadActivity.class).putExtra(Constant.XZ_BUNDLE_IMAGE, paths)
                .putExtra("mediaType", "img").putExtra("iscompress", true).putExtra("userId", "u1");
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = upload.findViewById(R.id.recyclerView_uploadAct);
        // One row per path, each showing the file name without its extension ("p1" for p1.png).
        assertEquals(3, rows.getChildCount());
        assertEquals("p1", ((TextView) rows.getChildAt(1).findViewById(R.id.item_upload_name)).getText().toString());
        TextView[] cancel = new TextView[3];
        for (int i = 0; i < 3; i++) cancel[i] = rows.getChildAt(i).findViewById(R.id.item_upload_cancle);
        // Before its upload finishes a row's button reads "取消"; once at 100% it reads "删除".
        assertEquals("取消", cancel[0].getText().toString());
        // each row uploads with a backend token to Qiniu, reaches 100% and may then be deleted
        await(() -> upload.uploadMap.size() == 3 && Arrays.stream(cancel).allMatch(c -> "删除".contentEquals(c.getText())));
        // uploadMap is keyed by row index as a string, "0" to "2", and its "file" entry is the key
        // the upload server stored the object under.
        for (int i = 0; i < 3; i++) {
            assertEquals("100%", ((TextView) rows.getChildAt(i).findViewById(R.id.item_upload_percent)).getText().toString());
            String key = (String) upload.uploadMap.get(String.valueOf(i)).get("file");
            // Each stored object equals CompressImageUtil.getimage of that row's own path, so no
            // row uploaded another row's bytes.
            assertArrayEquals(CompressImageUtil.getimage(paths[i]),
                    Files.readAllBytes(new File(kept, "app-files/" + key).toPath())); // the backend stand-in's bucket
        }

        // Deleting a finished row first opens a confirmation dialog; confirming it removes the
        // row, leaving two.
        cancel[1].performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("该图片文件将会被删除", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_submit).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());

        // Back press asks before closing; choosing cancel keeps the screen open.
        upload.onBackPressed();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("关闭后上传的文件将会被删除", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(upload.isFinishing());

        // Submit answers the page's pending call and closes the screen; await waits for the
        // finish.
        upload.findViewById(R.id.submit_tv).performClick();
        await(upload::isFinishing);
        JSONArray sent = new JSONArray(page.lastAnswer());
        assertEquals(2, sent.length());
        for (int i = 0; i < 2; i++) {
            JSONObject record = sent.getJSONObject(i);
            // Each record's src is the image host joined with its stored key, and its name is
            // p0.png or p2.png because p1 was deleted.
            assertEquals("http://img.appsite.example/" + record.getString("file"), record.getString("src"));
            assertTrue(record.getString("name").matches("p[02]\\.png"));
            assertFalse(record.getString("fileId").isEmpty());
        }
    }

    @Test
    public void uploadScreenKeepsOnlyFinishedUploadsOnceAndEndsLoadingWhenSubmitFails() throws Exception {
        File kept = Files.createTempDirectory("qiniu").toFile();
        server = backend.Backend.start(0);
        qiniu = startQiniuStandIn(server, kept);
        // "shot" has no extension and "a.b.png" has two dots; the checks below show that the key
        // takes no suffix for the first and ".png" for the second.
        String[] paths = {photo("shot", 300).getPath(), photo("a.b.png", 400).getPath(), photo("p2.png", 500).getPath()};
        Intent intent = new Intent(app, UploadActivity.class).putExtra(Constant.XZ_BUNDLE_IMAGE, paths)
                .putExtra("mediaType", "img").putExtra("iscompress", true).putExtra("userId", "u1");
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        RecyclerView rows = upload.findViewById(R.id.recyclerView_uploadAct);
        rows.getChildAt(2).findViewById(R.id.item_upload_cancle).performClick(); // cancelled before it is sent
        rows.getAdapter().notifyDataSetChanged(); // a refresh binds the rows again before any progress
        // Waits for entries for rows 0 and 1 and for the "上传失败" toast.
        await(() -> upload.uploadMap.size() == 2 && "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((String) upload.uploadMap.get("0").get("file")).matches("\\d+")); // a name without a dot
        assertTrue(((String) upload.uploadMap.get("1").get("file")).matches("\\d+\\.png"));
        Thread.sleep(500); // time for a second upload of a row to land, had one started
        // Exactly two stored objects, so the rebind did not start a second upload of any row.
        assertEquals(2, new File(kept, "app-files").list().length);
        assertFalse(upload.uploadMap.containsKey("2"));
        // Cleared so the next await only sees a toast raised after this point.
        ShadowToast.reset();
        Robolectric.buildActivity(UploadActivity.class, new Intent(intent).putExtra("mediaType", "doc")).setup();
        await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())); // no path for a compressed document

        // The child is killed, but the https proxy still points at its port, so https requests now
        // fail to connect.
        qiniu.destroy();
        // Answers every request with status 502 and no body (length -1).
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> { ex.sendResponseHeaders(502, -1); ex.close(); });
        refusing.start();
        // Only the http proxy is moved, so the submit's http request reaches the refusing server.
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        upload.findViewById(R.id.submit_tv).performClick(); // the backend answers 502
        // After the 502 the progress dialog is dismissed.
        await(() -> !upload.progressDialog.isShowing());
        // With the server stopped, the http proxy port points at nothing, so the next submit
        // cannot connect.
        refusing.stop(0);
        upload.findViewById(R.id.submit_tv).performClick(); // no backend at all
        // The dialog shows as soon as submit is tapped, while the request is still pending.
        assertTrue(upload.progressDialog.isShowing());
        await(() -> !upload.progressDialog.isShowing());
        // Neither failed submit closes the screen.
        assertFalse(upload.isFinishing());
        ShadowToast.reset();
        // A new upload screen for the same paths, now with no backend reachable.
        Robolectric.buildActivity(UploadActivity.class, intent).setup();
        await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())); // no upload token without a backend
    }

    @Test
    public void previewImageOpensThePreviewAtTheCurrentUrlAndWithoutDataToasts() {
        PageHarness page = PageHarness.main();
        // current is b.jpg, the second of three URLs.
        page.send("previewImage", "{\"current\":\"http://img.appsite.example/b.jpg\",\"urls\":"
                + "[\"http://img.appsite.example/a.jpg\",\"http://img.appsite.example/b.jpg\",\"http://img.appsite.example/c.jpg\"]}");
        Intent started = PageHarness.nextStarted(page.activity);
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        // The pager opens at index 1, and the label shows the one-based position over the count,
        // "2/3".
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager_previewAct)).getCurrentItem());
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.index_previewAct)).getText().toString());

        // With no data the page gets a toast and no activity is started.
        page.send("previewImage", null);
        assertEquals(app.getString(R.string.preview_data_error), ShadowToast.getTextOfLatestToast());
        assertNull(PageHarness.nextStarted(page.activity));
    }

    @Test
    public void saveImageDownloadsIntoPicturesScansItAndAnswersSuccess() throws Exception {
        // Response body; the test only compares bytes, so any content works.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            // Serves 200 for /pics/cat.png and 404 otherwise, writing the same body in both cases.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/pics/cat.png") ? 200 : 404, image.length);
            ex.getResponseBody().write(image);
            ex.close();
        });
        images.start();
        // Routes the download of img.appsite.example through the local server.
        proxyTo(images);
        PageHarness page = PageHarness.main();
        page.send("saveImage", "{\"filePath\":\"http://img.appsite.example/pics/cat.png\"}");
        await(() -> "{\"result\":\"success\"}".equals(page.lastAnswer()));

        // Saved under Pictures/<app_name>/ with the file name taken from the URL's last segment.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/cat.png");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        // A media-scanner broadcast must name the saved file's URI.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Sends QRScan, shows the camera a frame holding text as a QR code and hands the scanner's result back. */
    private static Intent scan(PageHarness page, String text) throws Exception {
        page.send("QRScan", null);
        Intent toScanner = PageHarness.nextStarted(page.activity);
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        // Reads the private camera field by reflection; the shadowed camera supplies the preview
        // size and accepts frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera"); // the one it opened, shadowed by Robolectric
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is a square as wide as the shorter side, placed in the top-left corner; a
        // 640×480 preview gets a 480×480 code.
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a width × height luminance plane followed by half that much interleaved
        // chroma, so 640×480 needs 460800 bytes. Filling with 128 makes the chroma neutral grey.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules inside the square get luminance 0; every other pixel is 255.
                nv21[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
            }
        }
        // The assertions right after this call require the decode and finish to happen within the
        // preview callback.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        assertEquals(Constant.SCAN_QR_RESULT, shadowOf(capture).getResultCode());
        // Passes the scanner's result back to the page's activity under SCAN_QR_RESULT, then idles
        // so the activity it starts is recorded.
        shadowOf(page.activity).receiveResult(toScanner, Constant.SCAN_QR_RESULT, shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper();
        return PageHarness.nextStarted(page.activity);
    }

    @Test
    public void qrScanDecodesTheCameraFrameAndOpensTheText() throws Exception {
        PageHarness page = PageHarness.main();
        // A URL on the app's domain with the /p/ prefix maps to the /pages/... path and opens in
        // PageActivity.
        Intent inApp = scan(page, "http://www.appsite.example/p/shop/cart/cart");
        assertEquals(PageActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("/pages/shop/cart/cart",
                inApp.getBundleExtra(Constant.XZ_PAGE_BUNDLE).getString(Constant.PAGE_URL));

        // A URL on another host opens in the built-in browser with the full URL unchanged.
        Intent outside = scan(page, "https://example.org/menu?table=4");
        assertEquals(CustomBrowserActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("https://example.org/menu?table=4", outside.getStringExtra(Constant.PAGE_URL));
    }
}
