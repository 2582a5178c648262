/*
 * Mutable holder for one carousel entry. The constructor fills the identity fields, while visible,
 * start, end, pos, scale and alpha keep Java's defaults (false, 0, 0.0) until they are written
 * later.
 */
package ada.carousel;

/**
 * One city of the home carousel. CarouselLayout.placeItem writes its place on the surface, and
 * BarCities draws it there: id is the saved entry's city id, cityId the key its record is stored
 * under ("location" for the location city).
 */
public class CarouselItem {
    public int index;
    public String lang;
    public String id;
    public String cityId;
    public boolean flag;

    public boolean visible;
    public int start;
    public int end;
    public int pos;
    public double scale;
    public double alpha;

    public CarouselItem(int index, String lang, String id, String cityId, boolean flag) {
        this.index = index;
        this.lang = lang;
        this.id = id;
        this.cityId = cityId;
        this.flag = flag;
    }
}
