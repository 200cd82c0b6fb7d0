/*
 * Holds the permission name used for this package's push messages.
 */
package hassan.azizi.parsegardi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "hassan.azizi.parsegardi.permission.C2D_MESSAGE";
    }
}
