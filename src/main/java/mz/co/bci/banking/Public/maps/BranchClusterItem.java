package mz.co.bci.banking.Public.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A branch as an item of the map's ClusterManager. Title and snippet are the branch's name and
 * address.
 */
public class BranchClusterItem implements ClusterItem {

    private final LatLng position;
    private final Marker marker;

    public BranchClusterItem(double latitude, double longitude, Marker marker) {
        this.position = new LatLng(latitude, longitude);
        this.marker = marker;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return marker.getName();
    }

    @Override
    public String getSnippet() {
        return marker.getAddress();
    }

    public Marker getMarker() {
        return marker;
    }
}
