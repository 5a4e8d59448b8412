/*
 * Shows one accessory at a time from an ordered, semicolon-separated id list kept in
 * SharedPreferences, with previous and next buttons stepping through that list. loadAccessory
 * reads the stored index, fetches the accessory from the database and publishes it to AppDelegate
 * and under kSelectedAccessoryId; loadAccessories then builds a horizontal pager with the base
 * image plus one page per variant, and populateTable fills the text rows. A Handler polls the
 * pager every 250 ms, and when the page changes it stores that page under "<id>_Acc_VariantIndex"
 * and refreshes the table 500 ms later. populateTable reads the variant page back from
 * preferences, not from the pager, so the page must be saved before the refresh runs. Tapping an
 * image opens the gallery at that page, and the other rows open a web search, the collection
 * screen or the main screen.
 */
package com.teldalia.ultimatenes.Accessories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.MainActivity;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.DB.AccessoryAvailability;
import com.teldalia.ultimatenes.DB.AccessoryDeveloper;
import com.teldalia.ultimatenes.DB.AccessoryVariant;
import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AccessoryDetailActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    Accessory selectedAccessory;
    AccessoryVariant selectedAccessoryVariant;

    /**
     * Position in accessoryIds, persisted under kAccessoryIdIndex; loadAccessory reads it back
     * from preferences rather than trusting this field.
     */
    int accessoryIndex = 0;
    /**
     * Semicolon-separated accessory ids, in the order the previous and next buttons walk through.
     */
    String accessoryIds = "";
    int accessoryCount = 0;
    String accessoryId;
    String accessoryVariantId;
    /**
     * Suffix for the per-item collection keys: the accessory id alone on page 0, or
     * "<accessoryId>_<variantId>" on a variant page.
     */
    String accessoryIdVariantId;
    /**
     * Last pager page seen by the poll; it starts at -1, so the first poll treats the pager's
     * current page as a change, saving it and refreshing the table.
     */
    int previousIndex;
    /**
     * Pager page: 0 is the base image, and page n shows variant n-1 of the accessory's variant id
     * list.
     */
    int variantPageIndex;
    SharedPreferences preferences;

    Button previousButton;
    Button nextButton;

    TextView titleTextView;
    TextView releaseDateTextView;
    TextView availabilityTextView;
    TextView developedByTextView;
    TextView collectionTextView;
    TextView descriptionTextView;

    TextView looseEstimatedValueTextView;
    TextView cibEstimatedValueTextView;
    TextView newEstimatedValueTextView;

    PagingScrollView accessoryPagingScrollView;
    LinearLayout accessoryLinearLayout;
    ScrollView detailScrollView;

    /**
     * Posts the poll after 250 ms; the runnable posts itself again through start() for as long as
     * started stays true, which makes a repeating loop.
     */
    public void start() {
        started = true;
        handler.postDelayed(runnable, 250);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll stops while the screen is hidden and starts again on resume.
        started = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already reaches start() through loadAccessories, so the first resume finds
        // started true and posts nothing more.
        if (!started) {
            start();
        }
    }

    public void previousButtonClick (View view) {

        accessoryIndex--;
        // Clamps at the first item; a press at index 0 leaves the index at 0.
        if (accessoryIndex < 0) {
            accessoryIndex = 0;
        }

        // The index is saved before loading because loadAccessory takes the index from
        // preferences, not from the field.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kAccessoryIdIndex", accessoryIndex);
        editor.apply();

        loadAccessory();

    }

    public void nextButtonClick (View view) {

        accessoryIndex++;
        // Clamps at the last item; with five ids, a press at index 4 leaves the index at 4.
        if (accessoryIndex > accessoryCount - 1) {
            accessoryIndex = accessoryCount - 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kAccessoryIdIndex", accessoryIndex);
        editor.apply();

        loadAccessory();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_detail);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        accessoryIds = preferences.getString("kAccessoryIds", "");
        // String.split drops trailing empty strings but returns one element for an empty string,
        // so an empty stored list still gives a count of 1.
        accessoryCount = accessoryIds.split(";").length;

        previousIndex = -1;

        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);

        titleTextView = findViewById(R.id.titleTextView);
        releaseDateTextView = findViewById(R.id.releaseDateTextView);
        availabilityTextView = findViewById(R.id.availabilityTextView);
        developedByTextView = findViewById(R.id.developedByTextView);
        collectionTextView = findViewById(R.id.collectionTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        accessoryLinearLayout = findViewById(R.id.accessoryLinearLayout);
        detailScrollView = findViewById(R.id.detailScrollView);

        looseEstimatedValueTextView = findViewById(R.id.looseEstimatedValueTextView);
        cibEstimatedValueTextView = findViewById(R.id.cibEstimatedValueTextView);
        newEstimatedValueTextView = findViewById(R.id.newEstimatedValueTextView);

        loadAccessory();

    }

    private void loadAccessory() {

        // Picks up the index saved by the buttons, or by an earlier session, and uses it to select
        // the id.
        accessoryIndex = preferences.getInt("kAccessoryIdIndex", 0);
        accessoryId = accessoryIds.split(";")[accessoryIndex];

        MySQLiteHelper db = new MySQLiteHelper(this);
        selectedAccessory = db.getAccessoryById(accessoryId);

        // The gallery screen reads the accessory's variant ids from AppDelegate and its id from
        // kSelectedAccessoryId, so both must be set before it opens.
        appDelegate.selectedAccessory = selectedAccessory;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kSelectedAccessoryId", accessoryId);
        editor.apply();

        // Dims and disables the buttons at the ends of the list; with a single id, both are
        // disabled.
        if (accessoryIndex == 0) {
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.5f);
        } else {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.0f);
        }

        if (accessoryIndex == accessoryCount - 1) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        }

        loadAccessories();
        populateTable();

        // Each newly loaded accessory starts at the top of the detail scroll.
        detailScrollView.smoothScrollTo(0, 0);

    }

    private void loadAccessories() {

        // Page count is 1 for the base image plus one page per non-empty variant id: "12;15" gives
        // 3 pages, and "" gives 1.
        String[] accessoryVariantIds = selectedAccessory.getAccessoryVariantIds().split(";");
        int variantCount = 1;
        if (accessoryVariantIds != null && accessoryVariantIds.length > 0) {
            for (int i = 0; i < accessoryVariantIds.length; i++) {
                if (!accessoryVariantIds[i].equals("")) {
                    variantCount++;
                }
            }
        }

        // From here on, accessoryId is the id stored on the database record, and the image names
        // and preference keys are built from it.
        accessoryId = String.valueOf(selectedAccessory.getAccessoryId());

        // Each page takes the container's declared layout size, and the pager is given the page
        // count and page width to snap between pages.
        int width = accessoryLinearLayout.getLayoutParams().width;
        int height = accessoryLinearLayout.getLayoutParams().height;

        accessoryPagingScrollView = new PagingScrollView(this, variantCount, width);
        // Drops the previous accessory's pager so that only the pager for the current item
        // remains.
        accessoryLinearLayout.removeAllViews();
        accessoryLinearLayout.addView(accessoryPagingScrollView);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        String imageName = "";
        LinearLayout.LayoutParams layoutParams;
        ImageView imageView;
        int resId;

        accessoryIdVariantId = accessoryId;
        // Restores the page last viewed for this accessory, so each accessory remembers its own
        // variant.
        variantPageIndex = preferences.getInt(accessoryId + "_Acc_VariantIndex", 0);

        // Load the images
        for (int i = 0; i < variantCount; i++) {

            imageView = new ImageView(this);

            // For the saved page i (i > 0), this records variant id i-1 and the "<id>_<variant>"
            // key built from it.
            if (variantPageIndex > 0) {
                if (i == variantPageIndex) {
                    accessoryIdVariantId = accessoryId + "_" + accessoryVariantIds[i - 1];
                    accessoryVariantId = accessoryVariantIds[i - 1];
                }
            }

            // For accessory 7 with variants "3;9", the drawables are acc_big_7, acc_big_7_3 and
            // acc_big_7_9, on pages 0, 1 and 2.
            if (i == 0) {
                // Base image
                imageName = "acc_big_" + accessoryId;
            } else if (i > 0) {
                // Variant
                imageName = "acc_big_" + accessoryId + "_" + accessoryVariantIds[i - 1];
            }

            // Looks up the drawable by name at runtime; getIdentifier returns 0 when no resource
            // has that name.
            resId = getResources().getIdentifier(imageName, "drawable", getPackageName());
            imageView.setImageResource(resId);
            layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
            imageView.setClickable(true);
            // The tag carries the page number, so the shared click handler knows which page to
            // open in the gallery.
            imageView.setTag(i);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGalleryAtIndex(Integer.valueOf(v.getTag().toString()));
                }
            });

            linearLayout.addView(imageView);

        }

        accessoryPagingScrollView.addView(linearLayout);

        start();
        // The pager is moved to the saved page once its content has been added.
        accessoryPagingScrollView.setPageIndex(variantPageIndex);

    }

    private void showGalleryAtIndex(int index) {

        SharedPreferences.Editor editor = preferences.edit();
        // The gallery reads this value in its onCreate as its starting page, so it has to be
        // written before the activity starts.
        editor.putInt("kSelectedAccessoryIndex", index);
        editor.apply();

        Intent intent = new Intent(this, AccessoryGalleryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    private void populateTable() {

        MySQLiteHelper db = new MySQLiteHelper(this);
        // Formats amounts as US dollars in the device locale's style; in a US locale, 12.5 shows
        // as "$12.50".
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
        nf.setCurrency(Currency.getInstance("USD"));

        // The variant key is worked out again from the saved page, because the poll saves the page
        // before it schedules this refresh.
        accessoryIdVariantId = accessoryId;
        String[] accessoryVariantIds = selectedAccessory.getAccessoryVariantIds().split(";");

        // This local variable hides the field of the same name for the rest of the method.
        int variantPageIndex = preferences.getInt(accessoryId + "_Acc_VariantIndex", 0);
        if (variantPageIndex > 0) {
            accessoryIdVariantId = accessoryId + "_" + accessoryVariantIds[variantPageIndex - 1];
            accessoryVariantId = accessoryVariantIds[variantPageIndex - 1];
        }

        titleTextView.setText(selectedAccessory.getAccessoryTitle());

        String dateString = String.valueOf(selectedAccessory.getAccessoryReleaseDateYear());
        String monthNumber = String.valueOf(selectedAccessory.getAccessoryReleaseDateMonth());

        // Months 1–12 become a name before the year, so month 3 of 1988 shows "March 1988"; any
        // other month leaves just "1988".
        if (monthNumber.equals("1")) {
            dateString = "January " + dateString;
        } else if (monthNumber.equals("2")) {
            dateString = "February " + dateString;
        } else if (monthNumber.equals("3")) {
            dateString = "March " + dateString;
        } else if (monthNumber.equals("4")) {
            dateString = "April " + dateString;
        } else if (monthNumber.equals("5")) {
            dateString = "May " + dateString;
        } else if (monthNumber.equals("6")) {
            dateString = "June " + dateString;
        } else if (monthNumber.equals("7")) {
            dateString = "July " + dateString;
        } else if (monthNumber.equals("8")) {
            dateString = "August " + dateString;
        } else if (monthNumber.equals("9")) {
            dateString = "September " + dateString;
        } else if (monthNumber.equals("10")) {
            dateString = "October " + dateString;
        } else if (monthNumber.equals("11")) {
            dateString = "November " + dateString;
        } else if (monthNumber.equals("12")) {
            dateString = "December " + dateString;
        }

        releaseDateTextView.setText(dateString);

        // Availability id 0 means none is recorded, and the row shows N/A.
        if (selectedAccessory.getAccessoryAvailabilityId() != 0) {
            List<AccessoryAvailability> accessoryAvailabilities = db.getAllAccessoryAvailabilities();
            AccessoryAvailability availability = db.getAccessoryAvailabilityForId(String.valueOf(selectedAccessory.getAccessoryAvailabilityId()), accessoryAvailabilities);
            availabilityTextView.setText(availability.getAccessoryAvailabilityName());
        } else {
            availabilityTextView.setText("N/A");
        }

        // Shows at most the first two developer ids, joined by ", "; any further ids are ignored.
        String[] developerIds = selectedAccessory.getAccessoryDeveloperIds().split(";");
        List<AccessoryDeveloper> accessoryDevelopers = db.getAllAccessoryDevelopers();
        String developerString = db.getAccessoryDeveloperForId(developerIds[0], accessoryDevelopers).getAccessoryDeveloperName();
        if (developerIds.length > 1) {
            developerString += ", ";
            developerString += db.getAccessoryDeveloperForId(developerIds[1], accessoryDevelopers).getAccessoryDeveloperName();
        }
        developedByTextView.setText(developerString);

        // Per-item counts from preferences: -1 means the item is wanted, 1 means one is owned and
        // a larger number is the owned count; 0 or a missing key adds nothing.
        int accessoryLooseCount = preferences.getInt("Acc_" + accessoryIdVariantId, 0);
        int accessoryManualCount = preferences.getInt("AccManual_" + accessoryIdVariantId, 0);
        int accessoryBoxCount = preferences.getInt("AccBox_" + accessoryIdVariantId, 0);
        int accessoryCompleteCount = preferences.getInt("AccComplete_" + accessoryIdVariantId, 0);
        int accessoryNewCount = preferences.getInt("AccNew_" + accessoryIdVariantId, 0);

        String managedString = "";

        if (accessoryLooseCount == -1) {
            managedString += "Want Loose • ";
        } else if (accessoryLooseCount == 1){
            managedString += "Loose • ";
        } else if (accessoryLooseCount > 1) {
            managedString += accessoryLooseCount + " Loose • ";
        }

        if (accessoryManualCount == -1) {
            managedString += "Want Manual • ";
        } else if (accessoryManualCount == 1){
            managedString += "Manual • ";
        } else if (accessoryManualCount > 1) {
            managedString += accessoryManualCount + " Manuals • ";
        }

        if (accessoryBoxCount == -1) {
            managedString += "Want Box • ";
        } else if (accessoryBoxCount == 1){
            managedString += "Box • ";
        } else if (accessoryBoxCount > 1) {
            managedString += accessoryBoxCount + " Boxes • ";
        }

        if (accessoryCompleteCount == -1) {
            managedString += "Want CIB • ";
        } else if (accessoryCompleteCount == 1){
            managedString += "CIB • ";
        } else if (accessoryCompleteCount >= 1) {
            managedString += accessoryCompleteCount + " CIB • ";
        }

        if (accessoryNewCount == -1) {
            managedString += "Want New • ";
        } else if (accessoryNewCount == 1){
            managedString += "New • ";
        } else if (accessoryNewCount >= 1) {
            managedString += accessoryNewCount + " New • ";
        }

        // Cuts the last two characters, the final bullet and space, so loose 1 and manual 2 give
        // "Loose • 2 Manuals "; if nothing is owned or wanted, the row shows "Not Owned".
        if (!managedString.equals("")) {
            managedString = managedString.substring(0, managedString.length() - 2);
        } else {
            managedString = "Not Owned";
        }

        collectionTextView.setText(managedString);

        descriptionTextView.setText(selectedAccessory.getAccessoryDescription());

        // A price is treated as zero when its formatted text equals the formatted 0, and such a
        // price shows as N/A.
        looseEstimatedValueTextView.setText(nf.format(selectedAccessory.getAccessoryPriceLoose()));
        // A zero price shows as N/A.
        if (looseEstimatedValueTextView.getText().toString().equals(nf.format(0))) {
            looseEstimatedValueTextView.setText("N/A");
        }

        cibEstimatedValueTextView.setText(nf.format(selectedAccessory.getAccessoryPriceCib()));
        if (cibEstimatedValueTextView.getText().toString().equals(nf.format(0))) {
            cibEstimatedValueTextView.setText("N/A");
        }

        newEstimatedValueTextView.setText(nf.format(selectedAccessory.getAccessoryPriceNew()));
        if (newEstimatedValueTextView.getText().toString().equals(nf.format(0))) {
            newEstimatedValueTextView.setText("N/A");
        }

        // A variant page overrides only the title, when it is non-empty, and the release date,
        // when the month or year is non-zero; the description and prices stay those of the base
        // accessory.
        if (variantPageIndex > 0) {

            selectedAccessoryVariant = db.getAccessoryVariantForAccessoryVariantId(Integer.valueOf(accessoryVariantId));

            if (!selectedAccessoryVariant.getAccessoryVariantTitle().equals("")) {
                titleTextView.setText(selectedAccessoryVariant.getAccessoryVariantTitle());
            }

            if (selectedAccessoryVariant.getAccessoryVariantReleaseDateMonth() != 0 || selectedAccessoryVariant.getAccessoryVariantReleaseDateYear() != 0) {

                String displayReleaseDateString = "";

                int variantMonth = selectedAccessoryVariant.getAccessoryVariantReleaseDateMonth();
                int variantYear = selectedAccessoryVariant.getAccessoryVariantReleaseDateYear();

                // A variant with a year but month 0 shows the year alone, for example "1991".
                if (selectedAccessoryVariant.getAccessoryVariantReleaseDateMonth() == 0) {
                    displayReleaseDateString = String.valueOf(variantYear);
                } else {
                    String variantMonthString = "";
                    if (variantMonth == 1) {
                        variantMonthString = "January ";
                    } else if (variantMonth == 2) {
                        variantMonthString = "February ";
                    } else if (variantMonth == 3) {
                        variantMonthString = "March ";
                    } else if (variantMonth == 4) {
                        variantMonthString = "April ";
                    } else if (variantMonth == 5) {
                        variantMonthString = "May ";
                    } else if (variantMonth == 6) {
                        variantMonthString = "June ";
                    } else if (variantMonth == 7) {
                        variantMonthString = "July ";
                    } else if (variantMonth == 8) {
                        variantMonthString = "August ";
                    } else if (variantMonth == 9) {
                        variantMonthString = "September ";
                    } else if (variantMonth == 10) {
                        variantMonthString = "October ";
                    } else if (variantMonth == 11) {
                        variantMonthString = "November ";
                    } else if (variantMonth == 12) {
                        variantMonthString = "December ";
                    }
                    displayReleaseDateString = variantMonthString + String.valueOf(variantYear);
                }

                releaseDateTextView.setText(displayReleaseDateString);

            }

        }

    }

    public void closeButtonClick (View view) {

        // Clears the flag before leaving, so the main screen can tell that it need not rebuild its
        // grid.
        appDelegate.reloadGrid = false;

        dismiss();

    }

    private void dismiss() {
        Intent intent = new Intent(this, MainActivity.class);
        SharedPreferences.Editor editor = preferences.edit();
        // Sets kAppMode to 1 and then starts MainActivity, instead of finishing this activity.
        editor.putInt("kAppMode", 1);
        editor.apply();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }


    public void ebayTableRowClick (View view) {

        launchSite("ebay");

    }

    public void amazonTableRowClick (View view) {

        launchSite("amazon");

    }

    private void launchSite(String site) {

        // The accessory title is URL-encoded and appended to a search query that begins with an
        // encoded "NES " prefix.
        String searchKeyword = Uri.encode(selectedAccessory.getAccessoryTitle());
        String urlString = "";

        // Only the names "ebay" and "amazon" are recognised; any other name leaves the URL empty.
        if (site.equals("ebay")) {
            // EBay
            urlString = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?icep_ff3=9&pub=YOUR_PUB_ID&toolid=10001&campid=YOUR_CAMPAIGN_ID&customid=&icep_uq=NES%20" + searchKeyword + "&icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1249&icep_minPrice=&icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";
        } else if (site.equals("amazon")) {
            // Amazon
            urlString = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&index=videogames&keywords=NES%20" + searchKeyword;
        }

        // Hands the URL to whichever app handles ACTION_VIEW, usually a browser.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(i);

    }

    public void collectionTableRowClick (View view) {

        Intent intent = new Intent(this, AccessoryCollectionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    /**
     * True while the poll loop should keep posting itself; onPause clears it, and start() sets it
     * again.
     */
    private boolean started = false;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Acts only when the visible page differs from the last one seen, so an idle pager
            // causes no writes and no refreshes.
            if (previousIndex != accessoryPagingScrollView.getPageIndex()) {
                previousIndex = accessoryPagingScrollView.getPageIndex();
                variantPageIndex = previousIndex;

                SharedPreferences.Editor editor = preferences.edit();
                // Saves the page under this accessory's own key, which both loadAccessories and
                // populateTable read back.
                editor.putInt(accessoryId + "_Acc_VariantIndex", previousIndex);
                editor.apply();

                // Refreshes the rows 500 ms after the page change, once the new page has been
                // saved.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        populateTable();
                    }
                }, 500);
            }

            // Posts the next poll only while the screen is active.
            if (started) {
                start();
            }
        }
    };

}
