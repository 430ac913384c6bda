/*
 * Holds one string constant naming a custom C2D_MESSAGE permission for the app.
 */
package com.openfeint.api;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pririzo.permission.C2D_MESSAGE";
    }
}
