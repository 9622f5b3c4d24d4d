// Stand-in for a Fabric kit (crash service SDK): a marker base class.
package io.fabric.sdk.android;

public abstract class Kit {
}
