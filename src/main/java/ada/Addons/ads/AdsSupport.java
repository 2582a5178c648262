/*
 * Empty class in the ads package, declaring no members or behavior.
 */
package ada.Addons.ads;

public class AdsSupport {
}
