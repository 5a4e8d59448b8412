/*
 * Shows the systems in one TiledGridView that switches between a grid of tiles and a list with one
 * system per row, with a popup menu for the filter mode and the sort order. The settings live in
 * the kUserDefaults preferences: the menu and the toggle button write them, and reloadGrid reads
 * them back, queries the systems from the database and installs a new adapter. onResume runs
 * reloadGrid, so the view is rebuilt each time the screen returns, and onCreate must run first
 * because it fills in the widths and button references that reloadGrid uses.
 */
package com.teldalia.ultimatenes.Systems;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.TiledGridView;
import com.teldalia.ultimatenes.DB.System;
import com.teldalia.ultimatenes.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemListViewActivity extends ActivityGroup implements PopupMenu.OnMenuItemClickListener {

    TiledGridView gridView;

    AppDelegate appDelegate = AppDelegate.getInstance();
    SharedPreferences preferences;

    Button listGridToggleButton, topMenuButton;

    /**
     * These mirror kShowSystemGrid and kSystemSortAlpha, and reloadGrid overwrites them from
     * preferences on each rebuild.
     */
    boolean showGrid = false;
    boolean sortAlpha = false;

    /**
     * Both are pixel widths: screenWidth is the display width, and gridWidth is the tile column
     * width, set in onCreate from 128 dp.
     */
    int screenWidth = 0, gridWidth = 128;

    /**
     * 1 is All Systems, 2 Collection, 3 Wanted List and 4 Duplicates; each value is the menu
     * item's position plus one.
     */
    int systemListFilterMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_list_view);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        gridWidth = appDelegate.dpToPx(128, this);

        listGridToggleButton = findViewById(R.id.listGridToggleButton);

        topMenuButton = findViewById(R.id.topMenuButton);

        gridView = findViewById(R.id.gridView);
        gridView.appMode = 3;
    }


    @Override
    protected void onResume() {
        super.onResume();

        reloadGrid();
    }



    private void reloadGrid() {

        // Here the filter mode only chooses the label text, and a stored value outside 1 to 4
        // leaves the label as it was.
        systemListFilterMode = preferences.getInt("kSystemListFilterMode", 1);
        if(systemListFilterMode == 1) {
            topMenuButton.setText("All Systems");
        }
        else if(systemListFilterMode == 2) {
            topMenuButton.setText("Collection");
        }
        else if(systemListFilterMode == 3) {
            topMenuButton.setText("Wanted List");
        }
        else if(systemListFilterMode == 4) {
            topMenuButton.setText("Duplicates");
        }

        sortAlpha = preferences.getBoolean("kSystemSortAlpha", false);

        showGrid = preferences.getBoolean("kShowSystemGrid", false);

        // The toggle shows the icon of the layout it would switch to, so the list icon appears
        // while the grid is showing.
        if(showGrid == true) {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        }
        else {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));
        }

        MySQLiteHelper db = new MySQLiteHelper(this);
        // sortAlpha sets the order of the database query, and every rebuild fetches new rows
        // instead of reusing the previous list.
        List<System> systems = db.getAllSystems(sortAlpha);

        if(showGrid == true) {

            SystemGridAdapter adapter = new SystemGridAdapter(this, systems);
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            // The new adapter replaces the old one, so the view asks it again for every cell.
            gridView.setAdapter(adapter);

            gridView.setColumnWidth(gridWidth);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Toast.makeText(getApplicationContext(), "System Tapped", Toast.LENGTH_SHORT).show();

                }
            });
        }
        else {

            SystemListAdapter adapter = new SystemListAdapter(this, systems);
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);

            // A column as wide as the screen leaves one row view per line, which makes the same
            // grid behave as a list.
            gridView.setColumnWidth(screenWidth);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Toast.makeText(getApplicationContext(), "System Tapped", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }



    public void topMenuButtonClick(View target) {

        // The menu is rebuilt on every tap so that its checkmark and sort label match the current
        // settings.
        PopupMenu topMenu = new PopupMenu(this, target, Gravity.CENTER);
        topMenu.setOnMenuItemClickListener(this);
        topMenu.inflate(R.menu.menu_systems);

        setForceShowIcon(topMenu);

        // The menu_systems resource must have at least five items, the first four being filter
        // modes and the fifth the sort toggle, because getItem throws for a missing index. Each
        // title gets trailing spaces and is centred.
        for(int i = 0; i <= 4; i++) {
            MenuItem menuItem = topMenu.getMenu().getItem(i);
            SpannableString title = new SpannableString(menuItem.getTitle() + "   ");
            title.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0,
                    title.length(),
                    0);
            menuItem.setTitle(title);

            // Marks the current filter with a checkmark: mode 2, for instance, marks item 1,
            // Collection.
            if(systemListFilterMode == (i+1)) {
                menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            }
        }

        if(sortAlpha == true) {
            // This plain string replaces the centred title that the loop built for item 4, and it
            // names the order that a tap would switch to.
            topMenu.getMenu().getItem(4).setTitle("Sort Chronologically");
        }
        else {
            topMenu.getMenu().getItem(4).setTitle("Sort Alphabetically");
        }

        topMenu.show();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean actionFired = true;

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the reads in reloadData straight afterwards see the new values.
        SharedPreferences.Editor defaults = preferences.edit();

        switch (item.getItemId()) {

            case R.id.allSystemsMenuItem:
                defaults.putInt("kSystemListFilterMode", 1);
                defaults.apply();
                reloadData();
                break;

            case R.id.myCollectionMenuItem:
                defaults.putInt("kSystemListFilterMode", 2);
                defaults.apply();
                reloadData();
                break;

            case R.id.wantedListMenuItem:
                defaults.putInt("kSystemListFilterMode", 3);
                defaults.apply();
                reloadData();
                break;

            case R.id.showDuplicatesMenuItem:
                defaults.putInt("kSystemListFilterMode", 4);
                defaults.apply();
                reloadData();
                break;

            case R.id.sortAlphabeticallyMenuItem:

                // Reads the stored flag instead of the field, which this local hides; the stored
                // value is what gets flipped and takes effect.
                boolean sortAlpha = preferences.getBoolean("kSystemSortAlpha", false);
                if(sortAlpha == true) {
                    defaults.putBoolean("kSystemSortAlpha", false);
                }
                else {
                    defaults.putBoolean("kSystemSortAlpha", true);
                }
                defaults.apply();
                reloadData();
                break;

            default:
                // Returning false reports the click as not handled.
                actionFired = false;
                break;

        }

        return actionFired;
    }


    // Uses reflection on the popup's internal helper so that menu item icons are shown
    public static void setForceShowIcon(PopupMenu popupMenu) {

        try {
            // Looks for the popup helper field by its name, and if no field matches, the loop ends
            // without changing anything.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }




    public void listGridToggleButtonClick(View target) {

        // Flips the in-memory flag and updates the icon at once, then saves the flag so that
        // reloadGrid, which reads it again, keeps the new layout.
        if(showGrid == true) {
            showGrid = false;
        }
        else {
            showGrid = true;
        }

        if(showGrid == true) {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        }
        else {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));
        }

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kShowSystemGrid", showGrid);
        defaults.apply();

        reloadData();
    }



    private void reloadData() {

        // Reads the filter mode again before rebuilding, and reloadGrid then reads all three
        // settings once more.
        systemListFilterMode = preferences.getInt("kSystemListFilterMode", 1);
        reloadGrid();
    }






}
