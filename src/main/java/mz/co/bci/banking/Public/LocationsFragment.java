/*
 * Shows bank branch locations on a Google map with clustered markers, a name search box and a
 * detail panel, and follows the device position through the network location provider. Once the
 * map is ready, onMapReady stores it, starts the branch list request through the spice manager and
 * builds the cluster from what LocationsData holds. A successful response adds the parsed markers
 * to LocationsData and builds the cluster again. A tap on a single marker, a row in a cluster's
 * list or a search match all end in onItemClicked, which fills the detail panel and centres the
 * camera. The isLoading flag and the progress menu item are shared by the request, the options
 * menu and onStart, and the spice manager runs only between onStart and onStop.
 */
package mz.co.bci.banking.Public;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.DataRefreshMenuItem;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Public.maps.BranchClusterItem;
import mz.co.bci.banking.Public.maps.ClusterRenderer;
import mz.co.bci.banking.Public.maps.CustomInfoViewAdapter;
import mz.co.bci.banking.Public.maps.LocationAdapter;
import mz.co.bci.banking.Public.maps.MapsUtils;
import mz.co.bci.banking.Public.maps.Marker;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Object.MarkerDetail;
import mz.co.bci.db.LocationsData;
import mz.co.bci.jsonparser.Objects.Branch;
import mz.co.bci.jsonparser.Responseobjs.ResponseBranchList;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

/**
 * Implements DataRefreshMenuItem so the refresh menu action reaches dataRefresh, and
 * OnMapReadyCallback so the getMapAsync call in onCreateView ends in onMapReady.
 */
public class LocationsFragment extends Fragment implements DataRefreshMenuItem, OnMapReadyCallback{

    /**
     * Kept across onCreateView calls; when inflation throws, the view held from an earlier call is
     * returned again.
     */
    private View fragmentView;
    private AutoCompleteTextView autoCompleteTextViewLocation;
    /**
     * Branch detail panel, shown by onItemClicked and hidden by a tap on empty map.
     */
    private View include;
    private ImageView imageView;
    private TextView textViewName;
    private TextView textViewAddress;
    private TextView textViewWorkingHours;
    private TextView textViewRegion;
    private TextView textViewLocations;
    private CardView cardViewZoomOut;
    private CardView cardViewZoomIn;
    private RecyclerView recyclerView;
    /**
     * Stays null until onMapReady runs; the zoom buttons and goToLocation check for that before
     * use.
     */
    private GoogleMap googleMap;
    /**
     * List of the branches in a tapped cluster; a cluster tap opens it only while it is GONE.
     */
    private View includeBranchLocations;
    private static final int MANIFEST_LOCATION_CODE = 100;
    /**
     * Latest network fix, null until the first one arrives.
     */
    Location lastLocation;
    private LocationManager locationManager;
    private LocationListener locationListenerNetwork;
    /**
     * Branch names in LocationsData order, so branches[i] is the name of
     * LocationsData.getMarker(i); searchForBranch relies on this.
     */
    private String[] branches;

    /**
     * True from getBranchList until the response or failure arrives; onStart reads it to restart a
     * request that onStop cancelled.
     */
    boolean isLoading = false;
    private String tag = "LocationsFragment";

    /**
     * Refreshed from the live camera zoom before each zoom button step.
     */
    private float zoomLevel = 17;//default value
    /**
     * Zoom used when centring on a chosen branch or on the user's position.
     */
    private float selectedElementZoomLevel = 15;//default value
    private BaseGetSpiceRequest<ResponseBranchList> branchListSpiceRequest;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the first network fix moves the camera; later fixes just update lastLocation.
     */
    boolean firstTime = true;
    /**
     * onResume runs again when the permission dialog closes, so without this flag a refusal would
     * bring the dialog straight back.
     */
    private boolean locationPermissionRequested = false;
    /**
     * Kept so the next updateBranches call can clear the markers this manager put on the map.
     */
    private ClusterManager< BranchClusterItem > currentClusterManager;

