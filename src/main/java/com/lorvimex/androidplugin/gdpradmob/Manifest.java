/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package com.lorvimex.androidplugin.gdpradmob;

public final class Manifest {
    public static final class permission {
        public static final String braketodie = "com.kiarygames.braketodie";
    }
}
