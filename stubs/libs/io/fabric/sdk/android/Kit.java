// Stand-in for Fabric's Kit (library not served by any registry): a plain base class.
package io.fabric.sdk.android;

/**
 * Fabric's Kit is generic and declares abstract methods; this one declares none.
 */
public abstract class Kit {
}
