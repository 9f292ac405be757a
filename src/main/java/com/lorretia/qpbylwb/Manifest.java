/*
 * Exposes one constant permission name for other code to reference.
 */
package com.lorretia.qpbylwb;

public final class Manifest {
    public static final class permission {
        public static final String qpbylwb="getui.permission.GetuiService.com.lorretia.qpbylwb";
    }
}
