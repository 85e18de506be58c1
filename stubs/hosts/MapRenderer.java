package hosts;

// Stand-in for the Google Maps renderer, a host that Play services brings and Robolectric lacks:
// without it MapView never hands out a GoogleMap, and nothing asks the coverage tile provider for
// tiles or reports the camera settling. This gives a GoogleMap (play-services-maps' own class) over a
// plain delegate: it keeps the camera of a 256 x 256 pixel view (Web Mercator), and after each camera
// move or new tile overlay it asks every overlay's TileProvider for the visible tiles, keeps them
// and reports camera idle, as the renderer does; markers, icons and other calls get plain values. It draws nothing. Hand `map` to the screen's
// OnMapReadyCallback as MapView would.

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapRenderer {
    private static final int SIZE = 256;

    public final GoogleMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2, maxZoom = 21;
    private Object idleListener;
    private Class<?> idleType;
    /** The tile overlays on the map, each by the delegate object its TileOverlay wraps. */
    private final Map<Object, TileOverlayOptions> overlays = new LinkedHashMap<>();
    private final List<Tile> tiles = Collections.synchronizedList(new ArrayList<>());

    public MapRenderer() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> cameraUpdate(m.getName(), a)));
        // Marker icons come from the renderer too: plain ones here.
        BitmapDescriptorFactory.zza(proxy(zzi.class, (p, m, a) -> none(m)));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> mapCall(m, a)));
    }

    /** Every tile the overlays handed over so far, oldest first. */
    public List<Tile> getTiles() {
        synchronized (tiles) {
            return new ArrayList<>(tiles);
        }
    }

    private Object cameraUpdate(String name, Object[] a) {
        CameraPosition c = camera;
        switch (name) {
            case "newLatLngZoom": return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing));
            case "newLatLng": return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing));
            case "zoomTo": return ObjectWrapper.wrap(new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing));
            case "newCameraPosition": return ObjectWrapper.wrap(a[0]);
            default: return ObjectWrapper.wrap(c); // other updates (bounds, scroll) leave the camera
        }
    }

    private Object mapCall(Method m, Object[] a) throws Exception {
        switch (m.getName()) {
            case "getCameraPosition": return camera;
            case "getProjection":
                return proxy(m.getReturnType(), (p, pm, pa) -> "getVisibleRegion".equals(pm.getName()) ? visibleRegion() : none(pm));
            case "moveCamera":
            // Moves at once, and the callback of an animated move is never called; the map calls
            // onFinish or onCancel.
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                Object update = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                // Only CameraPosition updates move the camera here; bounds and scroll updates
                // leave it and report no idle, unlike the map.
                if (update instanceof CameraPosition) {
                    CameraPosition c = (CameraPosition) update;
                    camera = new CameraPosition(c.target, Math.max(minZoom, Math.min(maxZoom, c.zoom)), c.tilt, c.bearing);
                    render(overlays.values(), true);
                }
                return null;
            // A minimum above the maximum leaves the maximum as it is here; the map raises the
            // maximum to match.
            case "setMinZoomPreference": minZoom = (Float) a[0]; return null;
            case "setMaxZoomPreference": maxZoom = (Float) a[0]; return null;
            case "setOnCameraIdleListener": idleListener = a[0]; idleType = m.getParameterTypes()[0]; return null;
            case "clear": overlays.clear(); return null;
            case "addTileOverlay":
                TileOverlayOptions options = (TileOverlayOptions) a[0];
                // the overlay's delegate: its remove() (zzi in play-services-maps 18.0) takes it off
                Object[] self = new Object[1];
                self[0] = proxy(m.getReturnType(), (p, om, oa) -> {
                    if ("zzi".equals(om.getName())) overlays.remove(self[0]);
                    return none(om);
                });
                overlays.put(self[0], options);
                render(Collections.singletonList(options), false);
                return self[0];
            default: return none(m);
        }
    }

    /** Asks [layers] for the tiles of the view, then reports the camera idle after a [moved] camera. */
    private void render(Iterable<TileOverlayOptions> layers, boolean moved) throws Exception {
        int zoom = (int) camera.zoom;
        int count = 1 << zoom;
        LatLngBounds bounds = visibleRegion().latLngBounds;
        int x0 = tileX(bounds.southwest.longitude, count), x1 = tileX(bounds.northeast.longitude, count);
        int y0 = tileY(bounds.northeast.latitude, count), y1 = tileY(bounds.southwest.latitude, count);
        for (TileOverlayOptions layer : layers) {
            if (layer.getTileProvider() == null) continue;
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    // Called on the thread that moved the camera; the map asks providers on
                    // background threads.
                    Tile tile = layer.getTileProvider().getTile(x, y, zoom);
                    if (tile != null) tiles.add(tile);
                }
            }
        }
        // Runs before the camera call returns; the map reports idle later, on its main thread.
        if (moved && idleListener != null) {
            for (Method m : idleType.getMethods()) {
                if (m.getParameterCount() == 0 && m.getReturnType() == void.class) m.invoke(idleListener);
            }
        }
    }

    private VisibleRegion visibleRegion() {
        double worldPx = SIZE * Math.pow(2, camera.zoom);
        double cx = (camera.target.longitude + 180) / 360 * worldPx;
        double cy = mercatorY(camera.target.latitude) * worldPx;
        LatLng farLeft = point(cx - SIZE / 2.0, cy - SIZE / 2.0, worldPx);
        LatLng nearRight = point(cx + SIZE / 2.0, cy + SIZE / 2.0, worldPx);
        LatLng nearLeft = new LatLng(nearRight.latitude, farLeft.longitude);
        LatLng farRight = new LatLng(farLeft.latitude, nearRight.longitude);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng point(double px, double py, double worldPx) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldPx))));
        return new LatLng(lat, px / worldPx * 360 - 180);
    }

    private static int tileX(double longitude, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor((longitude + 180) / 360 * count)));
    }

    private static int tileY(double latitude, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor(mercatorY(latitude) * count)));
    }

    /** What a delegate call that this stand-in does not serve returns: nothing, or an empty delegate. */
    private static Object none(Method m) {
        Class<?> type = m.getReturnType();
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type.isInterface()) return proxy(type, (p, pm, pa) -> none(pm));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(MapRenderer.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getName() + "@stand-in";
                }
            }
            return handler.invoke(p, m, a);
        });
    }
}
