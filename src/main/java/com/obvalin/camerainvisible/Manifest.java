package com.obvalin.camerainvisible;

/**
 * Holds permission names as plain string constants, nested under permission.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvalin.caminvisible.permission.C2D_MESSAGE";
    }
}
