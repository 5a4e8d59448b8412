/*
 * Shows the accessory catalogue as a grid of tiles or as a one-column list. A popup menu picks a
 * filter mode and a sort order, and a button flips between the two layouts. Every choice is
 * written to the "kUserDefaults" preferences first and then read back by reloadGrid, so the
 * preferences, not the fields, decide what is shown. onResume, the menu and the toggle all end in
 * that reload. Tapping an entry stores its position and the accessory in the shared AppDelegate
 * before opening the detail screen.
 */
package com.teldalia.ultimatenes.Accessories;

import android.app.ActivityGroup;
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
import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Listens for clicks in its own popup menu, so onMenuItemClick handles every item of the menu
 * built in topMenuButtonClick.
 */
public class AccessoryActivity extends ActivityGroup implements PopupMenu.OnMenuItemClickListener
{
    AppDelegate appDelegate = AppDelegate.getInstance();

    Button listGridToggleButton;
    Button topMenuButton;

    TiledGridView gridView;

    SharedPreferences preferences;

    boolean showGrid = false;
    boolean sortAlpha = false;

    /**
     * Measured once in onCreate and used as the column width in list mode, so a single column
     * spans the screen.
     */
    int screenWidth = 0;
    /**
     * The 128 here is replaced in onCreate by 128 dp converted to pixels, so grid tiles keep the
     * same physical size on any screen density.
     */
    int gridWidth = 128;