    /**
     * Sets the toolbar title inside Private2Activity or enables the options menu elsewhere, then
     * starts location updates or asks for the permission.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof Private2Activity){
            AppCompatActivity private2Activity;
            private2Activity = (AppCompatActivity) fragmentActivity;
            String title = getResources().getString(R.string.title_tab_locations);
            ActionBarTitle.setToolBarTitleAndHamburgerIcon(private2Activity, title, null);
        }
        else{
            setHasOptionsMenu(true);
        }

        // Below Android 6.0 there is no runtime permission check, so updates start directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getContext() == null || getActivity() == null) {
            updateLocation();
        } else {
            if(ContextCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                // The request goes through this fragment with MANIFEST_LOCATION_CODE, once per
                // fragment instance. onRequestPermissionsResult reacts only to that code.
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    requestPermissions( new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MANIFEST_LOCATION_CODE );
                }
            } else {
                updateLocation();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag, "ContactsFragment onCreateView");

        // A View can have only one parent, so a view from an earlier call is detached first.
        if ( fragmentView != null ) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if ( parent != null ) {
                parent.removeView( fragmentView );
            }
        }
        try {
            fragmentView = inflater.inflate(R.layout.fragment_locations, container, false);
        } catch ( InflateException e )
        {
        }

        // Reached with null only when inflation threw and no earlier view existed.
        if ( fragmentView == null )
        {
            return null;
        }

        autoCompleteTextViewLocation = fragmentView.findViewById( R.id.autoCompleteTextViewLocation );


        ProgressBar progressBar = fragmentView.findViewById(R.id.progressBar);


        include = fragmentView.findViewById(R.id.include);
        textViewName = fragmentView.findViewById(R.id.textViewName);
        textViewAddress = fragmentView.findViewById(R.id.textViewAddress);
        textViewWorkingHours = fragmentView.findViewById(R.id.textViewWorkingHours);
        textViewRegion = fragmentView.findViewById(R.id.textViewRegion);
        textViewLocations = fragmentView.findViewById(R.id.textViewLocations);
        cardViewZoomOut = fragmentView.findViewById( R.id.cardViewZoomOut );
        cardViewZoomIn = fragmentView.findViewById( R.id.cardViewZoomIn );
        CardView cardViewUserLocation = fragmentView.findViewById( R.id.cardViewUserLocation );
        recyclerView = fragmentView.findViewById( R.id.recyclerView );
        imageView = fragmentView.findViewById( R.id.imageView );
        ImageView imageButtonCloseBranchesView = fragmentView.findViewById( R.id.imageButtonCloseBranchesView );
        ImageButton imageButtonClearSearchLocation = fragmentView.findViewById( R.id.imageButtonClearSearchLocation );



        includeBranchLocations = fragmentView.findViewById( R.id.includeBranchLocations );


        // The progress bar and both panels start hidden; taps on markers and clusters reveal the
        // panels.
        progressBar.setVisibility(View.GONE);
        include.setVisibility(View.GONE);
        includeBranchLocations.setVisibility(View.GONE);

        // onMapReady is called on this fragment once the map is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        cardViewUserLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLocation();
            }
        });

        cardViewZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    // Reads the live zoom so pinch gestures are taken into account; a camera at
                    // 14.3 animates to 15.3, and a camera already at the maximum is left alone.
                    zoomLevel = googleMap.getCameraPosition().zoom;
                    if (zoomLevel!=googleMap.getMaxZoomLevel()){
                        zoomLevel++;
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    }
                }
            }
        });

        cardViewZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (googleMap != null) {
                        // Mirrors zoom in: 14.3 goes to 13.3, and nothing happens at the minimum
                        // zoom.
                        zoomLevel = googleMap.getCameraPosition().zoom;
                        if (zoomLevel != googleMap.getMinZoomLevel()){
                            zoomLevel--;
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                        }
                    }
            }
        });

        imageButtonCloseBranchesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                includeBranchLocations.setVisibility(View.GONE);
                includeBranchLocations.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
            }
        });

        imageButtonClearSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextViewLocation.setText("");
            }
        });

        // Picking a dropdown entry puts its text into the field, which searchForBranch then
        // matches.
        autoCompleteTextViewLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchForBranch();
            }
        });

        // Any editor action runs the search; returning true consumes the action.
        autoCompleteTextViewLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {


                searchForBranch();
                return true;
            }
        });

        return fragmentView;
    }


    /**
     * Only a grant of the first requested permission starts updates; a refusal leaves location off
     * for this fragment instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MANIFEST_LOCATION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }

    /**
     * Registers this fragment as BaseActivity.currentFragment, keeps the refresh item in progress
     * and shows the spinner view if a request is still running.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        BaseActivity.currentFragment = this;
        progress = menu.findItem(R.id.menu_refresh);
        menu.findItem(R.id.menu_refresh).setVisible(true);

        if (isLoading) {
            progress.setActionView(R.layout.refresh_menu_item);
        }
    }
    /**
     * Null until onPrepareOptionsMenu runs.
     */
    MenuItem progress;
    @Override
    public void dataRefresh() {
        progress.setActionView(R.layout.refresh_menu_item);
        getBranchList();
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // The my-location layer is enabled only when the coarse location permission is held.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Starts from the map's current zoom rather than the default in zoomLevel.
        zoomLevel = googleMap.getCameraPosition().zoom;
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        // Stored before getBranchList and updateBranches, which both use the map.
        this.googleMap = googleMap;
        getBranchList();
        // Draws whatever LocationsData already holds while the request is in flight; the response
        // triggers a second rebuild.
        updateBranches();
    }

