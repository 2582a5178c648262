package ada.touch;

/**
 * Common base of the touch classifiers (PointerTracker, TapDetector).
 */
public abstract class TouchDetector {
}
