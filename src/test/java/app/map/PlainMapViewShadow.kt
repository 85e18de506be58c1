package app.map

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import hosts.MapRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/** The map host under Robolectric: a MapView hands its callback a map of the stand-in renderer, on the main thread. */
@Implements(MapView::class)
class PlainMapViewShadow : ShadowViewGroup() {
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(MapRenderer().map) }
    }
}
