/*
 * Lets the user count owned copies of one accessory, or of one of its variants, in five counters,
 * stepping through the ids stored in kAccessoryIds. loadAccessory picks the id at the stored index
 * and loads it from the database. loadAccessories then builds one image page per variant in a
 * PagingScrollView, and populateTable reads the five counts for the current page. A 250 ms poll
 * notices page swipes, saves the page for each accessory and refreshes the counts. Counts live in
 * preferences under a counter prefix plus an accessory or accessory_variant key, with -1 shown as
 * Wanted.
 */
package com.teldalia.ultimatenes.Accessories;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.R;

public class AccessoryCollectionActivity extends Activity
{
    AppDelegate appDelegate = AppDelegate.getInstance();

    LinearLayout accessoryLinearLayout;

    PagingScrollView accessoryPagingScrollView;

    SharedPreferences preferences;

    /**
     * Id of the accessory on screen as a string; also the prefix of its stored page-index key.
     */
    String accessoryId = "";
    /**
     * Preference key suffix for the current page: the accessory id alone on page 0, or id_variant
     * on later pages.
     */
    String accessoryIdVariantId = "";
    Accessory selectedAccessory;

    Button previousButton;
    Button nextButton;

    TextView looseTextView;
    TextView manualTextView;
    TextView boxTextView;
    TextView completeInBoxTextView;
    TextView newTextView;

    /**
     * Page index seen at the last poll; starting at -1 makes the first tick always save the page
     * and refresh the counts.
     */
    int previousIndex;
    /**
     * Each counter holds 0 or more owned copies, or -1 meaning the item is wanted.
     */
    int looseCount = 0;
    int manualCount = 0;
    int boxCount = 0;
    int completeCount = 0;
    int newCount = 0;

    int index = 0;
    /**
     * Position in the semicolon-separated id list; previous and next clamp it to
     * 0..accessoryCount-1.
     */
    int accessoryIndex = 0;
    String accessoryIds = "";
    int accessoryCount = 0;

    String variantIds = "";

    private boolean started = false;
    private Handler handler = new Handler();
    /**
     * Runs on the main thread through the Handler. It compares the scroll view's page with the
     * last one seen, and on a change stores the page under <id>_Acc_VariantIndex and reloads the
     * counts for that page. It re-posts itself while started is true, which gives a 250 ms poll.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (previousIndex != accessoryPagingScrollView.getPageIndex())
            {
                previousIndex = accessoryPagingScrollView.getPageIndex();

                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putInt(accessoryId + "_Acc_VariantIndex", previousIndex);
                defaults.apply();

                populateTable();
            }

            if (started)
                start();
        }
    };

    /**
     * Posts the poll 250 ms ahead; called from loadAccessories on every accessory load as well as
     * from onResume.
     */
    public void start()
    {
        started = true;
        handler.postDelayed(runnable, 250);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The poll stops while the screen is hidden and starts again on resume.
        started = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onCreate already starts the poll through loadAccessory, so on first display this is
        // skipped; it only restarts the poll after onPause.
        if (!started)
            start();
    }

    public void previousButtonClick(View view)
    {
        accessoryIndex--;
        if (accessoryIndex < 0)
            accessoryIndex = 0;

        // The new position is stored, and loadAccessory reads it back from preferences, so the
        // field and the preference stay in step.
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kAccessoryIdIndex", accessoryIndex);
        defaults.apply();

        loadAccessory();
    }

    public void nextButtonClick(View view)
    {
        accessoryIndex++;
        // Clamps to the last index; for example, 3 ids allow at most index 2.
        if (accessoryIndex > accessoryCount - 1)
            accessoryIndex = accessoryCount - 1;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kAccessoryIdIndex", accessoryIndex);
        defaults.apply();

        loadAccessory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_collection);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        accessoryIds = preferences.getString("kAccessoryIds", "");
        // split drops trailing empty entries, so "3;5;9" and "3;5;9;" both count 3.
        accessoryCount = accessoryIds.split(";").length;

        // Needs an accessory already chosen in AppDelegate; loadAccessory then replaces it with
        // the one at the stored index.
        selectedAccessory = appDelegate.selectedAccessory;

