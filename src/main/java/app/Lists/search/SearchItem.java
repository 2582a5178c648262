/*
 * Plain holder of five display strings, all public and mutable; the constructor stores them as
 * given, so null or empty values reach the adapter unchanged.
 */
package app.Lists.search;

/**
 * One row of the city search results: the texts SearchAdapter shows for a found city.
 */
public class SearchItem {
    public String cityName;
    public String stateName;
    public String countryName;
    public String distance;
    public String countryCode;

    public SearchItem(String cityName, String stateName, String countryName, String distance, String countryCode) {
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryName = countryName;
        this.distance = distance;
        this.countryCode = countryCode;
    }
}
