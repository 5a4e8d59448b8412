package com.teldalia.ultimatenes.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The older list screens' grid (R.id.gridView): a GridView that also carries which list it shows.
 */
public class TiledGridView extends GridView {

    /**
     * 1 games, 2 accessories, 3 systems.
     */
    public int appMode;

    public TiledGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
