/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.calmeto.SendMMS3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calmeto.SendMMS3.permission.C2D_MESSAGE";
    }
}
