/*
 * Holds the name of a custom permission as a string constant.
 */
package com.king.bifrost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.king.solgard.permission.C2D_MESSAGE";
    }
}
