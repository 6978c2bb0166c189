/*
 * Holds permission name strings as constants in a nested class, referenced as Manifest.permission
 * fields.
 */
package app.velsavo.urmomentz;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "app.velsavo.urmomentz.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
