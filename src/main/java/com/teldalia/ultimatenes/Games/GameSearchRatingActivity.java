/*
 * Lets the user pick one of three mutually exclusive rating sources and tick any of eleven rating
 * levels from 5.0 down to 0.0 as a search filter. Both choices go to the shared "kUserDefaults"
 * preferences. The source is an int under "kFilterRatingType", and the ticked levels are a string
 * of wrapped row indexes under "kFilterRatingValues". populateTable restores the source tint and
 * builds the rows once from onCreate. After that, the source buttons call updateButtons, and row
 * clicks toggle the stored index and the checkmark alpha without rebuilding.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.R;

public class GameSearchRatingActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    SharedPreferences preferences;

    TableLayout ratingTableLayout;
    Button ratingButton;
    Button myRatingButton;
    Button userRatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_rating);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        ratingButton = findViewById(R.id.ratingButton);
        myRatingButton = findViewById(R.id.myRatingButton);
        userRatingButton = findViewById(R.id.userRatingButton);
        ratingTableLayout = findViewById(R.id.ratingTableLayout);

        populateTable();
    }

    private void populateTable() {

        // The stored type goes through updateButtons, which tints the matching button and writes
        // the same value back; a missing key gives 0, the first button.
        updateButtons(preferences.getInt("kFilterRatingType", 0));

        // Rows are generated from this fixed list in order, so row index 0 is 5.0 and index 10 is
        // 0.0.
        String ratingString =  "5.0;4.5;4.0;3.5;3.0;2.5;2.0;1.5;1.0;0.5;0.0";
        String[] ratings = ratingString.split(";");

        for (int i = 0; i < ratings.length; i++) {

            final TableRow ratingTableRow = new TableRow(this);
            ratingTableRow.setClickable(true);
            ratingTableRow.setFocusable(true);

            String rating = ratings[i];

            // The row index, not the rating text, is the row's id and the value stored, so ticking
            // 4.5 stores "|1|;".
            ratingTableRow.setId(i);

            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            // Only the last row gets the bottom-rounded background and a 34 bottom margin through
            // dpToPx; unlike the publisher list, no row gets a top margin.
            if(i == ratings.length - 1) {

                //last row
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null);
                ratingTableRow.setBackground(drawable);

                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, this));
            } else {

                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null);
                ratingTableRow.setBackground(drawable);
            }

            TextView ratingNameTextView = new TextView(this);
            ratingNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            ratingNameTextView.setText(rating);
            ratingNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ratingNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            final ImageView checkImageView = new ImageView(this);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null);
            checkImageView.setBackground(drawable);

            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Every row gets this image, but only the 0.0 row leaves it visible.
            ImageView bombImageView = new ImageView(this);
            Drawable bombDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rating_white_big_0_0, null);
            bombImageView.setBackground(bombDrawable);

            TableRow.LayoutParams bombImageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            bombImageParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // The negative start margin pulls the image back toward the text column, and the end
            // margin keeps it clear of the checkmark.
            bombImageParams.setMarginStart(appDelegate.dpToPx(-20, this));
            bombImageParams.setMarginEnd(appDelegate.dpToPx(20, this));

            ImageView spacerImageView = new ImageView(this);
            Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null);
            checkImageView.setBackground(drawable2);

            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, this));

            ratingTableRow.addView(ratingNameTextView, params);

            spacerImageView.setAlpha(0.0f);

            if(containsId(String.valueOf(i)))
                checkImageView.setAlpha(1.0f);
            else
                checkImageView.setAlpha(0.0f);

            // the 0.0 row shows the bomb image instead of its text
            if(i == 10) {
                // INVISIBLE rather than GONE keeps the hidden view's space, so every row keeps the
                // same four columns and the checkmarks line up.
                ratingNameTextView.setVisibility(View.INVISIBLE);
            } else {
                bombImageView.setVisibility(View.INVISIBLE);
            }

            // Views are added as text, bomb, checkmark, spacer, and the column positions follow
            // this order.
            ratingTableRow.addView(bombImageView, bombImageParams);

            ratingTableRow.addView(checkImageView, imageParams);

            ratingTableRow.addView(spacerImageView, spacerParams);

            ratingTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The stored string decides the toggle; the checkmark alpha is set to match
                    // afterwards.
                    String id = String.valueOf(ratingTableRow.getId());

                    if(containsId(id)) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0.0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1.0f);
                    }
                }
            });

            ratingTableRow.setLayoutParams(rowParams);

            ratingTableLayout.addView(ratingTableRow);
        }
    }

    /**
     * The source buttons only persist and tint through updateButtons; the rating rows and their
     * ticks are left as they are.
     */
    public void ratingButtonClick(View target) {
        updateButtons(0);
    }

    public void myRatingButtonClick(View target) {
        updateButtons(1);
    }

    public void userRatingButtonClick(View target) {
        updateButtons(2);
    }

    /**
     * Saves the type, clears all three tints, then tints only the chosen button. Exactly one
     * button is accented for 0, 1 or 2, and none for any other value.
     */
    private void updateButtons(int filterType) {

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kFilterRatingType", filterType);
        defaults.apply();

        ratingButton.getBackground().clearColorFilter();
        myRatingButton.getBackground().clearColorFilter();
        userRatingButton.getBackground().clearColorFilter();

        //0-rating, 1-myRating, 2-userRating
        if(filterType == 0) {
            ratingButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else if (filterType == 1) {
            myRatingButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else if (filterType == 2) {
            userRatingButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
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
     * Appends the wrapped index with no duplicate check; the click listener calls this only when
     * containsId is false. For example, ticking rows 0 then 10 stores "|0|;|10|;".
     */
    private void addIdToPrefs(String id) {

        String ids = preferences.getString("kFilterRatingValues", "");

        String newId = "|" + id + "|;";

        ids = ids + newId;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterRatingValues", ids);
        defaults.apply();
    }

    /**
     * Drops every occurrence of the wrapped index; an index that is not present leaves the string
     * as it was.
     */
    private void removeIdFromPrefs(String id) {

        String ids = preferences.getString("kFilterRatingValues", "");

        String newId = "|" + id + "|;";

        ids = ids.replace(newId, "");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterRatingValues", ids);
        defaults.apply();
    }

    /**
     * The surrounding bars keep index 1 from matching inside "|10|;", since "|1|;" is not a
     * substring of it.
     */
    private Boolean containsId(String id) {

        String ids = preferences.getString("kFilterRatingValues", "");

        String string = "|" + id + "|;";

        return ids.contains(string);
    }
}
