/*
 * Exposes one permission-name string through a nested permission class.
 */
package com.tencent.tmgp.apollo;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String qpbylwb="getui.permission.GetuiService.com.lorretia.qpbylwb";
    }
}
