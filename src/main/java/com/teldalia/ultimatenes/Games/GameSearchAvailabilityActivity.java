/*
 * Shows every game availability from the database as a tappable row and lets the user toggle each
 * one into or out of a search filter saved in the kUserDefaults preferences. onCreate opens the
 * preferences and then calls populateTable, which builds one row per GameAvailability. Each row's
 * click listener reads and writes the filter through containsId, addIdToPrefs and
 * removeIdFromPrefs. Those three helpers share one string under kFilterAvailabilityIDs made of
 * concatenated |id|; tokens, so a row's checkmark and the stored string stay in step. The back
 * button finishes the screen with a slide animation.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.GameAvailability;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchAvailabilityActivity extends Activity {

    /**
     * Shared AppDelegate instance, used here only for dpToPx conversions of margins and widths.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    SharedPreferences preferences;
    TableLayout availabilityTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_availability);

        // preferences must be set before populateTable runs, because each row's initial checkmark
        // reads it through containsId.
        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        availabilityTableLayout = findViewById(R.id.availabilityTableLayout);

        populateTable();
    }

    private void populateTable() {
        //Get availabilities
        MySQLiteHelper db = new MySQLiteHelper(this);
        // One row is built per returned entry, in list order; an empty list leaves the table
        // empty.
        List<GameAvailability> availabilitys = db.getAllGameAvailabilities();

        //Setup table view
        for(int i=0; i<availabilitys.size(); i++) {
            final TableRow availabilityTableRow = new TableRow(this);
            availabilityTableRow.setClickable(true);
            availabilityTableRow.setFocusable(true);

            final GameAvailability availability = availabilitys.get(i);

            // The row's view id carries the availability id, so the click listener can recover it
            // from the row alone.
            availabilityTableRow.setId(availability.getGameAvailabilityId());
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            //rounded corners
            if (i == availabilitys.size() - 1) {
                availabilityTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, GameSearchAvailabilityActivity.this));
            } else if (i == 0) {
                availabilityTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                rowParams.setMargins(0, appDelegate.dpToPx(34, GameSearchAvailabilityActivity.this), 0, 0);
            } else {
                availabilityTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            TextView availabilityNameTextView = new TextView(this);
            availabilityNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            availabilityNameTextView.setText(availability.getGameAvailabilityName());
            availabilityNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            availabilityNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            // The checkmark is always added and is shown or hidden by alpha, so the row layout
            // stays the same when the selection changes.
            final ImageView checkImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            // Spacer 8 dp wide, kept invisible by alpha 0 below, that pads the checkmark away from
            // the row's end edge.
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, GameSearchAvailabilityActivity.this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, GameSearchAvailabilityActivity.this));

            availabilityTableRow.addView(availabilityNameTextView, params);

            spacerImageView.setAlpha(0);
            // The initial checkmark state comes from the stored filter string, not from anything
            // in the availability object.
            if (containsId(String.valueOf(availability.getGameAvailabilityId())) == true) {
                checkImageView.setAlpha(1f);
            } else {
                checkImageView.setAlpha(0f);
            }

            availabilityTableRow.addView(checkImageView, imageParams);
            availabilityTableRow.addView(spacerImageView, spacerParams);

            availabilityTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is reread from preferences on each tap, so the toggle
                    // follows the stored string rather than the image alpha.
                    String id = String.valueOf(availabilityTableRow.getId());
                    if (containsId(id) == true) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1f);
                    }
                }
            });

            availabilityTableRow.setLayoutParams(rowParams);
            availabilityTableLayout.addView(availabilityTableRow);
        }
    }

    public void backButtonClick(View v) {
        dismiss();
    }

    private void dismiss() {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    private void addIdToPrefs(String id) {
        // Appends one |id|; token; with id 3 and then id 12 the stored value becomes |3|;|12|;.
        // This is only called when containsId is false, so taps alone never add a duplicate.
        String ids = preferences.getString("kFilterAvailabilityIDs", "");
        ids += "|" + id + "|;";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kFilterAvailabilityIDs", ids);
        editor.apply();
    }

    private void removeIdFromPrefs(String id) {
        String ids = preferences.getString("kFilterAvailabilityIDs", "");
        // Removes every occurrence of the token; the delimiters keep a removal of 1 from touching
        // |12|;.
        ids = ids.replace("|" + id + "|;", "");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kFilterAvailabilityIDs", ids);
        editor.apply();
    }

    private Boolean containsId(String id) {
        String ids = preferences.getString("kFilterAvailabilityIDs", "");
        // Matching the full |id|; token keeps id 1 from matching inside |12|; or |21|;. The empty
        // default contains no token, so nothing is selected.
        return ids.contains("|" + id + "|;");
    }
}
