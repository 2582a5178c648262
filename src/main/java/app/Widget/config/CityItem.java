package app.Widget.config;

/**
 * One row of the widget configuration's city list: name, region, city code, country code and
 * whether it is the location entry.
 */
public class CityItem {
    private String name;
    private String region;
    private String code;
    private String countryCode;
    private Boolean location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean isLocation() {
        return location;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }
}
