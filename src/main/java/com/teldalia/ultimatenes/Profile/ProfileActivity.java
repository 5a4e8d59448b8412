/*
 * Builds a collection summary screen from owned counts kept in shared preferences and game prices
 * kept in a SQLite table. Each onResume calls loadData, which walks the preference entries, asks
 * priceForType for each priced item's unit price, and renders totals, the most valuable item and
 * the average price per category into a WebView as HTML. priceForType also records title-to-price
 * pairs in three per-category maps, which loadData clears before the walk and reads after it. Two
 * button handlers confirm in dialogs, then either refresh prices through the helper or delete the
 * count entries, and both redraw the page after a one-second delay.
 */
package com.teldalia.ultimatenes.Profile;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileActivity extends ActivityGroup {

    WebView webView;
    /**
     * Created only in the refresh path; submitData dismisses it, so submitData must not run before
     * that path has assigned it.
     */
    ProgressDialog progress;
    MySQLiteHelper sqlHelper;
    /**
     * Assigned in loadData, which onResume runs, so the button handlers and submitData use the
     * instance opened there.
     */
    SharedPreferences preferences;

    /**
     * Maps title to unit price for each owned cartridge and is filled by priceForType during
     * loadData; the two maps below do the same for complete-in-box and new copies. A title reached
     * through several game IDs keeps only the last price written.
     */
    Map<String, Float> cartCollectionDictionary = new HashMap<String, Float>();
    Map<String, Float> completeCollectionDictionary = new HashMap<String, Float>();
    Map<String, Float> newCollectionDictionary = new HashMap<String, Float>();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // activity_profile is shared with the current ProfileActivity: this screen shows its own
        // buttons in place of that screen's header.
        findViewById(R.id.topFrameLayout).setVisibility(View.GONE);
        findViewById(R.id.oldProfileBar).setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Kept for the whole activity for price refresh and network checks; price lookups open
        // their own helper instead.
        sqlHelper = new MySQLiteHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so counts changed on other screens appear here.
        loadData();
    }

    private void loadData() {
        Log.i("EW","[Load Data]");

        String htmlHeader = "<html><head></head><style>body { color: #ffffff; font-family:-apple-system; } b { color: #8FC9FB; } a { color: #7ab6fc; } table td { border: solid 1px #8FC9FB; }</style><body>";
        String htmlFooter = "</body></html>";
        String profileHTMLContent;

        // Must happen before the preference walk: priceForType adds to these maps, and entries
        // from an earlier load would otherwise remain in the maxima and averages.
        cartCollectionDictionary.clear();
        completeCollectionDictionary.clear();
        newCollectionDictionary.clear();

        // Uses the device locale's number layout but always the US dollar as currency, e.g. 12.5
        // shows as $12.50 under a US English locale.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(Currency.getInstance("USD"));

        // Counts sum copies across all games; only carts, complete and new copies add to
        // totalValue, while manuals and boxes are counted but not priced.
        int cartTotal = 0;
        int manualTotal = 0;
        int boxTotal = 0;
        int completeTotal = 0;
        int newTotal = 0;
        float totalValue = 0;

        String cartMostValuableOwned = "N/A";
        String completeMostValuableOwned = "N/A";
        String newMostValuableOwned = "N/A";
        String cartAverageOwned = "N/A";
        String completeAverageOwned = "N/A";
        String newAverageOwned = "N/A";

        // The same store also holds notes and the last update time, so keys are filtered by prefix
        // below.
        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);
        Map<String, ?> allEntries = preferences.getAll();

        // Loop through all stored entries and total up the owned counts and values
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

            String key = entry.getKey();

            // Checked first because note keys also begin with Cart_ and would otherwise be read as
            // cart counts.
            if (!key.startsWith("Cart_Note_")) {
                if (key.startsWith("Cart_")) {
                    // Keys have the form prefix_ID, so Cart_42 gives game ID 42; a key with
                    // nothing after the underscore has no second element and would throw here.
                    String gameID = key.split("_")[1];
                    // Values are parsed from their text form, so each count entry must hold a
                    // whole number; zero or negative counts add nothing and skip the price lookup,
                    // which leaves that game out of the per-category maps.
                    if (Integer.parseInt(entry.getValue().toString()) > 0) {
                        cartTotal += Integer.parseInt(entry.getValue().toString());
                        // Adds unit price times copies, e.g. a cart priced 25.0 and owned twice
                        // adds 50.0; the compound assignment narrows the double product back to
                        // float.
                        totalValue += priceForType("CART", gameID) * Double.parseDouble(entry.getValue().toString());
                    }
                }
                else if (key.startsWith("Manual_")) {
                    // Manuals and boxes need no game ID because they carry no value.
                    if (Integer.parseInt(entry.getValue().toString()) > 0) {
                        manualTotal += Integer.parseInt(entry.getValue().toString());
                    }
                }
                else if (key.startsWith("Box_")) {
                    if (Integer.parseInt(entry.getValue().toString()) > 0) {
                        boxTotal += Integer.parseInt(entry.getValue().toString());
                    }
                }
                else if (key.startsWith("Complete_")) {
                    String gameID = key.split("_")[1];
                    if (Integer.parseInt(entry.getValue().toString()) > 0) {
                        completeTotal += Integer.parseInt(entry.getValue().toString());
                        totalValue += priceForType("CIB", gameID) * Double.parseDouble(entry.getValue().toString());
                    }
                }
                else if (key.startsWith("New_")) {
                    String gameID = key.split("_")[1];
                    if (Integer.parseInt(entry.getValue().toString()) > 0) {
                        newTotal += Integer.parseInt(entry.getValue().toString());
                        totalValue += priceForType("NEW", gameID) * Double.parseDouble(entry.getValue().toString());
                    }
                }
            }
        }

        // Picks the highest unit price with a strict comparison, so on a tie the entry met first
        // in the map's unordered iteration wins.
        if (cartCollectionDictionary.size() > 0) {
            Map.Entry<String, Float> maxEntry = null;

            for (Map.Entry<String, Float> entry : cartCollectionDictionary.entrySet())
            {
                if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0)
                {
                    maxEntry = entry;
                }
            }

            // Formats as title, bullet, price, e.g. a title priced 30.0 becomes that title •
            // $30.00.
            cartMostValuableOwned = maxEntry.getKey() + " • " + numberFormat.format(maxEntry.getValue());

            // A plain mean over distinct titles, not weighted by copies: carts at 10 and 30 owned
            // once and three times give an average of $20.00 while adding $100.00 to the total.
            float average = 0;
            for (float value : cartCollectionDictionary.values()) {
                average += value;
            }
            average /= cartCollectionDictionary.size();

            cartAverageOwned = numberFormat.format(average);
        }

        // Same maximum and mean as for carts, taken over complete-in-box prices.
        if (completeCollectionDictionary.size() > 0) {
            Map.Entry<String, Float> maxEntry = null;

            for (Map.Entry<String, Float> entry : completeCollectionDictionary.entrySet())
            {
                if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0)
                {
                    maxEntry = entry;
                }
            }

            completeMostValuableOwned = maxEntry.getKey() + " • " + numberFormat.format(maxEntry.getValue());


            float average = 0;
            for (float value : completeCollectionDictionary.values()) {
                average += value;
            }
            average /= completeCollectionDictionary.size();

            completeAverageOwned = numberFormat.format(average);
        }

        // Same again for new copies; any category with no priced entries keeps the N/A text set
        // above.
        if (newCollectionDictionary.size() > 0) {
            Map.Entry<String, Float> maxEntry = null;

            for (Map.Entry<String, Float> entry : newCollectionDictionary.entrySet())
            {
                if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0)
                {
                    maxEntry = entry;
                }
            }

            newMostValuableOwned = maxEntry.getKey() + " • " + numberFormat.format(maxEntry.getValue());


            float average = 0;
            for (float value : newCollectionDictionary.values()) {
                average += value;
            }
            average /= newCollectionDictionary.size();

            newAverageOwned = numberFormat.format(average);
        }

        String totalValueString = numberFormat.format(totalValue);

        // One five-column table of the counts, with a title row spanning all columns.
        String topTable = "<table width=100%><tr><td colspan=5 align=center><b>TOTALS</b></td></tr><tr><td align=center>Carts</td><td align=center>Manuals</td><td align=center>Boxes</td><td align=center>Complete</td><td align=center>New</td></tr><tr><td align=center>" + cartTotal + "</td><td align=center>" + manualTotal + "</td><td align=center>" + boxTotal + "</td><td align=center>" + completeTotal +"</td><td align=center>" + newTotal +"</td></tr></table><br />";

        profileHTMLContent = topTable + "<b>Total Value of Collection</b><br />" + totalValueString + "<br /><br />" +
                "<b>Most Valuable Cartridge Owned</b><br />" + cartMostValuableOwned + "<br /><br />" +
                "<b>Most Valuable Complete in Box Owned</b><br />" + completeMostValuableOwned + "<br /><br />" +
                "<b>Most Valuable New (Sealed) Owned</b><br />" + newMostValuableOwned + "<br /><br />" +
                "<b>Average Cartridge Price Owned</b><br />" + cartAverageOwned + "<br /><br />" +
                "<b>Average Complete in Box Price Owned</b><br />" + completeAverageOwned + "<br /><br />" +
                "<b>Average New (Sealed) Price Owned</b><br />" + newAverageOwned + "<br /><br />";

        webView.getSettings().setJavaScriptEnabled(true);
        // Loaded with no base URL and UTF-8 so the bullet in the most-valuable lines renders as
        // written.
        webView.loadDataWithBaseURL(null, htmlHeader + profileHTMLContent + htmlFooter, "text/html", "utf-8", null);
    }

    /**
     * Looks up one game's price in the column matching type (CART, CIB or NEW) and, as a side
     * effect, records the title and that price in the matching map. Returns 0 and records nothing
     * when no row has the ID or when type is none of the three. gameID is placed into the SQL text
     * as is, so it must be a numeric ID.
     */
    public Float priceForType(String type, String gameID) {
        Float result = 0f;

        String query = "SELECT GAME_TITLE, GAME_PRICE_CART, GAME_PRICE_CIB, GAME_PRICE_NEW FROM GAME WHERE GAME_ID = " + gameID;
        // Opens its own helper and database on each call and closes the database before returning,
        // so loadData opens the database once per priced entry.
        MySQLiteHelper priceSQLHelper = new MySQLiteHelper(this);

        SQLiteDatabase database = priceSQLHelper.getReadableDatabase();

        // Run our query
        Cursor cursor = database.rawQuery(query,null);

        if (cursor.moveToFirst()) {
            // Each known type breaks after the first row, so only one matching row is read; an
            // unknown type steps through every row without using any.
            do {
                if (type.equals("CART")) {
                    cartCollectionDictionary.put(cursor.getString(0), cursor.getFloat(1));
                    result = cursor.getFloat(1);
                    break;
                } else if (type.equals("CIB")) {
                    completeCollectionDictionary.put(cursor.getString(0), cursor.getFloat(2));
                    result = cursor.getFloat(2);
                    break;
                } else if (type.equals("NEW")) {
                    newCollectionDictionary.put(cursor.getString(0), cursor.getFloat(3));
                    result = cursor.getFloat(3);
                    break;
                }
            } while (cursor.moveToNext());
        }

        // Close our database
        cursor.close();
        database.close();

        return result;
    }

    /**
     * Runs on the main thread after the progress dialog is shown, so nothing else on that thread
     * runs until submitRatings returns; only then is the dialog dismissed.
     */
    private void submitData() {

        sqlHelper.submitRatings();
        progress.dismiss();

        // Remember when the prices were last updated
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        // The timestamp holds date, time and zone offset and is stored as text under
        // kLastDateUpdated.
        String currentDateTimeString = df.format(new Date());

        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("kLastDateUpdated", currentDateTimeString);
        // apply writes to storage in the background, while the in-memory preferences hold the
        // value at once.
        preferencesEditor.apply();

        // Waits one second, then rebuilds the page from the updated prices.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                webView.reload();
            }
        }, 1000);
    }

    public void refreshButtonClick(View view) {

        AlertDialog.Builder alertDialog;

        // On API 21 and later the dialog uses the platform Material alert theme; older versions
        // use the default theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alertDialog = new AlertDialog.Builder(ProfileActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alertDialog = new AlertDialog.Builder(ProfileActivity.this);
        }

        alertDialog.setTitle("Refresh Prices")
                .setMessage("Would you like to update all game prices to the most recent values? (Requires internet connection)")
                .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Checks connectivity before starting; without a connection only an
                        // informational dialog appears and nothing changes.
                        if (sqlHelper.isNetworkAvailable()) {
                            // Show a progress dialog before posting
                            progress = new ProgressDialog(ProfileActivity.this);
                            progress.setTitle("Please Wait");
                            progress.setMessage("Updating Prices");
                            progress.setCancelable(false);
                            progress.show();

                            // Posting submitData 100 ms later lets the main thread return to its
                            // loop, so the progress dialog can draw before the work starts.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitData();
                                }
                            }, 100);
                        } else {

                            AlertDialog.Builder alertDialog;

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                alertDialog = new AlertDialog.Builder(ProfileActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            }else{
                                alertDialog = new AlertDialog.Builder(ProfileActivity.this);
                            }

                            alertDialog.setTitle("No Internet Access")
                                    .setMessage("A connection to the internet is required to update game prices.")
                                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }})
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // The Cancel and Dismiss buttons have empty listeners, so pressing them only
                    // closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public void clearButtonClick(View view) {

        AlertDialog.Builder alertDialog;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alertDialog = new AlertDialog.Builder(ProfileActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        }else{
            alertDialog = new AlertDialog.Builder(ProfileActivity.this);
        }

        alertDialog.setTitle("Clear Collection")
                .setMessage("Are you sure you want to clear your collection data?")
                .setPositiveButton("Clear", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Handler handler = new Handler();

                        // Removes only keys with the five count prefixes; note keys and any other
                        // entries, such as the last update time, stay.
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        Map<String, ?> allEntries = preferences.getAll();

                        // Remove all collection count entries, keeping cart notes
                        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                            String key = entry.getKey();
                            Log.i("EW","KEY: " + key);

                            if (!key.startsWith("Cart_Note_")) {
                                if (key.startsWith("Cart_")) {
                                    preferencesEditor.remove(key);
                                }
                                else if (key.startsWith("Manual_")) {
                                    preferencesEditor.remove(key);
                                }
                                else if (key.startsWith("Box_")) {
                                    preferencesEditor.remove(key);
                                }
                                else if (key.startsWith("Complete_")) {
                                    preferencesEditor.remove(key);
                                }
                                else if (key.startsWith("New_")) {
                                    preferencesEditor.remove(key);
                                }
                            }
                        }

                        // commit writes synchronously, so storage is updated before the redraw is
                        // scheduled.
                        preferencesEditor.commit();

                        // After one second loadData finds no count keys, so every total becomes 0
                        // and each summary line shows N/A.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                                webView.reload();
                            }
                        }, 1000);


                    }})
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
