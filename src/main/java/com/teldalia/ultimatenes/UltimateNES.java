/*
 * Application subclass that only holds a reference to a MainActivity.
 */
package com.teldalia.ultimatenes;

import android.app.Application;

public class UltimateNES extends Application {

    /**
     * Package-private, and null until something in the package assigns it.
     */
    MainActivity mainActivity;

}
