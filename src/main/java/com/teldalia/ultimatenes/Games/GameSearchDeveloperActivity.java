/*
 * Lists every game developer from the local database as a tappable table row, so the user can tick
 * or untick each one as a search filter. onCreate loads the layout, opens the private
 * "kUserDefaults" preferences and only then builds the table, because populateTable reads the
 * saved selection to decide which checkmarks start visible. Each row tap toggles that developer's
 * id in the "kFilterDeveloperIDs" string and flips the checkmark's alpha to match. The back button
 * closes the screen with a slide animation.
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
import com.teldalia.ultimatenes.DB.GameDeveloper;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchDeveloperActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Assigned in onCreate; the three id helpers all read and write the filter string through it,
     * so none of them may run before onCreate has set it.
     */
    SharedPreferences preferences;

    TableLayout developerTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_search_developer);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        developerTableLayout = findViewById(R.id.developerTableLayout);

        populateTable();
    }

    /**
     * Appends one row per developer in the order the database returns them, without clearing the
     * table first; an empty list adds no rows.
     */
    private void populateTable() {

        MySQLiteHelper db = new MySQLiteHelper(this);

        List<GameDeveloper> developers = db.getAllGameDevelopers();

        for (int i=0; i<developers.size(); i++) {

            final TableRow developerTableRow = new TableRow(this);
            developerTableRow.setClickable(true);
            developerTableRow.setFocusable(true);

            final GameDeveloper developer = developers.get(i);
            // The row's view id carries the database id, so the click listener can recover it
            // later from the row alone.
            developerTableRow.setId(developer.getGameDeveloperId());

            // Define the TableRow's parameters
            final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);

            // Set last row with border at top and bottom
            if (i == developers.size()-1) {
                // The last-row test comes before the first-row test, so a list of one developer
                // takes this branch at i = 0: it gets the top-and-bottom border and the 34 dp
                // bottom margin but no top margin.
                developerTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, this));

            // Set first row with border at top and a top margin
            } else if (i == 0) {
                developerTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                // Only the first row gets the 34 dp top margin; middle rows sit directly against
                // their neighbours and draw just a top border.
                rowParams.setMargins(0, appDelegate.dpToPx(34, this), 0, 0);

            } else {
                developerTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            // Create the developer name textview
            final TextView developerNameTextView = new TextView(this);
            developerNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            developerNameTextView.setText(developer.getGameDeveloperName());
            developerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            developerNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            // Create check image
            final ImageView checkImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // END combined with CENTER_VERTICAL pushes the checkmark to the row's trailing edge,
            // level with the name.
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Spacing check image
            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            // The spacer is a fixed 8 dp wide, converted to pixels by dpToPx, and keeps the
            // checkmark away from the row's edge.
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(
                    appDelegate.dpToPx(8, this),
                    TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Add label
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            // A 10 dp start margin indents the name from the row's leading edge.
            params.setMarginStart(appDelegate.dpToPx(10, this));
            developerTableRow.addView(developerNameTextView, params);

            // Hide spacer
            spacerImageView.setAlpha(0f);

            // The initial tick comes from the saved filter string. Alpha 0 hides the image but
            // keeps its space, so ticked and unticked rows lay out the same.
            if (containsId(String.valueOf(developer.getGameDeveloperId()))) {
                checkImageView.setAlpha(1f);
            } else {
                checkImageView.setAlpha(0f);
            }

            // Add images
            developerTableRow.addView(checkImageView, imageParams);
            // The order of addView calls sets the column order: name, checkmark, then spacer.
            developerTableRow.addView(spacerImageView, spacerParams);

            // Add events here
            developerTableRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // On every tap the handler reads the id back from the row and checks
                    // preferences through containsId. The toggle therefore follows the stored
                    // state rather than the checkmark's current alpha.
                    String id = String.valueOf(developerTableRow.getId());

                    if (containsId(id)) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1f);
                    }
                }
            });

            developerTableRow.setLayoutParams(rowParams);
            developerTableLayout.addView(developerTableRow);
        }
    }

    /**
     * Has the public, single-View signature that an XML onClick handler needs.
     */
    public void backButtonClick(View target) {
        dismiss();
    }

    private void dismiss()
    {
        finish();
        // This must follow finish directly to apply to that transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Appends the id wrapped as "|id|;", so ids 7 then 12 give "|7|;|12|;". Nothing here checks
     * for an existing entry; the click handler calls containsId first, so each id is stored at
     * most once.
     */
    private void addIdToPrefs(String id)
    {
        String ids = preferences.getString("kFilterDeveloperIDs", "");
        ids = ids + "|" + id + "|" + ";";

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterDeveloperIDs", ids);
        defaults.apply();
    }

    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterDeveloperIDs", "");
        // String.replace removes every occurrence of the wrapped token; an id that is not present
        // leaves the string unchanged.
        ids = ids.replace("|" + id + "|" + ";", "");

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterDeveloperIDs", ids);
        defaults.apply();
    }

    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterDeveloperIDs", "");

        // The delimiters make the match exact: looking up 1 searches for "|1|;", which does not
        // occur in "|12|;". A missing key yields the empty default, so nothing counts as selected.
        if (ids.contains("|" + id + "|" + ";")) {
            return true;
        } else {
            return false;
        }
    }
}
