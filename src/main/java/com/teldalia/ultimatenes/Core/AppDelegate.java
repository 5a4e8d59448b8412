package com.teldalia.ultimatenes.Core;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.DB.System;

/**
 * One instance for the whole process: the older screens hand the selected item, the list's
 * scroll state and the last query's cursor to each other through it (they pass no intent extras).
 */
public class AppDelegate {
    private static final AppDelegate instance = new AppDelegate();

    public Cursor cursor;
    public System selectedSystem;
    public Accessory selectedAccessory;
    public Game selectedGame;
    public boolean reloadGrid;
    public Parcelable gameListState;

    public static AppDelegate getInstance() {
        return instance;
    }

    /**
     * Pixels for dp on this device's screen, rounded.
     */
    public int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
