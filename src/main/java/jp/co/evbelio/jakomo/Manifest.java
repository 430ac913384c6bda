package jp.co.evbelio.jakomo;

public final class Manifest {
    public static final class permission {
        /**
         * Declares the same pririzo permission string as the other Manifest classes.
         */
        public static final String C2D_MESSAGE = "com.pririzo.permission.C2D_MESSAGE";
    }
}
