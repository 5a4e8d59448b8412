/*
 * Shows the detail page for one system picked from a semicolon-separated id list held in shared
 * preferences, with a sideways paging strip of images for the base system and each of its
 * variants. The stored index "kSystemIdIndex" picks the system: loadSystem reads it, loads the
 * record, rebuilds the pager through loadSystems and fills the text fields through populateTable.
 * A handler polls the pager every 250 ms. When the page changes, it saves the page under a
 * per-system key and fills the fields again. populateTable therefore reads the variant page from
 * preferences, not from the pager. The chosen system and image index are also left in preferences
 * and the shared AppDelegate for the gallery screen.
 */
package com.teldalia.ultimatenes.Systems;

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
import com.teldalia.ultimatenes.DB.SystemAvailability;
import com.teldalia.ultimatenes.DB.SystemDeveloper;
import com.teldalia.ultimatenes.DB.SystemVariant;
import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SystemDetailActivity extends Activity {

    /**
     * Shared singleton; loadSystem puts the current system record here, and the gallery screen
     * reads it from here.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Button previousButton;
    Button nextButton;
    TextView titleTextView;
    TextView releaseDateTextView;
    TextView availabilityTextView;
    TextView developedByTextView;
    TextView collectionTextView;
    TextView descriptionTextView;
    LinearLayout systemLinearLayout;
    ScrollView detailScrollView;
    TextView looseEstimatedValueTextView;
    TextView cibEstimatedValueTextView;
    TextView newEstimatedValueTextView;

    SystemVariant selectedSystemVariant;
    com.teldalia.ultimatenes.DB.System selectedSystem;
    PagingScrollView systemPagingScrollView;

    SharedPreferences preferences;
    /**
     * Position in systemIds; loadSystem rereads it from preferences, so anything that changes it
     * must store it there first.
     */
    int systemIndex = 0;
    String systemId;
    /**
     * Read once in onCreate; systemCount is the number of pieces this string splits into on ";".
     */
    String systemIds = "";
    int systemCount = 0;

    String systemVariantId;
    /**
     * Key suffix for the per-item collection counts: the bare system id on page 0, or
     * "<systemId>_<variantId>" on a variant page.
     */
    String systemIdVariantId;
    /**
     * Page 0 is the base system; page n is the variant at position n-1 in the system's variant id
     * list.
     */
    int variantPageIndex;
    int previousIndex;

    /**
     * While true, each poll posts the next one; onPause sets it false so the chain stops.
     */
    private boolean started = false;
    private Handler handler = new Handler();
    // Polls the variant pager; when the page changes, stores the index and refreshes the details.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: a swipe from page 0 to page 2 sets previousIndex to 2, stores 2 under
            // "<systemId>_Sys_VariantIndex", and 500 ms later populateTable shows the second
            // variant in the list.
            if (previousIndex != systemPagingScrollView.getPageIndex()) {
                previousIndex = systemPagingScrollView.getPageIndex();

                // Keeps the field in step with the page that was just stored.
                variantPageIndex = previousIndex;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(systemId + "_Sys_VariantIndex", previousIndex);
                editor.apply();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        populateTable();
                    }
                }, 500);
            }

            // Posts the next poll only while polling is active.
            if (started) {
                start();
            }
        }
    };

    /**
     * Marks polling active and queues the poll 250 ms later; loadSystems also calls this each time
     * a system is loaded.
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
        if (!started) {
            start();
        }
    }

    /**
     * Steps back one system, clamped at 0, and stores the index, because loadSystem takes the
     * index from preferences and not from the field.
     */
    public void previousButtonClick(View view) {
        systemIndex--;

        if (systemIndex < 0) {
            systemIndex = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kSystemIdIndex", systemIndex);
        editor.apply();

        loadSystem();
    }

    /**
     * Steps forward one system, clamped at systemCount - 1; with three ids an index of 2 stays at
     * 2.
     */
    public void nextButtonClick(View view) {
        systemIndex++;

        if (systemIndex > systemCount - 1) {
            systemIndex = systemCount - 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kSystemIdIndex", systemIndex);
        editor.apply();

        loadSystem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_detail);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        systemIds = preferences.getString("kSystemIds", "");
        systemCount = systemIds.split(";").length;

        // -1 never matches a pager page, so the first poll after a load always counts as a change
        // and stores and shows the current page.
        previousIndex = -1;

        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        titleTextView = findViewById(R.id.titleTextView);
        releaseDateTextView = findViewById(R.id.releaseDateTextView);
        availabilityTextView = findViewById(R.id.availabilityTextView);
        developedByTextView = findViewById(R.id.developedByTextView);
        collectionTextView = findViewById(R.id.collectionTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        systemLinearLayout = findViewById(R.id.systemLinearLayout);
        detailScrollView = findViewById(R.id.detailScrollView);
        looseEstimatedValueTextView = findViewById(R.id.looseEstimatedValueTextView);
        cibEstimatedValueTextView = findViewById(R.id.cibEstimatedValueTextView);
        newEstimatedValueTextView = findViewById(R.id.newEstimatedValueTextView);

        loadSystem();
    }

    /**
     * Resolves the stored index to an id, loads that system from the database and publishes it to
     * AppDelegate and "kSelectedSystemId" for the gallery. It then sets the arrow buttons,
     * rebuilds the pager and text, and scrolls back to the top.
     */
    private void loadSystem() {
        systemIndex = preferences.getInt("kSystemIdIndex", 0);
        systemId = systemIds.split(";")[systemIndex];

        MySQLiteHelper db = new MySQLiteHelper(this);
        selectedSystem = db.getSystemById(systemId);
        appDelegate.selectedSystem = selectedSystem;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kSelectedSystemId", systemId);
        editor.apply();

        // A disabled arrow is dimmed to half alpha; with a single system both arrows are disabled.
        if (systemIndex == 0) {
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.5f);
        } else {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.0f);
        }

        if (systemIndex == systemCount - 1) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        }

        loadSystems();
        populateTable();

        detailScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Builds one page per image, the base system first and then each variant, and restores the
     * page last viewed for this system.
     */
    private void loadSystems() {
        String[] systemVariantIds = selectedSystem.getSystemVariantIds().split(";");

        // Starts at 1 for the base image and counts only non-empty pieces; for example "4;7" gives
        // 3 pages.
        int systemVariantCount = 1;
        if (systemVariantIds != null && systemVariantIds.length > 0) {
            for (int i = 0; i < systemVariantIds.length; i++) {
                if (!systemVariantIds[i].equals("")) {
                    systemVariantCount++;
                }
            }
        }

        // From here on systemId is the record's own id, which keys the per-system preferences and
        // the image names.
        systemId = String.valueOf(selectedSystem.getSystemId());

        // Each page is sized to the width and height in the container's layout parameters.
        int w = systemLinearLayout.getLayoutParams().width;
        int h = systemLinearLayout.getLayoutParams().height;

        systemPagingScrollView = new PagingScrollView(this, systemVariantCount, w);

        // Drops the pager from the previous system so that switching systems does not stack
        // pagers.
        systemLinearLayout.removeAllViews();
        systemLinearLayout.addView(systemPagingScrollView);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        String imageName = "";

        systemIdVariantId = systemId;

        // 0, the base system, when nothing has been stored for this system yet.
        variantPageIndex = preferences.getInt(systemId + "_Sys_VariantIndex", 0);

        for (int i = 0; i < systemVariantCount; i++) {
            ImageView imageView = new ImageView(this);

            // Sets the variant ids for the restored page; for example, a stored page of 2 with
            // variant ids "4;7" gives systemIdVariantId "<systemId>_7".
            if (variantPageIndex > 0) {
                if (i == variantPageIndex) {
                    systemIdVariantId = systemId + "_" + systemVariantIds[i - 1];
                    systemVariantId = systemVariantIds[i - 1];
                }
            }

            // Images are looked up by name among the drawables at run time: "sys_big_<systemId>"
            // for the base and "sys_big_<systemId>_<variantId>" for each variant.
            if (i == 0) {
                imageName = "sys_big_" + systemId;
            } else if (i > 0) {
                imageName = "sys_big_" + systemId + "_" + systemVariantIds[i - 1];
            }

            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
            imageView.setImageResource(id);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(w, h);
            imageView.setLayoutParams(ip);
            imageView.setClickable(true);
            // The tag holds the page position, so a tap opens the gallery at the same image.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showGalleryAtIndex(Integer.valueOf(v.getTag().toString()));
                }
            });

            ll.addView(imageView);
        }

        systemPagingScrollView.addView(ll);

        start();

        // Set after the pages are added, so the restored page exists to scroll to.
        systemPagingScrollView.setPageIndex(variantPageIndex);
    }

    /**
     * Stores the tapped page under "kSelectedSystemIndex", which the gallery reads to choose its
     * first page.
     */
    private void showGalleryAtIndex(int index) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kSelectedSystemIndex", index);
        editor.apply();

        Intent i = new Intent(this, SystemGalleryActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Fills every text field from selectedSystem, then replaces the title and release date with
     * the variant's own values when the stored page is a variant.
     */
    private void populateTable() {
        MySQLiteHelper db = new MySQLiteHelper(this);

        // Amounts are shown in US dollars, with the number style of the device locale.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(Currency.getInstance("USD"));

        systemIdVariantId = systemId;

        String[] systemVariantIds = selectedSystem.getSystemVariantIds().split(";");

        // Reads the stored page again instead of using the field, so a call right after the poll
        // saves a page sees the new value.
        int variantPageIndex = preferences.getInt(systemId + "_Sys_VariantIndex", 0);

        if (variantPageIndex > 0) {
            systemIdVariantId = systemId + "_" + systemVariantIds[variantPageIndex - 1];
            systemVariantId = systemVariantIds[variantPageIndex - 1];
        }

        titleTextView.setText(selectedSystem.getSystemTitle());

        // Builds "<Month> <year>" from the month number; month 10 and year 1985 give "October
        // 1985", and a month outside 1 to 12 leaves the year alone.
        String releaseDate = String.valueOf(selectedSystem.getSystemReleaseDateYear());
        String month = String.valueOf(selectedSystem.getSystemReleaseDateMonth());

        if (month.equals("1")) { releaseDate = "January " + releaseDate; }
        else if (month.equals("2")) { releaseDate = "February " + releaseDate; }
        else if (month.equals("3")) { releaseDate = "March " + releaseDate; }
        else if (month.equals("4")) { releaseDate = "April " + releaseDate; }
        else if (month.equals("5")) { releaseDate = "May " + releaseDate; }
        else if (month.equals("6")) { releaseDate = "June " + releaseDate; }
        else if (month.equals("7")) { releaseDate = "July " + releaseDate; }
        else if (month.equals("8")) { releaseDate = "August " + releaseDate; }
        else if (month.equals("9")) { releaseDate = "September " + releaseDate; }
        else if (month.equals("10")) { releaseDate = "October " + releaseDate; }
        else if (month.equals("11")) { releaseDate = "November " + releaseDate; }
        else if (month.equals("12")) { releaseDate = "December " + releaseDate; }

        releaseDateTextView.setText(releaseDate);

        // An availability id of 0 is shown as "N/A" without any lookup.
        if (selectedSystem.getSystemAvailabilityId() != 0) {
            List<SystemAvailability> systemAvailabilities = db.getAllSystemAvailabilities();

            SystemAvailability systemAvailability = db.getSystemAvailabilityForId(String.valueOf(selectedSystem.getSystemAvailabilityId()), systemAvailabilities);
            String availabilityName = systemAvailability.getSystemAvailabilityName();
            availabilityTextView.setText(availabilityName);
        } else {
            availabilityTextView.setText("N/A");
        }

        // At most the first two developer ids are shown, joined by ", ".
        String[] systemDeveloperIds = selectedSystem.getSystemDeveloperIds().split(";");

        List<SystemDeveloper> systemDevelopers = db.getAllSystemDevelopers();
        SystemDeveloper systemDeveloper = db.getSystemDeveloperForId(systemDeveloperIds[0], systemDevelopers);
        String developerName = systemDeveloper.getSystemDeveloperName();

        if (systemDeveloperIds.length > 1) {
            systemDeveloper = db.getSystemDeveloperForId(systemDeveloperIds[1], systemDevelopers);
            developerName = developerName + ", " + systemDeveloper.getSystemDeveloperName();
        }

        developedByTextView.setText(developerName);

        // Counts per item for this system or variant, with 0 when unset: -1 means wanted, 1 means
        // one owned and more than 1 is a count.
        int loose = preferences.getInt("Sys_" + systemIdVariantId, 0);
        int manual = preferences.getInt("SysManual_" + systemIdVariantId, 0);
        int box = preferences.getInt("SysBox_" + systemIdVariantId, 0);
        int complete = preferences.getInt("SysComplete_" + systemIdVariantId, 0);
        int newSys = preferences.getInt("SysNew_" + systemIdVariantId, 0);

        String collectionSummary = "";

        // Example: loose 2 and box -1 build "2 Loose • Want Box • ".
        if (loose == -1) {
            collectionSummary += "Want Loose \u2022 ";
        } else if (loose == 1) {
            collectionSummary += "Loose \u2022 ";
        } else if (loose > 1) {
            collectionSummary += loose + " Loose \u2022 ";
        }

        if (manual == -1) {
            collectionSummary += "Want Manual \u2022 ";
        } else if (manual == 1) {
            collectionSummary += "Manual \u2022 ";
        } else if (manual > 1) {
            collectionSummary += manual + " Manuals \u2022 ";
        }

        if (box == -1) {
            collectionSummary += "Want Box \u2022 ";
        } else if (box == 1) {
            collectionSummary += "Box \u2022 ";
        } else if (box > 1) {
            collectionSummary += box + " Boxes \u2022 ";
        }

        if (complete == -1) {
            collectionSummary += "Want CIB \u2022 ";
        } else if (complete == 1) {
            collectionSummary += "CIB \u2022 ";
        } else if (complete >= 1) {
            collectionSummary += complete + " CIB \u2022 ";
        }

        if (newSys == -1) {
            collectionSummary += "Want New \u2022 ";
        } else if (newSys == 1) {
            collectionSummary += "New \u2022 ";
        } else if (newSys >= 1) {
            collectionSummary += newSys + " New \u2022 ";
        }

        // Each part ends in space, bullet, space; cutting two characters drops the last bullet and
        // the space after it, and no parts at all gives "Not Owned".
        if (!collectionSummary.equals("")) {
            collectionSummary = collectionSummary.substring(0, collectionSummary.length() - 2);
        } else {
            collectionSummary = "Not Owned";
        }

        collectionTextView.setText(collectionSummary);
        descriptionTextView.setText(selectedSystem.getSystemDescription());
        // A price that formats the same as 0 is shown as "N/A", so a zero price reads as no
        // estimate.
        looseEstimatedValueTextView.setText(numberFormat.format(selectedSystem.getSystemPriceLoose()));

        if (looseEstimatedValueTextView.getText().toString().equals(numberFormat.format(0))) {
            looseEstimatedValueTextView.setText("N/A");
        }

        cibEstimatedValueTextView.setText(numberFormat.format(selectedSystem.getSystemPriceCib()));

        if (cibEstimatedValueTextView.getText().toString().equals(numberFormat.format(0))) {
            cibEstimatedValueTextView.setText("N/A");
        }

        newEstimatedValueTextView.setText(numberFormat.format(selectedSystem.getSystemPriceNew()));

        if (newEstimatedValueTextView.getText().toString().equals(numberFormat.format(0))) {
            newEstimatedValueTextView.setText("N/A");
        }

        // Variant values replace the base ones only when set: a non-empty title, and a release
        // date when month or year is non-zero, with just the year when the month is 0.
        if (variantPageIndex > 0) {
            // Parses the variant id chosen from the stored page above.
            selectedSystemVariant = db.getSystemVariantForSystemVariantId(Integer.valueOf(systemVariantId));

            if (!selectedSystemVariant.getSystemVariantTitle().equals("")) {
                titleTextView.setText(selectedSystemVariant.getSystemVariantTitle());
            }

            if (selectedSystemVariant.getSystemVariantReleaseDateMonth() != 0 || selectedSystemVariant.getSystemVariantReleaseDateYear() != 0) {
                String monthName = "";

                int variantMonth = selectedSystemVariant.getSystemVariantReleaseDateMonth();
                int variantYear = selectedSystemVariant.getSystemVariantReleaseDateYear();

                if (selectedSystemVariant.getSystemVariantReleaseDateMonth() == 0) {
                    releaseDate = String.valueOf(variantYear);
                } else {
                    if (variantMonth == 1) { monthName = "January "; }
                    else if (variantMonth == 2) { monthName = "February "; }
                    else if (variantMonth == 3) { monthName = "March "; }
                    else if (variantMonth == 4) { monthName = "April "; }
                    else if (variantMonth == 5) { monthName = "May "; }
                    else if (variantMonth == 6) { monthName = "June "; }
                    else if (variantMonth == 7) { monthName = "July "; }
                    else if (variantMonth == 8) { monthName = "August "; }
                    else if (variantMonth == 9) { monthName = "September "; }
                    else if (variantMonth == 10) { monthName = "October "; }
                    else if (variantMonth == 11) { monthName = "November "; }
                    else if (variantMonth == 12) { monthName = "December "; }

                    releaseDate = monthName + String.valueOf(variantYear);
                }

                releaseDateTextView.setText(releaseDate);
            }
        }
    }

    /**
     * Clears reloadGrid before going back to the main screen.
     */
    public void closeButtonClick(View view) {
        appDelegate.reloadGrid = false;

        dismiss();
    }

    /**
     * Goes back by starting MainActivity with "kAppMode" stored as 2, rather than by finishing
     * this screen.
     */
    private void dismiss() {
        Intent i = new Intent(this, MainActivity.class);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kAppMode", 2);
        editor.apply();

        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void ebayTableRowClick(View view) {
        launchSite("ebay");
    }

    public void amazonTableRowClick(View view) {
        launchSite("amazon");
    }

    /**
     * Builds a search URL from the URL-encoded system title, placed after "NES%20", and opens it
     * in a browser; a site key other than the two handled leaves the URL empty.
     */
    private void launchSite(String site) {
        String name = Uri.encode(selectedSystem.getSystemTitle());
        String url = "";

        if (site.equals("ebay")) {
            url = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?icep_ff3=9&pub=YOUR_EBAY_PUB_ID&toolid=10001&campid=YOUR_EBAY_CAMPAIGN_ID&customid=&icep_uq=NES%20" + name + "&icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1249&icep_minPrice=&icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";
        } else if (site.equals("amazon")) {
            url = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_AMAZON_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_AMAZON_LINK_ID&camp=1789&creative=9325&index=videogames&keywords=NES%20" + name;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Opens SystemCollectionActivity with the same slide animations as the gallery.
     */
    public void collectionTableRowClick(View view) {
        Intent i = new Intent(this, SystemCollectionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

}
