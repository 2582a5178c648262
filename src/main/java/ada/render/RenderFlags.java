/*
 * Holds renderer feature flags as static volatile booleans, so writes on one thread are seen by
 * reads on another. The setters each write one flag, and resetAll clears all nine. The three has*
 * queries combine groups of flags with the non-short-circuit OR operator.
 */
package ada.render;

public class RenderFlags {

    static volatile boolean sun;
    static volatile boolean skybox;
    static volatile boolean atmosphere;
    static volatile boolean cloudsNight;
    static volatile boolean clouds;
    static volatile boolean specular;
    static volatile boolean bump;
    static volatile boolean wallpaperMode;
    static volatile boolean widgetMode;


    /**
     * Clears both mode flags along with the effect flags.
     */
    public static void resetAll() {
        bump = false;
        atmosphere = false;
        clouds = false;
        cloudsNight = false;
        skybox = false;
        specular = false;
        sun = false;
        wallpaperMode = false;
        widgetMode = false;
    }

    public static void setWallpaperMode(boolean value) {
        wallpaperMode = value;
    }

    public static void setWidgetMode(boolean value) {
        widgetMode = value;
    }

    public static void setSkybox(boolean value) {
        skybox = value;
    }

    public static boolean hasAtmosphereOrBump() {
        // The non-short-circuit | reads both volatile flags every time.
        return atmosphere | bump;
    }

    public static void setAtmosphere(boolean value) {
        atmosphere = value;
    }

    public static void setBump(boolean value) {
        bump = value;
    }

    public static void setClouds(boolean value) {
        clouds = value;
    }

    public static void setCloudsNight(boolean value) {
        cloudsNight = value;
    }

    public static boolean hasCloudsOrCloudsNight() {
        return clouds | cloudsNight;
    }

    public static void setSun(boolean value) {
        sun = value;
    }

    public static boolean hasAnyEffect() {
        // Clouds and cloudsNight are left out, so clouds alone make this false; any one of the
        // five listed flags makes it true.
        return atmosphere | bump | specular | sun | skybox;
    }
}
