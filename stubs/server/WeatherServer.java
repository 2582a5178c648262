package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's weather server, which can't be had: a small HTTP server on loopback that
 * answers the app's own requests, computed from the request, its city list (stubs/server/cities.json)
 * and the present time. The app's addresses stay as written: the JVM's http.proxyHost/http.proxyPort
 * point them at this server (see {@link #useAsProxy()}), which routes by path and ignores the host.
 *
 * <ul>
 * <li>.../local_search.php?city=Q: the cities whose name contains Q;</li>
 * <li>.../local_geo.php?latitude=..&longitude=..[&single=true]: the cities by distance (km), nearest first;</li>
 * <li>.../local_weather.php?city_id=ID&alerts=0|1: the city's current, 48-hour and 16-day record in
 * its own time offset (temperatures in F, wind in mph, pressure in inHg, visibility in miles), or
 * {"message":...} for an unknown city;</li>
 * <li>.../promo.php: no banner; /tiles/...png: a 256x256 tile tinted by its layer.</li>
 * </ul>
 */
public class WeatherServer {

    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /** One city of the data file. */
    static class City {
        String city_id, name, country_code, country, region, population, offset;
        double lat, lon, mean_f, swing_f, day_range_f, humidity, wind_mph, wet;
        List<Map<String, Object>> alerts;
    }

    static class Data {
        List<City> cities;
    }

    private final List<City> cities;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    public WeatherServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            cities = gson.fromJson(r, Data.class).cities;
        }
    }

    /** The server on the given port of 127.0.0.1 (0 picks a free one), with stubs/server/cities.json. */
    public static WeatherServer start(int port) throws IOException {
        WeatherServer s = new WeatherServer(Paths.get("stubs", "server", "cities.json"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's plain-http traffic at this server. */
    public WeatherServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.endsWith("/local_search.php")) {
            body = json(search(q.getOrDefault("city", "")));
        } else if (path.endsWith("/local_geo.php")) {
            body = json(geo(q));
        } else if (path.endsWith("/local_weather.php")) {
            City c = find(q.get("city_id"));
            body = json(c == null ? Map.of("message", "Unknown city") : weather(c, "1".equals(q.get("alerts")), System.currentTimeMillis()));
        } else if (path.endsWith("/promo.php")) {
            body = json(Map.of("promo", "N"));
        } else if (path.contains("/tiles/") && path.endsWith(".png")) {
            body = tile(path);
            type = "image/png";
        } else {
            code = 404;
            body = json(Map.of("message", "Not found"));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private City find(String id) {
        for (City c : cities) if (c.city_id.equals(id)) return c;
        return null;
    }

    private Map<String, Object> row(City c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("city_id", c.city_id);
        m.put("localized_name", c.name);
        m.put("country_code", c.country_code);
        m.put("localized_country", c.country);
        m.put("localized_region", c.region);
        m.put("population", c.population);
        m.put("latitude", String.valueOf(c.lat));
        m.put("longitude", String.valueOf(c.lon));
        return m;
    }

    Map<String, Object> search(String text) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> data = new ArrayList<>();
        for (City c : cities) {
            if (!needle.isEmpty() && c.name.toLowerCase(Locale.ROOT).contains(needle)) data.add(row(c));
        }
        return Map.of("data", data);
    }

    Map<String, Object> geo(Map<String, String> q) {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
        } catch (RuntimeException e) {
            return Map.of("error", "Bad location");
        }
        List<City> sorted = new ArrayList<>(cities);
        sorted.sort(Comparator.comparingDouble(c -> distanceKm(lat, lon, c.lat, c.lon)));
        if ("true".equals(q.get("single"))) sorted = sorted.subList(0, 1);
        List<Map<String, Object>> data = new ArrayList<>();
        for (City c : sorted) {
            Map<String, Object> m = row(c);
            m.put("distance", Math.round(distanceKm(lat, lon, c.lat, c.lon) * 10) / 10.0);
            data.add(m);
        }
        return Map.of("data", data);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A repeatable number in [0, 1) for a city, a day (or hour) and a purpose. */
    private static double noise(City c, long slot, int salt) {
        long h = c.city_id.hashCode() * 0x9E3779B97F4A7C15L + slot * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
        h ^= (h >>> 33);
        h *= 0xFF51AFD7ED558CCDL;
        h ^= (h >>> 33);
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Temperature in F at a local time: season, a per-day drift and the daily swing (warmest at 15h). */
    private static double temperature(City c, Calendar local) {
        double season = Math.cos(2 * Math.PI * (local.get(Calendar.DAY_OF_YEAR) - 200) / 365.0);
        if (c.lat < 0) season = -season;
        long day = local.getTimeInMillis() / 86400000L;
        double hour = local.get(Calendar.HOUR_OF_DAY) + local.get(Calendar.MINUTE) / 60.0;
        return c.mean_f + c.swing_f / 2 * season + (noise(c, day, 1) - 0.5) * 8
                + c.day_range_f / 2 * Math.sin(2 * Math.PI * (hour - 9) / 24.0);
    }

    private static String fmt(double v) {
        return String.valueOf(Math.round(v));
    }

    private static String icon(int precip, double temp, boolean night) {
        if (precip >= 70) return temp < 33 ? "snow" : "rain";
        if (precip >= 50) return temp < 33 ? "light_snow" : "showers";
        if (precip >= 35) return night ? "night_mostly_cloudy" : "mostly_cloudy";
        if (precip >= 20) return night ? "night_partly_cloudy" : "partly_cloudy";
        return night ? "night_clear" : "sunny";
    }

    private static String describe(String icon) {
        switch (icon) {
            case "snow": return "Snow";
            case "rain": return "Rain";
            case "light_snow": return "Light snow";
            case "showers": return "Showers";
            case "mostly_cloudy": case "night_mostly_cloudy": return "Mostly cloudy";
            case "partly_cloudy": case "night_partly_cloudy": return "Partly cloudy";
            case "night_clear": return "Clear";
            default: return "Sunny";
        }
    }

    /** The weather fields of one hour (daily == false) or one day (daily == true). */
    private Map<String, String> conditions(City c, Calendar local, boolean daily) {
        long slot = local.getTimeInMillis() / (daily ? 86400000L : 3600000L);
        long day = local.getTimeInMillis() / 86400000L;
        int hour = local.get(Calendar.HOUR_OF_DAY);
        boolean night = !daily && (hour < 6 || hour >= 21);
        double temp = temperature(c, local);
        int precip = (int) Math.max(0, Math.min(100, Math.round(100 * (c.wet + (noise(c, day, 2) - 0.5) * 0.8 + (noise(c, slot, 3) - 0.5) * 0.1))));
        double wind = c.wind_mph * (0.5 + noise(c, slot, 4));
        int dir = (int) (noise(c, day, 5) * 360);
        int humidity = (int) Math.max(10, Math.min(100, Math.round(c.humidity + (noise(c, slot, 6) - 0.5) * 20)));
        double dew = temp - (100 - humidity) * 9 / 25.0;
        double comfort = temp < 50 ? temp - wind / 3 : temp + (humidity - 40) / 10.0;
        String ic = icon(precip, temp, night);
        int uv = night ? 0 : (int) Math.max(0, Math.round((precip < 35 ? 8 : 3) * Math.cos(Math.toRadians(c.lat)) * (daily ? 1 : Math.max(0, Math.sin(Math.PI * (hour - 6) / 14.0)))));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("icon_name", ic);
        m.put("description", describe(ic));
        m.put("precip_prob", String.valueOf(precip));
        m.put("wind_speed", fmt(wind));
        m.put("wind_dir", String.valueOf(dir));
        m.put("wind_short", DIRS[(int) Math.round(dir / 22.5) % 16]);
        m.put("wind_long", DIRS[(int) Math.round(dir / 22.5) % 16]);
        m.put("humidity", String.valueOf(humidity));
        m.put("dew_point", fmt(dew));
        m.put("comfort", fmt(comfort));
        m.put("baro_pressure", String.format(Locale.US, "%.2f", 29.92 + (noise(c, day, 7) - 0.5) * 0.6));
        m.put("visibility", precip >= 50 ? "4" : "10");
        m.put("uv_index", String.valueOf(uv));
        m.put("uv", uv < 3 ? "Low" : uv < 6 ? "Moderate" : "High");
        m.put("air_quality", String.valueOf((int) (15 + noise(c, day, 8) * 70)));
        if (daily) {
            double mid = temp - c.day_range_f / 2 * Math.sin(Math.PI / 4);
            m.put("high_temp", fmt(mid + c.day_range_f / 2));
            m.put("low_temp", fmt(mid - c.day_range_f / 2));
            m.put("rainfall", precip >= 50 && mid >= 33 ? String.format(Locale.US, "%.2f", precip / 200.0) : "0");
            m.put("snowfall", precip >= 50 && mid < 33 ? String.format(Locale.US, "%.1f", precip / 40.0) : "0");
        } else {
            m.put("temperature", fmt(temp));
        }
        return m;
    }

    /** The city's record at the given instant. */
    Map<String, Object> weather(City c, boolean alerts, long nowMs) {
        TimeZone tz = TimeZone.getTimeZone("GMT" + c.offset);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.00", Locale.US);
        iso.setTimeZone(tz);
        SimpleDateFormat plain = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        plain.setTimeZone(tz);
        String zone = c.offset.replace(":", "");

        Calendar now = Calendar.getInstance(tz, Locale.US);
        now.setTimeInMillis(nowMs);
        Map<String, String> current = conditions(c, now, false);
        current.put("description_sky", current.get("description"));
        current.put("description_precip", Integer.parseInt(current.get("precip_prob")) >= 50 ? current.get("description") : "-");
        current.put("description_temp", "-");
        current.put("description_air", "-");
        current.put("current_elevation", "0");
        current.put("elevation_pressure", "0");
        current.put("geomag", "2");

        List<Map<String, String>> hours = new ArrayList<>();
        Calendar h = (Calendar) now.clone();
        h.set(Calendar.MINUTE, 0);
        h.set(Calendar.SECOND, 0);
        h.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 48; i++) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("iso8601", iso.format(h.getTime()) + zone);
            m.put("day_of_week", DAYS[h.get(Calendar.DAY_OF_WEEK) - 1]);
            m.put("segment", String.valueOf(h.get(Calendar.HOUR_OF_DAY)));
            m.putAll(conditions(c, h, false));
            m.put("geomag", "2");
            hours.add(m);
            h.add(Calendar.HOUR_OF_DAY, 1);
        }

        List<Map<String, String>> days = new ArrayList<>();
        Calendar d = (Calendar) h.clone();
        d.setTimeInMillis(nowMs);
        d.set(Calendar.HOUR_OF_DAY, 12);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        d.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 16; i++) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("iso8601", iso.format(d.getTime()) + zone);
            m.putAll(conditions(c, d, true));
            m.put("geomag", "2");
            days.add(m);
            d.add(Calendar.DAY_OF_MONTH, 1);
        }

        Map<String, Object> w = new LinkedHashMap<>();
        w.put("city_id", c.city_id);
        w.put("local_time_offset", c.offset);
        w.put("local_time_offset_correct", c.offset);
        w.put("reporting_city", c.name);
        w.put("reporting_state", c.region);
        w.put("reporting_country", c.country_code);
        w.put("current", current);
        w.put("forecast_48", hours);
        w.put("forecast_15", days);
        if (alerts && c.alerts != null) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, Object> a : c.alerts) {
                long issued = nowMs - 3600000L;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("message", String.valueOf(a.get("message")));
                m.put("description", String.valueOf(a.get("description")));
                m.put("valid_until", plain.format(nowMs + ((Number) a.get("hours")).longValue() * 3600000L));
                m.put("broadcast_time", plain.format(issued));
                m.put("issued_by", String.valueOf(a.get("issued_by")));
                m.put("issuing_time", plain.format(issued));
                list.add(m);
            }
            w.put("alerts", list);
        }
        return w;
    }

    /** A 256x256 PNG tile, tinted by its layer (the path segment before z/x/y), half transparent. */
    static byte[] tile(String path) throws IOException {
        String[] parts = path.split("/");
        String layer = parts.length >= 5 ? parts[parts.length - 4] : "";
        int rgb = 0x808080 ^ (layer.hashCode() & 0x7F7F7F);
        int size = 256;
        byte[] raw = new byte[size * (size * 4 + 1)];
        for (int y = 0; y < size; y++) {
            int o = y * (size * 4 + 1);
            for (int x = 0; x < size; x++) {
                raw[o + 1 + x * 4] = (byte) (rgb >> 16);
                raw[o + 2 + x * 4] = (byte) (rgb >> 8);
                raw[o + 3 + x * 4] = (byte) rgb;
                raw[o + 4 + x * 4] = (byte) 0x80;
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 1, 0, 0, 0, 1, 0, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
