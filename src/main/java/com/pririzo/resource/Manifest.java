/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.pririzo.resource;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pririzo.permission.C2D_MESSAGE";
    }
}
