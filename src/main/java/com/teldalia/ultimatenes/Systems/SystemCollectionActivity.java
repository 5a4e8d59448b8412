/*
 * Shows one system's collection counts and pages through its variant images. It steps through the
 * semicolon-separated id list stored under "kSystemIds", at the position stored in
 * "kSystemIdIndex". loadSystem resolves the id, loads that system from the database and rebuilds
 * the image pager with one page for the base system plus one per variant. A Handler polls the
 * pager every 250 ms; when the page changes, it saves the page under "<id>_Sys_VariantIndex" and
 * refreshes the counts. The five counts live in preferences under a prefix plus the id or
 * id_variant, and each minus/plus button updates the field, the label and the stored value
 * together, with -1 shown as "Wanted".
 */
package com.teldalia.ultimatenes.Systems;

import android.app.Activity;
import android.content.Context;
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
import com.teldalia.ultimatenes.DB.System;
import com.teldalia.ultimatenes.R;

public class SystemCollectionActivity extends Activity {

    /**
     * Shared singleton; its selectedSystem must be set by the calling screen before onCreate, and
     * loadSystem replaces it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;

    Button previousButton;
    Button nextButton;

    LinearLayout systemLinearLayout;
    PagingScrollView systemPagingScrollView;

    String systemId = "";
    /**
     * Key suffix for the counts: the bare system id on page 0, otherwise id, underscore, variant
     * id.
     */
    String systemIdVariantId = "";

    TextView looseTextView;
    TextView manualTextView;
    TextView boxTextView;
    TextView completeInBoxTextView;
    TextView newTextView;

    /**
     * In-memory copies of the stored counts for the current key; -1 means wanted, 0 or more is a
     * count owned.
     */
    int looseCount = 0;
    int manualCount = 0;
    int boxCount = 0;
    int completeCount = 0;
    int newCount = 0;

    System selectedSystem;

    int index = 0;
    int systemIndex = 0;
    /**
     * Semicolon-separated system ids; systemCount is its number of non-trailing entries.
     */
    String systemIds = "";
    int systemCount = 0;
    String variantIds = "";
    /**
     * Last pager page the poll has seen.
     */
    int previousIndex;

