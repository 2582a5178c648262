/*
 * Clamps a float to a range: clamp(1.4f, 0f, 1f) gives 1, and clamp(-2f, 0f, 1f) gives 0.
 */
package ada.Carousel;

/**
 * Number helper of the carousel page transformers.
 */
public class MathUtils {

    /**
     * Returns value limited to the range min..max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
