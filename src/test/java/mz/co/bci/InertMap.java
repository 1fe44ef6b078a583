package mz.co.bci;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the host part the app's map needs and this machine lacks: the Google Play services
 * maps engine behind GoogleMap, CameraUpdateFactory and BitmapDescriptorFactory. Its delegates draw
 * nothing; they accept every call, report a camera over Mozambique (zoom 6) and a visible region
 * around it, so the app's own map code (LocationsFragment, its cluster renderer) runs unchanged.
 */
final class InertMap {
    private static final LatLng CENTRE = new LatLng(-18.67, 35.53);
    private static final VisibleRegion REGION = new VisibleRegion(new LatLng(-27, 30), new LatLng(-27, 41),
            new LatLng(-10, 30), new LatLng(-10, 41), new LatLngBounds(new LatLng(-27, 30), new LatLng(-10, 41)));

    private InertMap() {
    }

    /** A map as SupportMapFragment hands it to onMapReady, with the factories initialised. */
    static GoogleMap map() {
        CameraUpdateFactory.zza(inert(ICameraUpdateFactoryDelegate.class));
        try {
            Class<?> bitmaps = Class.forName("com.google.android.gms.internal.maps.zzi");
            Method init = BitmapDescriptorFactory.class.getMethod("zza", bitmaps);
            init.invoke(null, inert(bitmaps));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return new GoogleMap(inert(IGoogleMapDelegate.class));
    }

    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            Class<?> r = m.getReturnType();
            if (m.getName().equals("hashCode") && args == null) return System.identityHashCode(proxy);
            if (m.getName().equals("toString") && args == null) return type.getSimpleName();
            if (r == boolean.class) return args != null && args.length == 1 && args[0] == proxy;
            if (r == CameraPosition.class) return new CameraPosition(CENTRE, 6f, 0f, 0f);
            if (r == VisibleRegion.class) return REGION;
            if (r == IObjectWrapper.class) return ObjectWrapper.wrap(new Object());
            if (r == float.class) return m.getName().equals("getMaxZoomLevel") ? 21f : m.getName().equals("getMinZoomLevel") ? 2f : 0f;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            if (r.isInterface() && !r.getName().equals("android.os.IBinder")) return inert(r);
            return null;
        });
    }
}
