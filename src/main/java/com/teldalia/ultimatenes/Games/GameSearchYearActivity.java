/*
 * Offers the release years 1985 through 1995 as tappable rows and saves the chosen years as a
 * search filter. populateTable generates the years from a counter rather than a database and uses
 * each year as both the row's view id and its label. Clicks toggle that year through containsId,
 * addIdToPrefs and removeIdFromPrefs, which all share one delimited string under kFilterYears.
 * onCreate sets preferences before building the table, because each row reads the saved selection.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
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
import com.teldalia.ultimatenes.R;

public class GameSearchYearActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;
    TableLayout yearTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_year);

        // This is the same preferences file the other search screens use, with this screen's
        // selection kept under kFilterYears.
        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        yearTableLayout = findViewById(R.id.yearTableLayout);

        populateTable();
    }

    private void populateTable()
    {
        // Eleven passes, i from 0 to 10, produce the years 1985 to 1995; changing the count also
        // means changing the last-row test below.
        for (int i = 0; i < 11; i++)
        {
            final TableRow yearTableRow = new TableRow(this);
            yearTableRow.setClickable(true);
            yearTableRow.setFocusable(true);

            // The year itself becomes the view id, and the click listener reads it back as the
            // saved token, so 1990 is stored as |1990|;.
            yearTableRow.setId(i + 1985);

            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            // i == 10 marks the last of the eleven rows, which gets the top-and-bottom background
            // and a 34 dp bottom margin. Row 0 gets a 34 dp top margin, and the rows between get
            // neither.
            if (i == 10)
            {
                yearTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, GameSearchYearActivity.this));
            }
            else if (i == 0)
            {
                yearTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                rowParams.setMargins(0, appDelegate.dpToPx(34, GameSearchYearActivity.this), 0, 0);
            } else {
                yearTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            TextView yearTextView = new TextView(this);
            yearTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            yearTextView.setText(String.valueOf(i + 1985));
            yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            yearTextView.setGravity(Gravity.CENTER_VERTICAL);
            // This is final so the listener can toggle its alpha. The image is never removed, so
            // the row width stays fixed.
            final ImageView checkImageView = new ImageView(this);

            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // An invisible 8 dp spacer that only leaves a gap after the check mark.
            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, GameSearchYearActivity.this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, GameSearchYearActivity.this));

            yearTableRow.addView(yearTextView, params);
            spacerImageView.setAlpha(0.0f);
            // The check starts visible when the year is already in the saved string.
            if (containsId(String.valueOf(i + 1985)))
            {
                checkImageView.setAlpha(1.0f);
            } else {
                checkImageView.setAlpha(0.0f);
            }
            yearTableRow.addView(checkImageView, imageParams);
            yearTableRow.addView(spacerImageView, spacerParams);

            yearTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = String.valueOf(yearTableRow.getId());

                    // Adding happens only when the token is missing, so taps alternate between
                    // saving and clearing the year without duplicating it.
                    if (containsId(id))
                    {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0.0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1.0f);
                    }
                }
            });

            yearTableRow.setLayoutParams(rowParams);

            yearTableLayout.addView(yearTableRow);
        }
    }

    public void backButtonClick(View target)
    {
        dismiss();
    }

    /**
     * Returns to GameSearchActivity by finishing. The slide transition must be set right after
     * finish.
     */
    private void dismiss()
    {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Appends |year|; to the saved value, so choosing 1987 then 1992 gives |1987|;|1992|;.
     */
    private void addIdToPrefs(String id)
    {
        String ids = preferences.getString("kFilterYears", "");
        ids += "|" + id + "|;";

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterYears", ids);
        defaults.apply();
    }

    /**
     * Removes every copy of the token, so clearing 1987 from |1987|;|1992|; leaves |1992|;.
     */
    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterYears", "");
        ids = ids.replace("|" + id + "|;", "");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterYears", ids);
        defaults.apply();
    }

    /**
     * Years are all four digits, and the bars still make the match exact rather than a substring
     * of another token.
     */
    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterYears", "");

        return ids.contains("|" + id + "|;");
    }

}
