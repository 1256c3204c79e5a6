// Stand-in for AMap's map controller (com.amap.api.maps.AMap). Nothing is rendered: it keeps the camera, the
// markers (shown as child views of the MapView, placed by the projection), the info window and the listeners.
// A camera move ends in OnCameraChangeListener.onCameraChangeFinish, delivered on the main thread. A fix from
// the location source moves the camera onto it, as AMap's my-location types do (LOCATE: the first fix only;
// FOLLOW, MAP_ROTATE and LOCATION_ROTATE, the default: every fix; SHOW and the NO_CENTER types: never).
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int WRAP = FrameLayout.LayoutParams.WRAP_CONTENT;
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Its switches are only stored: this stub draws no zoom buttons, compass or my-location
     * button, unlike AMap.
     */
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled, locationActive, paused;
    private Location myLocation;
    private Marker infoMarker;
    private View infoView;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only the style's location type is read here: no dot, accuracy circle or style interval takes
     * effect, unlike AMap's drawn my-location layer.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        if (source != locationSource) {
            stopLocationSource();
            locationSource = source;
        }
        startLocationSource();
    }

    /** true: the location source is activated (at once, or on resume); false: it is deactivated. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationSource();
        } else {
            stopLocationSource();
        }
    }

    /** The last fix the location source handed to the map, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int w = view.getWidth(), h = view.getHeight();
        android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // Before the view is laid out, the screen size stands in for the view size.
        return new Projection(camera, w > 0 ? w : dm.widthPixels, h > 0 ? h : dm.heightPixels, dm.density);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        placeOverlays();
        final CameraPosition position = camera;
        main.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(position);
                cameraListener.onCameraChangeFinish(position);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        ImageView pin = new ImageView(view.getContext());
        if (marker.getIcon() != null) {
            pin.setImageResource(marker.getIcon().getResourceId());
        } else {
            // With no icon, a 16 dp blue dot is drawn in place of AMap's default marker image.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.rgb(0x33, 0x77, 0xFF));
            int size = Math.round(16 * view.getResources().getDisplayMetrics().density);
            dot.setSize(size, size);
            pin.setImageDrawable(dot);
        }
        pin.setOnClickListener(v -> onMarkerTapped(marker));
        markers.put(marker, pin);
        view.addView(pin, new FrameLayout.LayoutParams(WRAP, WRAP));
        placeOverlays();
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        hideInfoWindow();
        for (View pin : markers.values()) {
            view.removeView(pin);
        }
        markers.clear();
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** The adapter's window, else its contents, else a default window with the title and snippet. */
    private void showInfoWindow(Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        hideInfoWindow();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // The contents view is shown bare, without the default window frame that AMap puts around
        // getInfoContents views.
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoView = window;
        view.addView(window, new FrameLayout.LayoutParams(WRAP, WRAP));
        placeOverlays();
    }

    void hideInfoWindow() {
        if (infoView != null) {
            view.removeView(infoView);
        }
        infoView = null;
        infoMarker = null;
    }

    /** Puts each pin's bottom centre on its position and the info window above its marker. */
    void placeOverlays() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::placeOverlays);
            return;
        }
        Projection projection = getProjection();
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            Point p = projection.toScreenLocation(e.getKey().getPosition());
            View pin = e.getValue();
            pin.setX(p.x - pin.getWidth() / 2f);
            pin.setY(p.y - pin.getHeight());
            if (e.getKey() == infoMarker && infoView != null) {
                infoView.setX(p.x - infoView.getWidth() / 2f);
                infoView.setY(p.y - pin.getHeight() - infoView.getHeight());
            }
        }
    }

    /** A drag on the view: the camera target follows the finger; the finish comes with the lift. */
    void panBy(float dx, float dy, boolean finished) {
        // Drags are the only gesture that reaches the camera here: no pinch zoom, rotate, tilt or
        // fling, unlike AMap.
        Projection projection = getProjection();
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        LatLng target = projection.fromScreenLocation(new Point(Math.round(w / 2f + dx), Math.round(h / 2f + dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        placeOverlays();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            if (finished) {
                cameraListener.onCameraChangeFinish(camera);
            }
        }
    }

    CameraPosition currentCamera() {
        return camera;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    void onResume() {
        paused = false;
        startLocationSource();
    }

    void onPause() {
        stopLocationSource();
        paused = true;
    }

    void onDestroy() {
        stopLocationSource();
        clear();
        cameraListener = null;
        markerClickListener = null;
        infoWindowClickListener = null;
        infoWindowAdapter = null;
        locationSource = null;
    }

    private void startLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive && !paused) {
            locationActive = true;
            locationSource.activate(this::onMyLocation);
        }
    }

    private void onMyLocation(Location location) {
        boolean first = myLocation == null;
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        // The rotate types only centre the camera here and keep its bearing, while AMap also turns
        // the map or the dot to the device heading.
        if (location != null && (type == MyLocationStyle.LOCATION_TYPE_LOCATE ? first
                : type >= MyLocationStyle.LOCATION_TYPE_FOLLOW && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)) {
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, camera.tilt, camera.bearing)));
        }
    }

    private void stopLocationSource() {
        if (locationActive && locationSource != null) {
            locationActive = false;
            locationSource.deactivate();
        }
    }
}
