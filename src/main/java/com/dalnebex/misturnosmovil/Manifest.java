/*
 * Holds the C2D_MESSAGE permission name as a constant for code that references it.
 */
package com.dalnebex.misturnosmovil;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalnebex.cgap.permission.C2D_MESSAGE";

    }
}
