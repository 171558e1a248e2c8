// Stand-in for Fabric's Kit (Fabric and Crashlytics are served from no registry here): the base type of what Fabric.with starts.
package io.fabric.sdk.android;

/** A component started by {@link Fabric#with}; here it only names itself. */
public abstract class Kit {

    public abstract String getIdentifier();
}
