package ada.carousel;

/**
 * One city of the home carousel. CarouselLayout.placeItem writes its place on the surface, and
 * BarCities draws it there.
 */
public class CarouselItem {
    public int index;
    public String lang;
    public String cityId;
    public String title;
    public boolean flag;

    public boolean visible;
    public int start;
    public int end;
    public int pos;
    public double scale;
    public double alpha;

    public CarouselItem(int index, String lang, String cityId, String title, boolean flag) {
        this.index = index;
        this.lang = lang;
        this.cityId = cityId;
        this.title = title;
        this.flag = flag;
    }
}
