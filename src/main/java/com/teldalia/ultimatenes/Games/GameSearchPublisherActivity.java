/*
 * Shows every game publisher from the local database as a tappable row and lets the user tick any
 * number of them as a search filter. The ticked set is one string in the shared "kUserDefaults"
 * preferences under "kFilterPublisherIDs", with each publisher id wrapped as |id|;. containsId,
 * addIdToPrefs and removeIdFromPrefs are the only code that reads or edits that string.
 * populateTable builds the rows once from onCreate; after that, a row click toggles the stored id
 * and the checkmark alpha directly, without rebuilding.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.teldalia.ultimatenes.DB.GamePublisher;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchPublisherActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    SharedPreferences preferences;

    TableLayout publisherTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_publisher);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        publisherTableLayout = findViewById(R.id.publisherTableLayout);

        populateTable();
    }

    private void populateTable() {

        // All publishers are loaded at once and one row is built for each, so an empty list leaves
        // the table empty.
        MySQLiteHelper db = new MySQLiteHelper(this);

        List<GamePublisher> publishers = db.getAllGamePublishers();

        for (int i = 0; i < publishers.size(); i++) {

            final TableRow publisherTableRow = new TableRow(this);
            publisherTableRow.setClickable(true);
            publisherTableRow.setFocusable(true);

            GamePublisher publisher = publishers.get(i);

            // The publisher id doubles as the row's view id, which the click listener reads back
            // to know which publisher was tapped.
            publisherTableRow.setId(publisher.getGamePublisherId());

            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            // The last-row check runs first, so a single publisher gets the last-row background
            // and bottom margin but no top margin. Otherwise the first row gets a 34 top margin
            // and the last a 34 bottom margin, both through dpToPx.
            if(i == publishers.size() - 1) {

                //last row
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null);
                publisherTableRow.setBackground(drawable);

                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, this));
            } else if (i == 0) {

                //first row
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null);
                publisherTableRow.setBackground(drawable);

                rowParams.setMargins(0, appDelegate.dpToPx(34, this), 0, 0);
            } else {

                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null);
                publisherTableRow.setBackground(drawable);
            }

            TextView publisherNameTextView = new TextView(this);
            publisherNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            publisherNameTextView.setText(publisher.getGamePublisherName());
            publisherNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            publisherNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView checkImageView = new ImageView(this);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null);
            checkImageView.setBackground(drawable);

            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            ImageView spacerImageView = new ImageView(this);
            Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null);
            checkImageView.setBackground(drawable2);

            // The spacer is an 8-wide view left fully transparent after the checkmark, keeping the
            // checkmark off the row's end edge.
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, this));

            // Views are added as name, checkmark, spacer, and this order fixes their columns in
            // the row.
            publisherTableRow.addView(publisherNameTextView, params);

            spacerImageView.setAlpha(0.0f);

            // The initial tick comes from preferences, so a publisher saved earlier shows ticked
            // when the screen reopens.
            if(containsId(String.valueOf(publisher.getGamePublisherId())))
                checkImageView.setAlpha(1.0f);
            else
                checkImageView.setAlpha(0.0f);

            publisherTableRow.addView(checkImageView, imageParams);

            publisherTableRow.addView(spacerImageView, spacerParams);

            publisherTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toggle is decided by the stored string, not by the image alpha; the
                    // alpha is only updated to match.
                    String id = String.valueOf(publisherTableRow.getId());

                    if(containsId(id)) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0.0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1.0f);
                    }
                }
            });

            publisherTableRow.setLayoutParams(rowParams);

            publisherTableLayout.addView(publisherTableRow);
        }
    }

    public void backButtonClick(View target) {
        dismiss();
    }

    private void dismiss() {

        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Appends with no duplicate check; the click listener calls this only when containsId is
     * false. For example, adding 7 to "|3|;" stores "|3|;|7|;".
     */
    private void addIdToPrefs(String id) {

        String ids = preferences.getString("kFilterPublisherIDs", "");

        String newId = "|" + id + "|;";

        ids = ids + newId;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterPublisherIDs", ids);
        defaults.apply();
    }

    /**
     * Removes every occurrence of the wrapped id. For example, removing 3 from "|3|;|7|;" leaves
     * "|7|;", and an absent id leaves the string unchanged.
     */
    private void removeIdFromPrefs(String id) {

        String ids = preferences.getString("kFilterPublisherIDs", "");

        String newId = "|" + id + "|;";

        ids = ids.replace(newId, "");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterPublisherIDs", ids);
        defaults.apply();
    }

    /**
     * The bars make the match exact: looking for 1 searches for "|1|;", which does not occur
     * inside "|11|;" or "|21|;".
     */
    private Boolean containsId(String id) {

        String ids = preferences.getString("kFilterPublisherIDs", "");

        String string = "|" + id + "|;";

        return ids.contains(string);
    }
}
