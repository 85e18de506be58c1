package maphost;

// Stand-in for the Google Maps renderer, which Play services loads into the app at run time and
// which is absent under Robolectric (there MapView.getMapAsync never calls back and no GoogleMap
// can be had). newMap() gives a GoogleMap whose renderer draws nothing: every call is taken and
// answers with a plain value (no-op, 0, false, or another such plain object where one is due), so
// the app's own map code (markers, camera, style, UI settings) runs. The first call also hands
// CameraUpdateFactory and BitmapDescriptorFactory plain factories, as MapsInitializer does with
// the renderer's own.

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class PlainMapRenderer implements InvocationHandler {
    private static boolean factoriesSet;

    public static synchronized GoogleMap newMap() {
        if (!factoriesSet) {
            CameraUpdateFactory.zza(plain(ICameraUpdateFactoryDelegate.class));
            BitmapDescriptorFactory.zza(plain(zzi.class));
            factoriesSet = true;
        }
        return new GoogleMap(plain(IGoogleMapDelegate.class));
    }

    private static <T> T plain(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new PlainMapRenderer()));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        switch (method.getName()) {
            case "equals": return self == args[0];
            case "hashCode": return System.identityHashCode(self);
            case "toString": return "PlainMapRenderer." + method.getDeclaringClass().getSimpleName();
        }
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        // Markers, UI settings, camera updates and icons are the renderer's objects: plain ones too.
        if (type.isInterface() && type.getName().startsWith("com.google.android.gms.")) return plain(type);
        return null;
    }
}
