/*
 * Presents a two-row Yes/No choice for a completed-game filter, stored as one int under
 * kFilterCompletedGame in kUserDefaults: 0 for neither, 1 for Yes, 2 for No. onCreate loads that
 * int into completedGame and calls populateTable, which rebuilds both rows and checks the one
 * whose index plus one equals completedGame. Each row's click listener computes the next value
 * from the stored int and the tapped row, saves it with commit, and calls populateTable again to
 * redraw.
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
import com.teldalia.ultimatenes.R;

public class GameSearchCompletedActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    SharedPreferences preferences;
    TableLayout completedTableLayout;

    /**
     * Mirror of the stored filter value; populateTable draws the checkmarks from this field, so it
     * must be updated before each rebuild.
     */
    int completedGame = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_completed);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        completedTableLayout = findViewById(R.id.completedTableLayout);

        completedGame = preferences.getInt("kFilterCompletedGame", 0);

        populateTable();
    }

    private void populateTable() {
        // Clearing first matters because the click listener calls populateTable again; without it,
        // each tap would append two more rows.
        completedTableLayout.removeAllViews();

        //Setup table view
        for(int i=0; i<2; i++) {
            final TableRow completedTableRow = new TableRow(this);
            completedTableRow.setClickable(true);
            completedTableRow.setFocusable(true);

            completedTableRow.setId(i);
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            //rounded corners
            if (i == 1) {
                completedTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, GameSearchCompletedActivity.this));
            } else if (i == 0) {
                completedTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                rowParams.setMargins(0, appDelegate.dpToPx(34, GameSearchCompletedActivity.this), 0, 0);
            } else {
                completedTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            TextView completedTextView = new TextView(this);
            completedTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            if (i == 0) {
                completedTextView.setText("Yes");
            } else {
                completedTextView.setText("No");
            }
            completedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            completedTextView.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView checkImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, GameSearchCompletedActivity.this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, GameSearchCompletedActivity.this));

            completedTableRow.addView(completedTextView, params);

            spacerImageView.setAlpha(0);
            // Row i is checked when completedGame equals i+1: a value of 1 checks Yes, 2 checks
            // No, and 0 checks neither.
            if (completedGame == i+1) {
                checkImageView.setAlpha(1f);
            } else {
                checkImageView.setAlpha(0f);
            }

            completedTableRow.addView(checkImageView, imageParams);
            completedTableRow.addView(spacerImageView, spacerParams);

            completedTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears the choice to 0, tapping the other row
                    // switches to it, and tapping with nothing selected selects that row. For
                    // example, with 1 stored, tapping row 1 (No) gives 2, and tapping row 1 again
                    // gives 0. A stored value outside 0 to 2 matches no branch and resets to 0.
                    int newValue = 0;
                    String id = String.valueOf(completedTableRow.getId());
                    // Rereading preferences here, rather than trusting the field, keeps the
                    // listener in step with the last saved value.
                    completedGame = preferences.getInt("kFilterCompletedGame", 0);
                    if (completedGame == 0 && id.equals("0")) {
                        newValue = 1;
                        checkImageView.setAlpha(1f);
                    } else if (completedGame == 0 && id.equals("1")) {
                        newValue = 2;
                        checkImageView.setAlpha(1f);
                    } else if (completedGame == 1 && id.equals("0")) {
                        newValue = 0;
                        checkImageView.setAlpha(0f);
                    } else if (completedGame == 2 && id.equals("1")) {
                        newValue = 0;
                        checkImageView.setAlpha(0f);
                    } else if (completedGame == 1 && id.equals("1")) {
                        newValue = 2;
                        checkImageView.setAlpha(1f);
                    } else if (completedGame == 2 && id.equals("0")) {
                        newValue = 1;
                        checkImageView.setAlpha(1f);
                    }
                    completedGame = newValue;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("kFilterCompletedGame", newValue);
                    // commit writes synchronously, so the new value is saved before the table is
                    // rebuilt.
                    editor.commit();

                    // Rebuilding redraws both checkmarks from completedGame, so the other row's
                    // mark is cleared when the choice switches; the alpha set above on this row
                    // alone would not do that.
                    populateTable();
                }
            });

            completedTableRow.setLayoutParams(rowParams);
            completedTableLayout.addView(completedTableRow);
        }
    }

    public void backButtonClick(View v) {
        dismiss();
    }

    private void dismiss() {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
