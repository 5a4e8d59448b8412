/*
 * Lists systems from the database in either a tiled grid or a one-column list, and opens the
 * detail screen for the system the user taps. The screen's settings live in the "kUserDefaults"
 * preferences: the filter mode, the sort order and the grid flag. reloadGrid reads them on every
 * resume and after each menu or toggle change, then rebuilds the adapter and relabels the top
 * button. The popup menu and the list/grid toggle write those same keys and then reload, so the
 * preferences, not the fields, are the source of truth. A tap stores the row position under
 * "kSystemIdIndex" and the system id under "kSelectedSystemId" before SystemDetailActivity starts.
 */
package com.teldalia.ultimatenes.Systems;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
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

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.TiledGridView;
import com.teldalia.ultimatenes.DB.System;
import com.teldalia.ultimatenes.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemActivity extends ActivityGroup implements PopupMenu.OnMenuItemClickListener {

    /**
     * Shared singleton; its selectedSystem is set here before the detail screen opens.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;

    Button listGridToggleButton;
    Button topMenuButton;

    /**
     * These flags only mirror preferences and are overwritten on every reloadGrid.
     */
    boolean showGrid = false;
    boolean sortAlpha = false;

    /**
     * Screen width in pixels; list mode uses it as the column width.
     */
    int screenWidth = 0;
    /**
     * The default of 128 is replaced in onCreate by 128 dp converted to pixels.
     */
    int gridWidth = 128;
    /**
     * 1 all, 2 collection, 3 wanted list, 4 duplicates, going by the labels that reloadGrid sets.
     */
    int systemListFilterMode = 1;  // all

    TiledGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_list_view);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display size in pixels; only x is kept.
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
        // Reloading on each resume makes the list reflect the stored preferences whenever the
        // screen returns to the front.
        reloadGrid();
    }

    private void reloadGrid(){


        // A stored value outside 1–4 matches no branch below and leaves the button text unchanged.
        systemListFilterMode = preferences.getInt("kSystemListFilterMode", 1);

        if(systemListFilterMode == 1){
            topMenuButton.setText("All Systems");
        }
        else if(systemListFilterMode == 2){
            topMenuButton.setText("Collection");
        }
        else if(systemListFilterMode == 3){
            topMenuButton.setText("Wanted List");
        }
        else if(systemListFilterMode == 4){
            topMenuButton.setText("Duplicates");
        }

        sortAlpha = preferences.getBoolean("kSystemSortAlpha", false);

        showGrid = preferences.getBoolean("kShowSystemGrid", false);


        // The icon shows the mode a tap would switch to: the list icon while the grid is shown,
        // the grid icon otherwise.
        if(showGrid == true){
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        }
        else
        {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));
        }

        MySQLiteHelper db = new MySQLiteHelper(this);

        // The list is final so the click listeners can index the same list the adapter displays.
        final List<System> systems = db.getAllSystems(sortAlpha);

        int systemCount = systems.size();

        if(showGrid == true){

            final SystemGridAdapter adapter = new SystemGridAdapter(this, systems);


            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            // Fixed 128 dp columns, so the number per row depends on the screen width.
            gridView.setColumnWidth(gridWidth);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    SharedPreferences.Editor editor = preferences.edit();
                    // The position is an index into this sorted list. SystemCollectionActivity
                    // reads the same key to index its "kSystemIds" list, so both orders must agree
                    // for it to land on the same system.
                    editor.putInt("kSystemIdIndex", position);
                    editor.apply();

                    appDelegate.selectedSystem = systems.get(position);

                    showSystem();
                }
            });
        }
        else{

            final SystemListAdapter adapter = new SystemListAdapter(this, systems);


            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            // Each column is as wide as the whole screen.
            gridView.setColumnWidth(screenWidth);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("kSystemIdIndex", position);
                    editor.apply();

                    appDelegate.selectedSystem = systems.get(position);


                    showSystem();
                }
            });
        }

        // The label set above gets the count appended, e.g. "Collection" with 42 systems becomes
        // "Collection (42)".
        String titleText = topMenuButton.getText().toString();

        topMenuButton.setText(titleText + " (" + systemCount + ")");

    }

    private void showSystem(){

        // save value
        SharedPreferences.Editor editor = preferences.edit();
        // The id is stored as a string.
        editor.putString("kSelectedSystemId", String.valueOf(appDelegate.selectedSystem.getSystemId()));
        editor.apply();

        Intent i = new Intent(this, SystemDetailActivity.class);
        this.startActivity(i);

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void topMenuButtonClick(View view){

        PopupMenu topMenu = new PopupMenu(this, view, Gravity.CENTER);
        topMenu.setOnMenuItemClickListener(this);
        topMenu.inflate(R.menu.menu_systems);


        // Icons must be forced on before show, or the checkmark set below would not be drawn.
        setForceShowIcon(topMenu);

        // Items 0–4 are visited, so menu_systems needs at least five items; item 4 is the sort
        // entry retitled below. Each title is padded with three spaces and centred. The checkmark
        // goes on the item whose position plus one equals the mode, e.g. mode 3 marks item 2.
        for(int i = 0; i <= 4; i++){
            MenuItem menuItem = topMenu.getMenu().getItem(i);
            SpannableString title = new SpannableString(menuItem.getTitle() + "   ");
            title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length(), 0);
            menuItem.setTitle(title);

            if(systemListFilterMode == i + 1){
                menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            }
        }

        // The sort label names the order a tap would switch to, not the current one.
        if(sortAlpha)
        {
            topMenu.getMenu().getItem(4).setTitle("Sort Chronologically");
        }
        else
        {
            topMenu.getMenu().getItem(4).setTitle("Sort Alphabetically");
        }

        topMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        SharedPreferences.Editor editor = preferences.edit();

        // Each filter case stores mode 1–4, reloads and consumes the click; unknown ids return
        // false.
        switch(item.getItemId()){
            case R.id.allSystemsMenuItem:
                editor.putInt("kSystemListFilterMode", 1);
                editor.apply();

                reloadData();

                return true;

            case R.id.myCollectionMenuItem:
                editor.putInt("kSystemListFilterMode", 2);
                editor.apply();

                reloadData();

                return true;

            case R.id.wantedListMenuItem:
                editor.putInt("kSystemListFilterMode", 3);
                editor.apply();

                reloadData();

                return true;

            case R.id.showDuplicatesMenuItem:
                editor.putInt("kSystemListFilterMode", 4);
                editor.apply();

                reloadData();

                return true;

            case R.id.sortAlphabeticallyMenuItem:
                // This local shadows the field and reads the stored value, so the toggle flips
                // what is persisted.
                boolean sortAlpha = preferences.getBoolean("kSystemSortAlpha", false);

                if(sortAlpha)
                {
                    editor.putBoolean("kSystemSortAlpha", false);
                }
                else
                {
                    editor.putBoolean("kSystemSortAlpha", true);
                }

                editor.apply();

                reloadData();

                return true;

            default:
                return false;
        }
    }

    /**
     * Looks for a field named "mPopup" among those the menu's runtime class declares itself, and
     * calls setForceShowIcon(true) on the object it holds so item icons are drawn. Superclass
     * fields are not searched. Any failure is printed and swallowed, and the menu then shows
     * without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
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

    public void listGridToggleButtonClick(View view){

        if(showGrid){
            showGrid = false;
        }
        else{
            showGrid = true;
        }

        // The icon changes at once; reloadGrid sets it again from the stored flag.
        if(showGrid == true){
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        }
        else{
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("kShowSystemGrid", showGrid);
        // apply updates the in-memory preferences immediately, so the reload below already sees
        // the new flag.
        editor.apply();

        reloadData();
    }

    private void reloadData(){

        // reloadGrid reads this key again itself before using it.
        systemListFilterMode = preferences.getInt("kSystemListFilterMode", 1);

        reloadGrid();
    }

}