    /**
     * Filter mode 1 to 4, matching the labels set in reloadGrid and the menu ids in
     * onMenuItemClick; 1 is used when nothing is stored.
     */
    int accessoryListFilterMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_list_view);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Width in pixels of the default display, read only here at creation.
        display.getSize(size);
        screenWidth = size.x;

        gridWidth = appDelegate.dpToPx(128, this);

        this.listGridToggleButton = findViewById(R.id.listGridToggleButton);
        this.topMenuButton = findViewById(R.id.topMenuButton);

        gridView = findViewById(R.id.gridView);
        gridView.appMode = 2;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is rebuilt each time the screen returns to the front, so stored preferences are
        // read again.
        reloadGrid();
    }

    private void reloadGrid()
    {
        //Load preferences
        accessoryListFilterMode = preferences.getInt("kAccessoryListFilterMode", 1);
        // For modes 1 to 4 the label is reset here, so the count appended at the end of the reload
        // does not pile up across reloads; any other value keeps the previous text.
        if (accessoryListFilterMode == 1)
        {
            topMenuButton.setText("All Accessories");
        }
        else if (accessoryListFilterMode == 2)
        {
            topMenuButton.setText("Collection");
        }
        else if (accessoryListFilterMode == 3)
        {
            topMenuButton.setText("Wanted List");
        }
        else if (accessoryListFilterMode == 4)
        {
            topMenuButton.setText("Duplicates");
        }

        sortAlpha = preferences.getBoolean("kAccessorySortAlpha", false);
        showGrid = preferences.getBoolean("kShowAccessoryGrid", false);

        if (showGrid)
        {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        }
        else
        {
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));
        }

        //Load the list from the database and fill the grid
        final MySQLiteHelper db = new MySQLiteHelper(this);
        // Only the sort flag is passed to the query; both adapters and both click handlers index
        // into this same list.
        final List<Accessory> accessories = db.getAllAccessories(sortAlpha);
        final int accessoryCount = accessories.size();

        // Both branches swap in a fresh adapter and differ only in the adapter class and the
        // column width: tile width for the grid, full screen width for the list.
        if (showGrid)
        {
            final AccessoryGridAdapter adapter = new AccessoryGridAdapter(this, accessories);
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            gridView.setColumnWidth(gridWidth);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    SharedPreferences.Editor defaults = preferences.edit();
                    // The tapped position is stored under kAccessoryIdIndex, the same key the
                    // collection screen reads as its current position.
                    defaults.putInt("kAccessoryIdIndex", position);
                    defaults.apply();

                    // The listener captures this reload's final list, so a position always
                    // resolves against the list the adapter was built from.
                    appDelegate.selectedAccessory = accessories.get(position);
                    showAccessory();
                }
            });
        }
        else //List
        {
            final AccessoryListAdapter adapter = new AccessoryListAdapter(this, accessories);
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            gridView.setColumnWidth(screenWidth);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    SharedPreferences.Editor defaults = preferences.edit();
                    defaults.putInt("kAccessoryIdIndex", position);
                    defaults.apply();

                    appDelegate.selectedAccessory = accessories.get(position);
                    showAccessory();
                }
            });
        }

        //Show the number of accessories in the list
        String titleText = topMenuButton.getText().toString();
        // For example, mode 2 with 12 accessories gives "Collection (12)".
        topMenuButton.setText(titleText + " (" + accessoryCount + ")");
    }

    public void topMenuButtonClick(View view)
    {
        final PopupMenu topMenu = new PopupMenu(this, view, Gravity.CENTER);
        topMenu.setOnMenuItemClickListener(this);
        topMenu.inflate(R.menu.menu_accessories);

        setForceShowIcon(topMenu);

        //Center the titles and mark the active filter
        for (int i = 0; i <= 4; i++)
        {
            MenuItem menuItem = topMenu.getMenu().getItem(i);
            // The trailing spaces pad the title before it is centered across its whole length.
            SpannableString spanString = new SpannableString(menuItem.getTitle() + "   ");
            spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);

            if (accessoryListFilterMode == (i+1))
                menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
        }

        // Item 4 is the sort toggle; its title is replaced by a plain label naming the order a tap
        // would switch to, so the centered span set above does not stay on it.
        if (sortAlpha)
            topMenu.getMenu().getItem(4).setTitle("Sort Chronologically");
        else
            topMenu.getMenu().getItem(4).setTitle("Sort Alphabetically");

        topMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Unknown ids leave result false, reporting the click as not handled.
        boolean result = true;
        SharedPreferences.Editor defaults = preferences.edit();
        switch (item.getItemId())
        {
            case R.id.allAccessoriesMenuItem:
                defaults.putInt("kAccessoryListFilterMode", 1);
                defaults.apply();

                // reloadData reads this value back at once, which works because apply updates the
                // in-memory preferences before the disk write.
                reloadData();
                break;

            case R.id.myCollectionMenuItem:
                defaults.putInt("kAccessoryListFilterMode", 2);
                defaults.apply();

                reloadData();
                break;

            case R.id.wantedListMenuItem:
                defaults.putInt("kAccessoryListFilterMode", 3);
                defaults.apply();

                reloadData();
                break;

            case R.id.showDuplicatesMenuItem:
                defaults.putInt("kAccessoryListFilterMode", 4);
                defaults.apply();

                reloadData();
                break;

            case R.id.sortAlphabeticallyMenuItem:
                // The current order is read from preferences rather than the sortAlpha field, then
                // inverted and stored.
                boolean sortAlphabetically = preferences.getBoolean("kAccessorySortAlpha", false);

                //Save preferences
                if (sortAlphabetically)
                    defaults.putBoolean("kAccessorySortAlpha", false);
                else
                    defaults.putBoolean("kAccessorySortAlpha", true);
                defaults.apply();

                reloadData();
                break;

            default:
                result = false;
        }

        return result;
    }

    /**
     * Uses reflection to reach the PopupMenu's private mPopup helper and call its
     * setForceShowIcon(true), so item icons such as the checkmark are drawn. Only fields declared
     * on the menu's exact runtime class are searched. Any failure is caught and printed, and the
     * menu then shows without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu)
    {
        try
        {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields)
            {
                if ("mPopup".equals(field.getName()))
                {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void showAccessory()
    {
        SharedPreferences.Editor defaults = preferences.edit();
        // Requires appDelegate.selectedAccessory to be set, as both click handlers do just before
        // calling this; the id is stored as a string.
        defaults.putString("kSelectedAccessoryId", String.valueOf(appDelegate.selectedAccessory.getAccessoryId()));
        defaults.apply();

        Intent i = new Intent(this, AccessoryDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void listGridToggleButtonClick(View view)
    {
        if (showGrid)
            showGrid = false;
        else
            showGrid = true;

        if (showGrid)
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null));
        else
            listGridToggleButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kShowAccessoryGrid", showGrid);
        defaults.apply();

        // reloadGrid reads kShowAccessoryGrid back, so the value must be stored before this call.
        reloadData();
    }

    private void reloadData()
    {
        // reloadGrid reads the same key again itself; this read only refreshes the field first.
        accessoryListFilterMode = preferences.getInt("kAccessoryListFilterMode", 1);
        reloadGrid();
    }
}
