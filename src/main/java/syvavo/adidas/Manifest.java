/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package syvavo.adidas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="syvavo.adidas.permission.C2D_MESSAGE";
    }
}
