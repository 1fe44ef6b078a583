/*
 * Supplies the view shown inside a map marker's info window: an inflated layout whose title view
 * holds the marker's snippet. Because getInfoWindow returns null, the map falls back to
 * getInfoContents and keeps its default window frame around that content.
 */
package mz.co.bci.banking.Public.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import mz.co.bci.R;

public class CustomInfoViewAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater mInflater;

    public CustomInfoViewAdapter(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        final View mContentView = mInflater.inflate(R.layout.item_cluster_detail, null);
        TextView textView = mContentView.findViewById(R.id.title);
        textView.setText(marker.getSnippet());
        return null;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        // A fresh view is inflated on every call. For markers built by
        // MapsUtils.buildBranchMarker, the snippet is the branch address.
        View mContentView = mInflater.inflate(R.layout.item_cluster_detail, null);
        TextView textView = mContentView.findViewById(R.id.title);
        textView.setText(marker.getSnippet());
        return mContentView;
    }
}
