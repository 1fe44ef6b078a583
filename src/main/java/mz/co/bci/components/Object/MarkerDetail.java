package mz.co.bci.components.Object;

/**
 * One branch or ATM as LocationsData stores it: name, address, region, type, working hours and
 * position.
 */
public class MarkerDetail {

    private final String name;
    private final String address;
    private final String region;
    private final String type;
    private final String workingHours;
    private final double latitude;
    private final double longitude;

    public MarkerDetail(String name, String address, String region, String type, String workingHours,
                        double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.region = region;
        this.type = type;
        this.workingHours = workingHours;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