    /**
     * This does nothing until a location fix has arrived and the map is ready.
     */
    private void goToLocation() {
        if (lastLocation != null && googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), selectedElementZoomLevel));
        }
    }

    /**
     * Each call replaces branchListSpiceRequest, so onStop cancels the latest request.
     */
    private void getBranchList(){
        isLoading = true;
        branchListSpiceRequest = new BaseGetSpiceRequest<>( ResponseBranchList.class, getParentFragmentManager() , null, "json/pub/gen/brch/lst" );
        branchListSpiceRequest.setRetryPolicy( null );
        spiceManager.execute( branchListSpiceRequest , new BranchListRequestListener() );
    }

    /**
     * A response whose type is null is treated as success and its branches are stored and drawn;
     * any other response only clears the spinner.
     */
    public void onRequestBranchListComplete( ResponseBranchList responseData ) {
        isLoading = false;
        if(progress!=null) {
            progress.setActionView(null);
        }
        if ( responseData != null && responseData.getType() == null )
        {
            LocationsData.addLocations(generateMarkers(responseData.getBranchList()));
            updateBranches();
        }

    }

    /**
     * Turns each Branch into a MarkerDetail, parsing its coordinate strings; a latitude such as
     * "-25,96" with a comma makes Double.parseDouble throw, and that branch is logged and left out
     * while the rest are kept.
     */
    private ArrayList<MarkerDetail> generateMarkers( List<Branch> branchList )
    {
        ArrayList <MarkerDetail> markers = new ArrayList<>();
        for(Branch branch : branchList){
            try
            {
                String name = branch.getName();
                String address = branch.getAddress();
                String type = branch.getBranchType();
                String workingHours = branch.getSchedule();
                String region = branch.getRegion();
                double latitude = Double.parseDouble(branch.getLatitude());
                double longitude = Double.parseDouble(branch.getLongitude());
                markers.add(new MarkerDetail(name, address, region, type, workingHours, latitude, longitude));
            } catch (NumberFormatException e){
                Log.d(tag, "Branch "+ branch.getName()+" ignored from list because of exception parsing GPS position: "+e.getMessage());
            }
        }

        return markers;
    }

    /**
     * Rebuilds the cluster manager, the search names and the map listeners from LocationsData;
     * called after the map is ready and after each successful response.
     */
    private void updateBranches(){
        if(progress!=null && isLoading) progress.setActionView( R.layout.refresh_menu_item);

        // Clearing and re-clustering the old manager removes its markers from the map before the
        // new manager adds its own.
        if (currentClusterManager != null) {
            currentClusterManager.clearItems();
            currentClusterManager.cluster();
        }
        ClusterManager< BranchClusterItem > clusterManager = new ClusterManager< BranchClusterItem >( getActivity(), googleMap );
        currentClusterManager = clusterManager;
        // With a count of zero the array is empty, no adapter or listeners are set, and a search
        // finds nothing.
        branches = new String[LocationsData.getCount()];
        if(LocationsData.getCount()>0) {
            for (int i = 0; i < LocationsData.getCount(); i++) {
                Marker marker = LocationsData.getMarker(i);

                BranchClusterItem branchClusterItem =
                        new BranchClusterItem(marker.getLatitude(), marker.getLongitude(), marker);
                clusterManager.addItem(branchClusterItem);
                // Stored at the same index i as the marker, which keeps branches in step with
                // LocationsData.
                branches[i] = branchClusterItem.getMarker().getName();
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, branches);
            autoCompleteTextViewLocation.setAdapter(arrayAdapter);

            clusterManager.setRenderer(new ClusterRenderer(getContext(), googleMap, clusterManager));

            clusterManager.getMarkerCollection().setInfoWindowAdapter(new CustomInfoViewAdapter(LayoutInflater.from(getActivity())));
            clusterManager.getClusterMarkerCollection().setInfoWindowAdapter(new CustomInfoViewAdapter(LayoutInflater.from(getActivity())));

            // Returning true consumes the tap, so the map's own marker handling is skipped and
            // only the detail panel opens.
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<BranchClusterItem>() {
                @Override
                public boolean onClusterItemClick(BranchClusterItem branchClusterItem) {
                    onItemClicked(branchClusterItem.getMarker());
                    return true;
                }
            });

            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<BranchClusterItem>() {

                @Override
                public boolean onClusterClick(Cluster<BranchClusterItem> cluster) {

                    // Copies the cluster's items into a list for the count text and the list
                    // adapter.
                    List<BranchClusterItem> markers = new ArrayList<BranchClusterItem>(cluster.getItems());
                    //Only open the branch list when it is not already shown
                    if(includeBranchLocations.getVisibility()==View.GONE){
                        textViewLocations.setText(markers.size() + " " + getString(R.string.title_tab_locations));
                        // This steps one level from the live camera zoom, so a cluster tapped
                        // at 12 opens at 13.
                        zoomLevel = googleMap.getCameraPosition().zoom +1;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),zoomLevel));
                        includeBranchLocations.setVisibility(View.VISIBLE);
                        includeBranchLocations.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));

                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // A row tap closes this list and opens the detail panel through the
                        // fragment's onItemClicked.
                        recyclerView.setAdapter(new LocationAdapter(markers) {
                            @Override
                            public void onItemClicked(BranchClusterItem branchClusterItem) {
                                LocationsFragment.this.onItemClicked(branchClusterItem.getMarker());
                            }
                        });
                    }
                    return true;
                }
            });


            // Clusters the new items, then routes camera idle, marker and info window events to
            // this manager, replacing the listeners set by any earlier rebuild.
            clusterManager.cluster();
            googleMap.setOnCameraIdleListener(clusterManager);
            googleMap.setOnMarkerClickListener(clusterManager);
            googleMap.setOnInfoWindowClickListener(clusterManager);
            // A tap on empty map hides the detail panel.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    setViewGone(include);
                }
            });
        }



    }




    /**
     * Closes the cluster list if it is open, shows the detail panel with the branch's fields and
     * centres the camera on it at selectedElementZoomLevel.
     */
    private void onItemClicked(Marker marker) {
        if(includeBranchLocations.getVisibility()==View.VISIBLE) {
            includeBranchLocations.setVisibility(View.GONE);
            includeBranchLocations.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
        }
        setViewVisible(include);

        textViewName.setText(marker.getName());
        textViewAddress.setText(marker.getAddress());
        textViewWorkingHours.setText(marker.getWorkingHours());
        textViewRegion.setText(marker.getRegion());
        // The icon is chosen from the branch type through MapsUtils.
        imageView.setImageResource(MapsUtils.getIconForBranchType(marker.getType()));
        LatLng pos = new LatLng(marker.getLatitude(),marker.getLongitude());

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos,selectedElementZoomLevel));


    }

    /**
     * Acts only when the view is GONE, so repeated taps don't replay the slide-in; the zoom
     * buttons slide in together with the panel.
     */
    public void setViewVisible(View view){
        if(view.getVisibility()==View.GONE) {
            view.setVisibility(View.VISIBLE);
            cardViewZoomIn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
            cardViewZoomOut.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
        }
    }


    /**
     * Acts only when the view is VISIBLE, so a map tap with the panel already hidden plays no
     * animation.
     */
    public void setViewGone(View view){
        if(view.getVisibility()==View.VISIBLE) {
            view.setVisibility(View.GONE);
            cardViewZoomIn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
            cardViewZoomOut.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
        }
    }


    /**
     * Each call builds a new network listener and stores it in locationListenerNetwork, which
     * onPause later removes.
     */
    public void updateLocation(){
        locationManager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );
        locationListenerNetwork = new LocationListener()
        {
            public void onLocationChanged(Location location)
            {
                // Every fix replaces lastLocation, which the user-location button uses.
                lastLocation = location;
                if(firstTime) {
                    firstTime = false;
                    goToLocation();
                }

            }

            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            public void onProviderEnabled(String provider)
            {
            }

            public void onProviderDisabled(String provider)
            {
            }
        };
        // Created but never registered
        LocationListener locationListenerGPS = new LocationListener()
        {
            public void onLocationChanged(Location location)
            {
                lastLocation = location;
            }

            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            public void onProviderEnabled(String provider)
            {
            }

            public void onProviderDisabled(String provider)
            {
            }
        };
        // On API 23 and above updates are registered only with the permission. A minimum
        // time and distance of 0 deliver every network fix.
        if (Build.VERSION.SDK_INT >= 23) {
            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
                return;
        }
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork );
    }

    /**
     * Stops network updates while paused; without the permission no updates were registered, so it
     * returns early.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            return;
        if(locationManager!=null && locationListenerNetwork!= null)
        locationManager.removeUpdates( locationListenerNetwork );
    }

    /**
     * Matches the typed text exactly and case-sensitively against branches, so "Sede" does not
     * find "SEDE"; a match opens that branch like a marker tap.
     */
    private void searchForBranch() {
        if(branches!=null && getBranchPositionByName(autoCompleteTextViewLocation.getText().toString())!=-1)
        onItemClicked(LocationsData.getMarker(getBranchPositionByName(autoCompleteTextViewLocation.getText().toString())));
    }

    /**
     * Linear scan that returns the index of the first equal name, so with duplicate names the
     * later branch is never reached; -1 means no match.
     */
    private int getBranchPositionByName(String name) {
        int i=0;
        for (String branchName: branches){
            if(branchName.equals(name))
                return i;
            else
                i++;
        }
        return -1;
    }


    /**
     * Routes the spice manager's result back to the fragment; a failure only clears the loading
     * state and the spinner.
     */
    private final class BranchListRequestListener implements RequestListener< ResponseBranchList > {

        @Override
        public void onRequestFailure( SpiceException spiceException )
        {
            isLoading = false;
            if(progress!=null) {
                progress.setActionView(null);
            }
        }

        @Override
        public void onRequestSuccess( ResponseBranchList responseBranchList )
        {
            onRequestBranchListComplete( responseBranchList );
        }
    }

    /**
     * Binds the spice manager to the activity and reattaches a listener to a branch list request
     * still pending with no cache key.
     */
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseBranchList.class,null, new BranchListRequestListener() );
        // A request cancelled in onStop is started again.
        if (isLoading) {
            getBranchList();
        }

    }

    /**
     * Cancels the current request and stops the spice manager; isLoading is left as it was so
     * onStart can send the request again.
     */
    @Override
    public void onStop() {
        if(branchListSpiceRequest!=null) {
            branchListSpiceRequest.cancel();
        }

        if( spiceManager.isStarted() )
        {
            spiceManager.shouldStop();
        }

        super.onStop();
    }
}
