package mz.co.bci.components.Object;

import mz.co.bci.banking.Public.maps.Marker;

/**
 * One branch or ATM as LocationsData stores it: the same data the map's Marker holds (name, address,
 * region, type, working hours and position).
 */
public class MarkerDetail extends Marker {

    public MarkerDetail(String name, String address, String region, String type, String workingHours,
                        double latitude, double longitude) {
        super(name, address, region, type, workingHours, latitude, longitude);
    }
}
