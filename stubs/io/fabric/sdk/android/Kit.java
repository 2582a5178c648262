// Stand-in for Fabric's Kit (the base of Crashlytics).
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, it declares no abstract methods to implement.
 */
public abstract class Kit {
}
