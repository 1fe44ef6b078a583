/*
 * Turns branch records into Marker objects, picks a drawable for a branch type code, and adds a
 * branch marker to a GoogleMap. generateMarkers parses the coordinate strings and skips branches
 * whose coordinates do not parse. getIconForBranchType maps a one-character type code to an icon,
 * with the normal icon as fallback. buildBranchMarker uses that same icon and puts the name in the
 * title and the address in the snippet, which the info window adapter then displays.
 */
package mz.co.bci.banking.Public.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.Branch;

public class MapsUtils {

    /**
     * Type codes are matched against the single character of a branch's type string.
     */
    private static final char BRANCH_CORPORATE = 'C';
    private static final char BRANCH_NORMAL = 'N';
    private static final char BRANCH_EXCLUSIVE = 'X';
    private static final char BRANCH_ATM = 'M';


    /**
     * Output keeps the input order, minus skipped branches. For example, latitude "-25.96" parses,
     * while "abc" throws NumberFormatException and that branch is left out.
     */
    public static ArrayList<Marker> generateMarkers(List<Branch> branchList){

        ArrayList<Marker> items = new ArrayList<>();

        for (Branch branch:branchList) {
            try{
                String name = branch.getName();
                String address=branch.getAddress();
                String branch_type = branch.getBranchType();
                String workingHours = branch.getSchedule();
                String region = branch.getRegion();
                double lat = Double.parseDouble(branch.getLatitude());
                double lng = Double.parseDouble(branch.getLongitude());
                Marker marker = new Marker(name,address,region, branch_type, workingHours, lat, lng);
                items.add(marker);
            }catch (NumberFormatException nfe){
                // branches with invalid coordinates are skipped
            }
        }
        return items;
    }

   public static int getIconForBranchType(String branchType) throws NullPointerException {
        // Only exactly one character is matched; for example, "CX" returns the normal icon, not
        // the corporate one.
        if (branchType == null || branchType.isEmpty() || branchType.length() > 1)
            return R.drawable.ic_map_normal;

        // The boxed Character is unboxed for the switch, so it compares against the char
        // constants.
        Character type = branchType.charAt(0);
        switch (type) {
            case BRANCH_CORPORATE:
                return R.drawable.ic_map_corporate;

            case BRANCH_EXCLUSIVE:
                return R.drawable.ic_map_exclusive;

            case BRANCH_NORMAL:
                return R.drawable.ic_map_normal;

            // ATM entries share the normal icon, the same result as the default case.
            case BRANCH_ATM:
                return R.drawable.ic_map_normal;

            default:
                return R.drawable.ic_map_normal;
        }
    }


    public static com.google.android.gms.maps.model.Marker buildBranchMarker(GoogleMap googleMap, Marker marker){
        String name = marker.getName();
        String address = marker.getAddress();
        double lat = marker.getLatitude();
        double lng = marker.getLongitude();
        // The marker is added to the map and returned so the caller can keep a handle to it.
        return googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(name).snippet(address).icon(BitmapDescriptorFactory.fromResource(MapsUtils.getIconForBranchType(marker.getType()))));
    }
}
