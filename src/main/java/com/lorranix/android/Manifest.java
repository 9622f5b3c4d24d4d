/*
 * Declares two permission name constants, each under the package's own permission prefix.
 */
package com.lorranix.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorranix.android.era.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.lorranix.android.era.permission.MAPS_RECEIVE";
    }
}
