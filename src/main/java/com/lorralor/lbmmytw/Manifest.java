/*
 * Holds one permission name string as a constant nested under permission.
 */
package com.lorralor.lbmmytw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorralor.lbman.permission.C2D_MESSAGE";
    }
}
