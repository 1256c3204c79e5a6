/*
 * Drives the page's location calls (getLocation, showMap, editAddress and selectLocation) and the
 * map and address screens they open, with the device held at a fixed fix. Before each test the
 * location singleton is cleared and a last known fix is set with location permissions granted.
 * Tests that need the server start Backend and route plain HTTP through it by the JVM proxy
 * properties, which teardown clears. started builds the screen from the intent the page launched
 * and keeps that intent; the test then types, taps rows or drags the map. handBack returns the
 * finished screen's result to the page's activity and reads the page's answer data. offline
 * removes the active network so AMap searches fail.
 */
package com.jalnofen.www;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.jalnofen.www.actmap.MapActivity;
import com.jalnofen.www.actmap.XzMapFragment;
import com.jalnofen.www.actmapedit.EditMapActivity;
import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.modelBean.Address;
import com.jalnofen.www.selectCity.SelectAreaActivity;
import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.MyGetCurrentLocationUtils;
import com.sun.net.httpserver.HttpServer;

import backend.Backend;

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
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location, map and address screens over the AMap stand-ins (device position near People's Square). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class LocationMapTest {
    /**
     * The device's position by default; the expected place name and street address come from
     * reverse geocoding this point.
     */
    static final double LAT = 31.2318, LNG = 121.4727;
    HttpServer server;
    /**
     * Kept by started so handBack can return the result against the same request intent.
     */
    Intent request; // the intent that started the screen under test

    @Before
    public void freshProcess() {
        // no location singleton left over from another test
        ReflectionHelpers.setStaticField(MyGetCurrentLocationUtils.class, "instance", null);
        deviceAt(LAT, LNG);
    }

    static void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so the location code is allowed to read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The same fix is set for both the GPS and the network provider, so whichever one is asked
        // returns it.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @After
    public void stopBackend() {
        // Cleared so later tests do not send HTTP through a port that is about to close.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.stop(0);
    }

    void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = Backend.start(0);
        // The standard http.proxyHost and http.proxyPort properties route plain HTTP requests
        // through this server whatever host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of wall time, idling the looper between checks so posted callbacks
        // run; the final assertion fails if the deadline passed first.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static int pins(MapView map) {
        int n = 0;
        // Each ImageView child of the map counts as one marker; a single picked tip gives 1.
        for (int i = 0; i < map.getChildCount(); i++) n += map.getChildAt(i) instanceof ImageView ? 1 : 0;
        return n;
    }

    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, moves half the offset, then lifts at the full
        // offset; dx = -40 ends 40 px left of centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Times of t, t + 50 and t + 100 ms make one 100 ms gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The screen the page started, built from its intent. */
    <T extends Activity> T started(PageHarness page, Class<T> type) {
        request = PageHarness.nextStarted(page.activity);
        assertEquals(type.getName(), request.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, request).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the finished screen's result to the page's activity, the way Android would; the page's answer data. */
    JSONObject handBack(PageHarness page, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // Passes the screen's result code and data intent to the page's activity with the stored
        // request, as onActivityResult would receive them.
        shadowOf(page.activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        return new JSONObject(page.lastAnswer()).getJSONObject("data");
    }

    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.inputSearch_mapAct)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void pickRow(Activity screen, int position) {
        ListView list = list(screen);
        // A fresh row view is built for the position, which is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.searchList_mapAct);
    }

    /** AMap's searches then fail: no result, code 1804. */
    static void offline() {
        // The effect lasts for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void getLocationAnswersThePlaceOfTheDevice() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("getLocation", "{}");
        JSONObject data = new JSONObject(page.lastAnswer()).getJSONObject("data");
        assertEquals(LAT, data.getDouble("lat"), 1e-9);
        assertEquals(LNG, data.getDouble("lng"), 1e-9);
        // city holds the place name found at the fix, and address holds its full street address.
        assertEquals("人民广场", data.getString("city"));
        assertEquals("上海市黄浦区人民大道200号", data.getString("address"));
    }

    @Test
    public void showMapOfOneStoreMarksItAndCutsItsInfoWindowText() {
        PageHarness page = PageHarness.main();
        // An array with one store opens the map on that store.
        page.send("showMap", "[{\"picture\":\"store/1.jpg\",\"name\":\"人民广场旗舰店欢迎光临本店\","
                + "\"lng\":121.4737,\"lat\":31.2304,\"address\":{\"provinceName\":\"上海市\",\"cityName\":\"上海市\","
                + "\"countryName\":\"黄浦区人民大道120号一楼\"}}]");
        MapActivity activity = started(page, MapActivity.class);
        MapView map = activity.findViewById(R.id.map);
        CameraPosition camera = map.getMap().getCameraPosition();
        assertEquals(31.2304, camera.target.latitude, 1e-9);
        assertEquals(121.4737, camera.target.longitude, 1e-9);
        // A single store is shown at zoom 15.
        assertEquals(15f, camera.zoom, 0);
        View pin = null;
        // The last ImageView child is taken as the store's pin.
        for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i) instanceof ImageView) pin = map.getChildAt(i);
        assertTrue(pin.performClick());
        // The info window shows ten characters of the name, and of the address text, followed by
        // "...".
        assertEquals("人民广场旗舰店欢迎光...", ((TextView) map.findViewById(R.id.gaodemap_title)).getText().toString());
        assertEquals("上海市黄浦区人民大道...", ((TextView) map.findViewById(R.id.gaodemap_snippet)).getText().toString());
    }

    @Test
    public void showMapOfNearbyStoresMarksThoseInTheVisibleRegionAndAsksAgainAfterACameraMove() throws Exception {
        startBackend();
        deviceAt(31.2318, 121.25); // west of the city: only the western stores are on screen
        PageHarness page = PageHarness.main();
        // An object with requestUrl, rather than an array of stores, makes the map fetch stores
        // for the visible region from the server.
        page.send("showMap", "{\"requestUrl\":\"/app/shop/store/nearby\","
                + "\"requestData\":{\"appoint\":\"1\",\"appointId\":\"7\",\"map\":\"1\",\"url\":\"/pages/shop/store/store\"}}");
        MapActivity activity = started(page, MapActivity.class);
        MapView map = activity.findViewById(R.id.map);
        // The screen's first fragment is the map fragment; its makerMap keys each marker by its
        // position.
        XzMapFragment fragment = (XzMapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        LatLng jingAn = new LatLng(31.2235, 121.4456), wuJiaoChang = new LatLng(31.2996, 121.5140);
        waitFor(() -> fragment.makerMap.containsKey(jingAn));
        // The north-eastern store is outside the first visible region.
        assertFalse(fragment.makerMap.containsKey(wuJiaoChang));
        drag(map, -map.getWidth() / 2f, 0); // the camera goes east
        // After the camera moves, a new request for the visible region adds the eastern store.
        waitFor(() -> fragment.makerMap.containsKey(wuJiaoChang));
        assertEquals("五角场店", fragment.makerMap.get(wuJiaoChang).getName());
    }

    @Test
    public void editAddressWithoutASavedOneLocatesThenATipPickIsSubmittedToThePage() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("editAddress", "{}");
        EditMapActivity screen = started(page, EditMapActivity.class);
        assertEquals("人民广场", text(screen, R.id.addressText_mapAct)); // the fix, reverse geocoded
        assertEquals("人民大道200号", text(screen, R.id.searchText_mapAct));
        type(screen, "博物馆");
        assertEquals(1, list(screen).getAdapter().getCount()); // the search-word tip has no adcode
        pickRow(screen, 0);
        MapView map = screen.findViewById(R.id.map);
        // Picking the tip moves the camera to its point at zoom 16 and leaves one pin.
        assertEquals(new LatLng(31.2283, 121.4756), map.getMap().getCameraPosition().target);
        assertEquals(16f, map.getMap().getCameraPosition().zoom, 0);
        assertEquals(1, pins(map));
        assertEquals("上海博物馆", text(screen, R.id.addressText_mapAct));
        screen.findViewById(R.id.submit_mapAct).performClick();
        JSONObject data = handBack(page, screen);
        assertEquals(31.2283, data.getDouble("lat"), 1e-9);
        assertEquals(121.4756, data.getDouble("lng"), 1e-9);
        // The answer takes its point, name and address from the pick; no index is answered because
        // the call gave none.
        assertEquals("上海博物馆", data.getString("address"));
        assertEquals("人民大道201号", data.getString("addressInfo"));
        assertFalse(data.has("index"));
    }

    @Test
    public void editAddressKeepsTheSavedOneUntilPannedAndIgnoresAnEmptySearch() throws Exception {
        PageHarness page = PageHarness.main();
        // A saved address arrives as strings, including index 2.
        page.send("editAddress", "{\"index\":\"2\",\"lat\":\"31.2400\",\"lng\":\"121.4906\",\"addressInfo\":\"3号楼\",\"address\":\"外滩旧址\"}");
        EditMapActivity screen = started(page, EditMapActivity.class);
        // The saved name and detail are shown as given, not geocoded.
        assertEquals("外滩旧址", text(screen, R.id.addressText_mapAct));
        assertEquals("3号楼", text(screen, R.id.searchText_mapAct));
        screen.findViewById(R.id.search_mapAct).performClick();
        ShadowLooper.idleMainLooper();
        // Searching with an empty field lists nothing.
        assertEquals(0, list(screen).getAdapter().getCount());
        type(screen, "外滩");
        screen.findViewById(R.id.search_mapAct).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("外滩", ((PoiItem) list(screen).getAdapter().getItem(0)).getTitle());
        MapView map = screen.findViewById(R.id.map);
        // Panning replaces the saved address with the place found at the new camera target.
        drag(map, -40, 0);
        LatLng target = map.getMap().getCameraPosition().target;
        assertTrue(target.longitude > 121.4906);
        assertEquals("外滩", text(screen, R.id.addressText_mapAct));
        assertEquals("中山东一路1号", text(screen, R.id.searchText_mapAct));
        screen.findViewById(R.id.submit_mapAct).performClick();
        JSONObject data = handBack(page, screen);
        assertEquals(target.longitude, data.getDouble("lng"), 1e-9);
        // The saved index comes back unchanged.
        assertEquals("2", data.getString("index"));
        assertEquals("中山东一路1号", data.getString("addressInfo"));
    }

    @Test
    public void editAddressOfflineKeepsTheFixedPlaceAndPicksTheShownTipAndItsTopBarStaysBelowTheStatusBar() throws Exception {
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setRealHeight(display.getHeight() + 96); // a navigation bar is shown
        PageHarness page = PageHarness.main();
        page.send("editAddress", "{}");
        EditMapActivity screen = started(page, EditMapActivity.class);
        // The top bar is padded by the status bar's height.
        assertEquals(CommonUtils.getStatusBarHeight(screen), screen.findViewById(R.id.base_mapEditAct).getPaddingTop());
        offline();
        MapView map = screen.findViewById(R.id.map);
        drag(map, -40, 0); // reverse geocoding fails
        // With reverse geocoding failing, the earlier place name stays.
        assertEquals("人民广场", text(screen, R.id.addressText_mapAct));
        type(screen, "博物馆");
        screen.findViewById(R.id.search_mapAct).performClick(); // the search fails too: the tips stay
        ShadowLooper.idleMainLooper();
        // Row 0 is the tip shown before the failed search, and picking it still moves the camera
        // there.
        pickRow(screen, 0);
        assertEquals(new LatLng(31.2283, 121.4756), map.getMap().getCameraPosition().target);
    }

    @Test
    public void selectLocationOfflineStillAnswersACommonAddress() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("selectLocation", "{\"addressList\":[{\"lat\":31.2237,\"lng\":121.4453,\"address\":\"公司\",\"addressInfo\":\"南京西路1686号\"}]}");
        offline();
        SelectAreaActivity screen = started(page, SelectAreaActivity.class); // the nearby search fails
        // One common address plus the label row; the failed nearby search adds no rows.
        assertEquals(1 + 1, list(screen).getAdapter().getCount());
        pickRow(screen, 0);
        JSONObject data = handBack(page, screen);
        assertEquals(31.2237, data.getDouble("lat"), 1e-9);
        // For a common address, city takes its address field and address takes its addressInfo.
        assertEquals("公司", data.getString("city"));
        assertEquals("南京西路1686号", data.getString("address"));
    }

    @Test
    public void selectAreaPicksTheShownTipDuringASearch() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("selectLocation", "{}");
        SelectAreaActivity screen = started(page, SelectAreaActivity.class);
        type(screen, "博物馆");
        screen.findViewById(R.id.search_mapAct).performClick(); // the tips stay until its rows come
        // Row 1 because row 0 is the label.
        pickRow(screen, 1);
        assertEquals("上海博物馆", handBack(page, screen).getString("city"));
    }

    @Test
    public void selectLocationListsCommonAddressesAndNearbyPlacesAndAnswersThePick() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("selectLocation", "{\"addressList\":[{\"lat\":31.2237,\"lng\":121.4453,\"address\":\"公司\",\"addressInfo\":\"南京西路1686号\"}]}");
        SelectAreaActivity screen = started(page, SelectAreaActivity.class);
        assertEquals("人民广场", text(screen, R.id.currentLocation_selectAreaAct));
        ListView list = list(screen);
        assertEquals(1 + 1 + 4, list.getAdapter().getCount()); // address, label, places within 1 km
        assertEquals("公司", ((Address) list.getAdapter().getItem(0)).getAddress());
        // Row 3 is the second nearby place, after the address and the label.
        pickRow(screen, 3);
        JSONObject data = handBack(page, screen);
        assertEquals(31.2283, data.getDouble("lat"), 1e-9);
        assertEquals(121.4756, data.getDouble("lng"), 1e-9);
        assertEquals("上海博物馆", data.getString("city"));
        // A nearby place answers its full address, city and district included.
        assertEquals("上海市黄浦区人民大道201号", data.getString("address"));
    }

    @Test
    public void homeToolbarOpensSelectAreaAndATipPickReachesThePage() throws Exception {
        PageHarness page = PageHarness.main();
        // pageReady with no argument fills the toolbar's left text with the located place name.
        page.send("pageReady", null);
        assertEquals("人民广场", ((TextView) page.fragment.getView().findViewById(R.id.textLeft_topBarFrag)).getText().toString());
        page.fragment.getView().findViewById(R.id.leftItem_topBarFrag).performClick();
        SelectAreaActivity screen = started(page, SelectAreaActivity.class);
        type(screen, "博物馆");
        assertEquals(1 + 1, list(screen).getAdapter().getCount()); // label, the one tip with an adcode
        pickRow(screen, 1);
        JSONObject data = handBack(page, screen);
        assertEquals(121.4756, data.getDouble("lng"), 1e-9);
        assertEquals("上海博物馆", data.getString("city"));
        // A tip answers its short address, without city and district.
        assertEquals("人民大道201号", data.getString("address"));
    }

    @Test
    public void selectAreaSwitchesCityThroughThePickerTipsAndSearchFindItsPlacesAndAPickReachesThePage() throws Exception {
        // Choosing a city changes the static Constant.DEFAULT_CITY, so it is saved here and
        // restored in finally.
        String city = Constant.DEFAULT_CITY;
        try {
            PageHarness page = PageHarness.main();
            page.send("selectLocation", "{}");
            SelectAreaActivity screen = started(page, SelectAreaActivity.class);
            screen.findViewById(R.id.cityName_selectAreaAct).performClick();
            ShadowLooper.idleMainLooper();
            // Item 5 of the picker's list.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5); // hot city 杭州
            ShadowLooper.idleMainLooper();
            assertEquals("杭州", text(screen, R.id.cityName_selectAreaAct));
            // The label plus the places listed for the chosen city.
            assertEquals(1 + 8, list(screen).getAdapter().getCount()); // label, the places of 杭州
            type(screen, "雷峰");
            // Tips are limited to the chosen city.
            assertEquals(1 + 1, list(screen).getAdapter().getCount()); // label, the tip in 杭州
            screen.findViewById(R.id.search_mapAct).performClick();
            ShadowLooper.idleMainLooper();
            // The search finds the same single place.
            assertEquals(1 + 1, list(screen).getAdapter().getCount());
            pickRow(screen, 1);
            JSONObject data = handBack(page, screen);
            assertEquals(30.2314, data.getDouble("lat"), 1e-9);
            assertEquals("雷峰塔", data.getString("city"));
            assertEquals("杭州市西湖区南山路15号", data.getString("address"));
        } finally {
            Constant.DEFAULT_CITY = city;
        }
    }

    @Test
    public void selectAreaCurrentLocationRowAnswersTheDefaultPointWithTheLocatedPlace() throws Exception {
        PageHarness page = PageHarness.main();
        page.send("selectLocation", "{}");
        SelectAreaActivity screen = started(page, SelectAreaActivity.class);
        screen.findViewById(R.id.currentLocation_selectAreaAct).performClick();
        JSONObject data = handBack(page, screen);
        // This row answers the default point from Constant, not the device fix, together with the
        // place name and address found by locating.
        assertEquals(Constant.DEFAULT_LATITUDE, data.getDouble("lat"), 1e-9);
        assertEquals(Constant.DEFAULT_LONGITUDE, data.getDouble("lng"), 1e-9);
        assertEquals("人民广场", data.getString("city"));
        assertEquals("上海市黄浦区人民大道200号", data.getString("address"));
    }
}
