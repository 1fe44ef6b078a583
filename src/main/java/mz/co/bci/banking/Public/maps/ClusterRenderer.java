/*
 * Draws branch items on a Google map, grouped into clusters where needed. A single item gets an
 * icon chosen from its branch type through MapsUtils. A cluster gets a generated bitmap showing
 * its item count over a cluster background drawable. The base DefaultClusterRenderer decides when
 * items and clusters are drawn and calls these hooks before each marker is added.
 */
package mz.co.bci.banking.Public.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import mz.co.bci.R;

public class ClusterRenderer extends DefaultClusterRenderer<BranchClusterItem> {
    /**
     * Kept so the cluster hook can build icon generators, load drawables and inflate layouts.
     */
    private Context context;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<BranchClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(BranchClusterItem item, MarkerOptions markerOptions) {
        // Unknown, empty or multi-character type codes fall back to the normal icon inside
        // getIconForBranchType.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(MapsUtils.getIconForBranchType(item.getMarker().getType())));
    }

    @Override
    protected void onClusterItemRendered(BranchClusterItem clusterItem, com.google.android.gms.maps.model.Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<BranchClusterItem> cluster, MarkerOptions markerOptions) {
        // A new generator is built for every cluster render, so no background or content carries
        // over from one cluster to the next.
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setBackground(context.getResources().getDrawable(R.drawable.ic_map_cluster));
        LayoutInflater inflater =(LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the layout is only rendered into a bitmap and never
        // attached to a window.
        View layout =  inflater.inflate(R.layout.item_cluster_view, null, false);
        TextView view = layout.findViewById(R.id.textView);
        // The label is the item count, so a cluster of 12 branches shows "12".
        view.setText(String.valueOf(cluster.getSize()));
        iconGenerator.setContentView(layout);
        iconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        // makeIcon() without text renders the content view set just above, so the bitmap shows the
        // inflated layout with the count.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }
}
