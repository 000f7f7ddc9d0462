/*
 * Holds the MAPS_RECEIVE custom permission name as a constant.
 */
package br.com.renravik;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="br.com.renravik.permission.MAPS_RECEIVE";
    }
}