    private boolean started = false;
    private Handler handler = new Handler();
    /**
     * Compares the pager's page with the last one seen. On a change, it persists the new page for
     * this system and refreshes the counts. It then re-posts itself while started is true, which
     * gives a 250 ms poll.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if(previousIndex != systemPagingScrollView.getPageIndex()) {

                previousIndex = systemPagingScrollView.getPageIndex();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(systemId + "_Sys_VariantIndex", previousIndex);
                editor.apply();

                populateTable();
            }

            if (started){
                start();
            }
        }
    };

    public void start() {
        started = true;
        handler.postDelayed(runnable, 250L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll stops while the screen is hidden and starts again on resume.
        started = false;
        // Dropping queued posts means no poll runs against a hidden screen.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch, onCreate has already started the poll through loadSystems, so this only
        // restarts it after a pause.
        if (!started) {
            start();
        }
    }

    public void previousButtonClick(View view){

        // Clamped at 0 and stored; loadSystem reads the index back from preferences rather than
        // from this field.
        systemIndex--;

        if(systemIndex < 0){
            systemIndex = 0;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("kSystemIdIndex", systemIndex);
        editor.apply();

        loadSystem();
    }

    public void nextButtonClick(View view){

        systemIndex++;

        // Clamped at the last entry, e.g. 2 for three ids.
        if(systemIndex > systemCount - 1){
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
        setContentView(R.layout.activity_system_collection);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        systemIds = preferences.getString("kSystemIds", "");

        // split drops trailing empty strings: "3;7;12" gives 3 and "3;7;" gives 2, while an empty
        // string gives 1, a single empty entry.
        systemCount = systemIds.split(";").length;

        selectedSystem = appDelegate.selectedSystem;

        systemId = String.valueOf(selectedSystem.getSystemId());

        // -1 matches no page, so the first poll always treats the current page as new, saves it
        // and repopulates.
        previousIndex = -1;

        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);

        systemLinearLayout = findViewById(R.id.systemLinearLayout);

        looseTextView = findViewById(R.id.looseTextView);
        manualTextView = findViewById(R.id.manualTextView);
        boxTextView = findViewById(R.id.boxTextView);
        completeInBoxTextView = findViewById(R.id.completeInBoxTextView);
        newTextView = findViewById(R.id.newTextView);

        loadSystem();
    }

    private void loadSystem(){

        variantIds = "";

        systemIndex = preferences.getInt("kSystemIdIndex", 0);

        // The stored index must lie within the split list; the previous/next clamps keep it there.
        systemId = systemIds.split(";")[systemIndex];

        MySQLiteHelper db = new MySQLiteHelper(this);

        selectedSystem = db.getSystemById(systemId);

        appDelegate.selectedSystem = selectedSystem;

        // The buttons at either end are disabled and dimmed; a one-id list disables both.
        if(systemIndex == 0){
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.5f);
        }
        else{
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.0f);
        }

        if(systemIndex == (systemCount - 1)){
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        }
        else{
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        }

        loadSystems();
        populateTable();
    }

    private void loadSystems(){

        index = preferences.getInt("kSelectedGameCartIndex", 0);

        String[] arrayVariantIds = selectedSystem.getSystemVariantIds().split(";");

        // Starts at 1 for the base image and adds one per non-empty variant id: "A;B" gives 3
        // pages, "" gives 1.
        int systemVariantCount = 1;

        if(arrayVariantIds != null && arrayVariantIds.length > 0)
        {
            for(int i = 0; i < arrayVariantIds.length; i++){
                if(!arrayVariantIds[i].equals("")){
                    systemVariantCount += 1;
                }
            }
        }

        String systemId = String.valueOf(selectedSystem.getSystemId());

        int width = systemLinearLayout.getLayoutParams().width;
        int height = systemLinearLayout.getLayoutParams().height;

        // A new pager replaces the old one on every load, so no views from the previous system
        // remain.
        systemPagingScrollView = new PagingScrollView(this, systemVariantCount, width);
        systemLinearLayout.removeAllViews();
        systemLinearLayout.addView(systemPagingScrollView);

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        String imageName = "";

        systemIdVariantId = systemId;

        // Saved page for this system, where 0 is the base image.
        int variantIndex = preferences.getInt(systemId + "_Sys_VariantIndex", 0);

        for(int i = 0; i < systemVariantCount; i++){

            ImageView image = new ImageView(this);

            if(variantIndex > 0 && i == variantIndex){
                systemIdVariantId = systemId + "_" + arrayVariantIds[i - 1];
            }

            // Drawable names follow the page: with id 12 and variants "A;B", page 0 is
            // "sys_big_12" and page 2 is "sys_big_12_B". getIdentifier returns 0 when no drawable
            // has that name.
            if(i == 0){
                imageName = "sys_big_" + systemId;
            }
            else if(i > 0) {
                imageName = "sys_big_" + systemId + "_" + arrayVariantIds[i - 1];
            }

            int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
            image.setImageResource(resID);

            LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(width, height);
            image.setLayoutParams(imageLayout);

            innerLayout.addView(image);
        }

        systemPagingScrollView.addView(innerLayout);

        start();

        // The pager is moved to the saved page after it is filled, so each system reopens on the
        // variant last viewed.
        systemPagingScrollView.setPageIndex(variantIndex);
    }

    private void populateTable(){

        // The key is rebuilt from the stored page, not from the pager, so it is correct only once
        // that page has been saved.
        systemIdVariantId = systemId;

        String[] arrayVariantIds = selectedSystem.getSystemVariantIds().split(";");

        int variantIndex = preferences.getInt(systemId + "_Sys_VariantIndex", 0);

        if(variantIndex > 0){
            // Page numbers are offset by one from the variant list: id "12", variants "A;B", page
            // 1 gives "12_A".
            systemIdVariantId = systemId + "_" + arrayVariantIds[variantIndex - 1];
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Publishes the current key for other screens in the app to read.
        editor.putString("kSelectedSystemIdVariantId", systemIdVariantId);
        editor.apply();

        // Keys take the form "Sys_12_A", "SysManual_12_A" and so on; a missing key reads as 0.
        looseCount = preferences.getInt("Sys_" + systemIdVariantId, 0);
        looseTextView.setText(String.valueOf(looseCount));

        manualCount = preferences.getInt("SysManual_" + systemIdVariantId, 0);
        manualTextView.setText(String.valueOf(manualCount));

        boxCount = preferences.getInt("SysBox_" + systemIdVariantId, 0);
        boxTextView.setText(String.valueOf(boxCount));

        completeCount = preferences.getInt("SysComplete_" + systemIdVariantId, 0);
        completeInBoxTextView.setText(String.valueOf(completeCount));

        newCount = preferences.getInt("SysNew_" + systemIdVariantId, 0);
        newTextView.setText(String.valueOf(newCount));

        // Any count of -1 has its number replaced by "Wanted".
        if(looseCount == -1){

            looseTextView.setText("Wanted");
        }

        if(manualCount == -1){

            manualTextView.setText("Wanted");
        }

        if(boxCount == -1){

            boxTextView.setText("Wanted");
        }

        if(completeCount == -1){

            completeInBoxTextView.setText("Wanted");
        }

        if(newCount == -1){

            newTextView.setText("Wanted");
        }
    }

    /**
     * -1 is the floor, so repeated presses go 1, then 0, then -1 ("Wanted"), and then stay at -1.
     * The other four minus handlers follow this same pattern with their own prefix.
     */
    public void looseMinusButtonClick(View v){

        looseCount--;

        if(looseCount < -1){
            looseCount = -1;
        }

        if(looseCount == -1){
            looseTextView.setText("Wanted");
        }
        else{
            looseTextView.setText(String.valueOf(looseCount));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Sys_" + systemIdVariantId, looseCount);
        editor.apply();
    }

    public void loosePlusButtonClick(View v){

        // There is no upper clamp; pressing plus from -1 gives 0, which clears "Wanted". The other
        // four plus handlers behave the same way.
        looseCount++;
        looseTextView.setText(String.valueOf(looseCount));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Sys_" + systemIdVariantId, looseCount);
        editor.apply();
    }

    public void manualMinusButtonClick(View v){

        manualCount--;

        if(manualCount < -1){
            manualCount = -1;
        }

        if(manualCount == -1){
            manualTextView.setText("Wanted");
        }
        else{
            manualTextView.setText(String.valueOf(manualCount));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysManual_" + systemIdVariantId, manualCount);
        editor.apply();
    }

    public void manualPlusButtonClick(View v){

        manualCount++;
        manualTextView.setText(String.valueOf(manualCount));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysManual_" + systemIdVariantId, manualCount);
        editor.apply();
    }

    public void boxMinusButtonClick(View v){

        boxCount--;

        if(boxCount < -1){
            boxCount = -1;
        }

        if(boxCount == -1){
            boxTextView.setText("Wanted");
        }
        else{
            boxTextView.setText(String.valueOf(boxCount));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysBox_" + systemIdVariantId, boxCount);
        editor.apply();
    }

    public void boxPlusButtonClick(View v){

        boxCount++;
        boxTextView.setText(String.valueOf(boxCount));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysBox_" + systemIdVariantId, boxCount);
        editor.apply();
    }

    public void completeInBoxMinusButtonClick(View v){

        completeCount--;

        if(completeCount < -1){
            completeCount = -1;
        }

        if(completeCount == -1){
            completeInBoxTextView.setText("Wanted");
        }
        else{
            completeInBoxTextView.setText(String.valueOf(completeCount));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysComplete_" + systemIdVariantId, completeCount);
        editor.apply();
    }

    public void completeInBoxPlusButtonClick(View v){

        completeCount++;
        completeInBoxTextView.setText(String.valueOf(completeCount));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysComplete_" + systemIdVariantId, completeCount);
        editor.apply();
    }

    public void newMinusButtonClick(View v){

        newCount--;

        if(newCount < -1){
            newCount = -1;
        }

        if(newCount == -1){
            newTextView.setText("Wanted");
        }
        else{
            newTextView.setText(String.valueOf(newCount));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysNew_" + systemIdVariantId, newCount);
        editor.apply();
    }

    public void newPlusButtonClick(View v){

        newCount++;
        newTextView.setText(String.valueOf(newCount));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SysNew_" + systemIdVariantId, newCount);
        editor.apply();
    }

    public void backButtonClick(View view){

        dismiss();
    }

    /**
     * Starts SystemDetailActivity anew in place of the one below, closing this one, using the same
     * slide transition as forward navigation.
     */
    private void dismiss(){

        Intent i = new Intent(this, SystemDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void notesTableRowClick(View view){

        // The notes screen opens on top of this one without flags, so back returns here.
        Intent i = new Intent(this, SystemNotesActivity.class);
        this.startActivity(i);

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
