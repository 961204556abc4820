/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package se.galvolin.rumble;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "se.galvolin.rumble.permission.C2D_MESSAGE";
    }
}
