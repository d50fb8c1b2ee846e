/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package de.meldalio.hometalk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.meldalio.hometalk.permission.C2D_MESSAGE";
    }
}