        accessoryId = String.valueOf(selectedAccessory.getAccessoryId());
        previousIndex = -1;

        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);

        accessoryLinearLayout = findViewById(R.id.accessoryLinearLayout);

        looseTextView = findViewById(R.id.looseTextView);
        manualTextView = findViewById(R.id.manualTextView);
        boxTextView = findViewById(R.id.boxTextView);
        completeInBoxTextView = findViewById(R.id.completeInBoxTextView);
        newTextView = findViewById(R.id.newTextView);

        loadAccessory();
    }

    private void loadAccessory()
    {
        variantIds = "";
        // The index comes from preferences rather than the field, so a position stored by the list
        // screen or by previous and next decides the accessory shown.
        accessoryIndex = preferences.getInt("kAccessoryIdIndex", 0);

        accessoryId = accessoryIds.split(";")[accessoryIndex];

        MySQLiteHelper db = new MySQLiteHelper(this);
        selectedAccessory = db.getAccessoryById(accessoryId);
        appDelegate.selectedAccessory = selectedAccessory;

        // A button at either end of the list is disabled and dimmed to half opacity; with a single
        // id, both are.
        if (accessoryIndex == 0)
        {
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.5f);
        }
        else
        {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.0f);
        }

        if (accessoryIndex == accessoryCount - 1)
        {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        }
        else
        {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        }

        // loadAccessories rebuilds the pages for the new accessory, and populateTable then reads
        // the counts for its stored page.
        loadAccessories();
        populateTable();
    }

    private void loadAccessories()
    {
        index = preferences.getInt("kSelectedGameCartIndex", 0);

        String[] accessoryVariantIds = selectedAccessory.getAccessoryVariantIds().split(";");
        // One page for the base image plus one per non-empty variant id; for example, "2;3" gives
        // 3 pages, while an empty string gives 1.
        int variantCount = 1;
        if (accessoryVariantIds != null && accessoryVariantIds.length > 0)
        {
            for (int v = 0; v < accessoryVariantIds.length; v++)
            {
                if (!accessoryVariantIds[v].equals(""))
                {
                    variantCount++;
                }
            }
        }

        String accessoryId = String.valueOf(selectedAccessory.getAccessoryId());
        String filename = "";
        int resourceId;
        // Every page and the inner row take the container's declared layout size, so each image
        // fills exactly one page of the scroll view.
        int width = accessoryLinearLayout.getLayoutParams().width;
        int height = accessoryLinearLayout.getLayoutParams().height;

        //Create a PagingScrollView
        accessoryPagingScrollView = new PagingScrollView(this, variantCount, width);

        //Add it to the LinearLayout
        accessoryLinearLayout.removeAllViews();
        accessoryLinearLayout.addView(accessoryPagingScrollView);

        //Create a LinearLayout and add Accessory and variants as ImageView
        LinearLayout linearLayout = new LinearLayout(this);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(linearLayoutParams);

        accessoryIdVariantId = accessoryId;

        // Last page viewed for this accessory, or 0 if none was stored.
        int variantPageIndex = preferences.getInt(accessoryId + "_Acc_VariantIndex", 0);

        //Add the Accessory image and variant images (if present)
        for (int i = 0; i < variantCount; i++)
        {
            ImageView imageView = new ImageView(this);

            // On the stored page the key becomes id_variant; populateTable recomputes the same key
            // afterwards.
            if (variantPageIndex > 0 && i == variantPageIndex)
                accessoryIdVariantId = accessoryId + "_" + accessoryVariantIds[i-1];

            // Page 0 shows acc_big_<id> and page i shows acc_big_<id>_<variant i-1>; getIdentifier
            // resolves the name to a drawable id at run time and returns 0 when no drawable has
            // that name.
            if (i == 0)
                filename = "acc_big_" + accessoryId;
            else if (i > 0)
                filename = "acc_big_" + accessoryId + "_" + accessoryVariantIds[i-1];

            resourceId = getResources().getIdentifier(filename, "drawable", getPackageName());
            imageView.setImageResource(resourceId);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);

            linearLayout.addView(imageView);
        }

        //Add the linearLayout containing images to the PagingScrollView
        accessoryPagingScrollView.addView(linearLayout);

        start();

        // Scrolls to the page last viewed for this accessory.
        accessoryPagingScrollView.setPageIndex(variantPageIndex);
    }

    private void populateTable()
    {
        // The key is rebuilt from the stored page: for example, accessory 12 on page 2 with
        // variants "2;3" gives "12_3", and its loose count is then stored under "Acc_12_3".
        accessoryIdVariantId = accessoryId;

        String[] accessoryVariantIds = selectedAccessory.getAccessoryVariantIds().split(";");

        int variantPageIndex = preferences.getInt(accessoryId + "_Acc_VariantIndex", 0);
        if (variantPageIndex > 0)
            accessoryIdVariantId = accessoryId + "_" + accessoryVariantIds[variantPageIndex - 1];

        SharedPreferences.Editor defaults = preferences.edit();
        // Keeps the current page's key in preferences so it is available beyond this screen.
        defaults.putString("kSelectedAccessoryIdVariantId", accessoryIdVariantId);
        defaults.apply();

        looseCount = preferences.getInt("Acc_" + accessoryIdVariantId, 0);
        looseTextView.setText(String.valueOf(looseCount));

        manualCount = preferences.getInt("AccManual_" + accessoryIdVariantId, 0);
        manualTextView.setText(String.valueOf(manualCount));

        boxCount = preferences.getInt("AccBox_" + accessoryIdVariantId, 0);
        boxTextView.setText(String.valueOf(boxCount));

        completeCount = preferences.getInt("AccComplete_" + accessoryIdVariantId, 0);
        completeInBoxTextView.setText(String.valueOf(completeCount));

        newCount = preferences.getInt("AccNew_" + accessoryIdVariantId, 0);
        newTextView.setText(String.valueOf(newCount));

        // A stored -1 means wanted, and the word replaces the number.
        if (looseCount == -1)
            looseTextView.setText("Wanted");

        if (manualCount == -1)
            manualTextView.setText("Wanted");

        if (boxCount == -1)
            boxTextView.setText("Wanted");

        if (completeCount == -1)
            completeInBoxTextView.setText("Wanted");

        if (newCount == -1)
            newTextView.setText("Wanted");
    }

    public void looseMinusButtonClick(View view)
    {
        // Minus stops at -1, so a count of 0 becomes Wanted after one more tap and further taps
        // keep it there; each change is saved at once under the current page's key.
        looseCount--;
        if (looseCount < -1)
            looseCount = -1;

        if (looseCount == -1)
            looseTextView.setText("Wanted");
        else
            looseTextView.setText(String.valueOf(looseCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("Acc_" + accessoryIdVariantId, looseCount);
        defaults.apply();
    }

    public void loosePlusButtonClick(View view)
    {
        // Plus has no upper limit and takes Wanted (-1) back to 0.
        looseCount++;
        looseTextView.setText(String.valueOf(looseCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("Acc_" + accessoryIdVariantId, looseCount);
        defaults.apply();
    }

    public void manualMinusButtonClick(View view)
    {
        // Same rule as the loose counter, under the AccManual_ prefix; the box, complete and new
        // counters below follow it with their own prefixes.
        manualCount--;
        if (manualCount < -1)
            manualCount = -1;

        if (manualCount == -1)
            manualTextView.setText("Wanted");
        else
            manualTextView.setText(String.valueOf(manualCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccManual_" + accessoryIdVariantId, manualCount);
        defaults.apply();
    }

    public void manualPlusButtonClick(View view)
    {
        manualCount++;
        manualTextView.setText(String.valueOf(manualCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccManual_" + accessoryIdVariantId, manualCount);
        defaults.apply();
    }

    public void boxMinusButtonClick(View view)
    {
        boxCount--;
        if (boxCount < -1)
            boxCount = -1;

        if (boxCount == -1)
            boxTextView.setText("Wanted");
        else
            boxTextView.setText(String.valueOf(boxCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccBox_" + accessoryIdVariantId, boxCount);
        defaults.apply();
    }

    public void boxPlusButtonClick(View view)
    {
        boxCount++;
        boxTextView.setText(String.valueOf(boxCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccBox_" + accessoryIdVariantId, boxCount);
        defaults.apply();
    }

    public void completeInBoxMinusButtonClick(View view)
    {
        completeCount--;
        if (completeCount < -1)
            completeCount = -1;

        if (completeCount == -1)
            completeInBoxTextView.setText("Wanted");
        else
            completeInBoxTextView.setText(String.valueOf(completeCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccComplete_" + accessoryIdVariantId, completeCount);
        defaults.apply();
    }

    public void completeInBoxPlusButtonClick(View view)
    {
        completeCount++;
        completeInBoxTextView.setText(String.valueOf(completeCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccComplete_" + accessoryIdVariantId, completeCount);
        defaults.apply();
    }

    public void newMinusButtonClick(View view)
    {
        newCount--;
        if (newCount < -1)
            newCount = -1;

        if (newCount == -1)
            newTextView.setText("Wanted");
        else
            newTextView.setText(String.valueOf(newCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccNew_" + accessoryIdVariantId, newCount);
        defaults.apply();
    }

    public void newPlusButtonClick(View view)
    {
        newCount++;
        newTextView.setText(String.valueOf(newCount));

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("AccNew_" + accessoryIdVariantId, newCount);
        defaults.apply();
    }

    public void backButtonClick(View view)
    {
        // Back goes through dismiss, which opens the detail screen instead of finishing this one.
        dismiss();
    }

    private void dismiss()
    {
        Intent i = new Intent(this, AccessoryDetailActivity.class);
        // Closes this screen and the detail below it, which starts anew with the changed counts.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void notesTableRowClick(View view)
    {
        // No extras are passed; the selection is held in AppDelegate and in the
        // kSelectedAccessoryIdVariantId preference set by populateTable.
        Intent i = new Intent(this, AccessoryNotesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
