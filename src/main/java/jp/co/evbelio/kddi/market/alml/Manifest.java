/*
 * Exposes the same C2D_MESSAGE permission string from this package's Manifest class.
 */
package jp.co.evbelio.kddi.market.alml;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pririzo.permission.C2D_MESSAGE";
    }
}
