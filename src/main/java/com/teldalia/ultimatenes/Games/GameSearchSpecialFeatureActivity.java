/*
 * Shows every game special feature from the local database as a tappable table row and lets the
 * user toggle each one as a search filter. populateTable builds one row per feature and uses the
 * feature id as the row's view id. It sets each check mark from the saved selection. Taps go
 * through containsId, addIdToPrefs and removeIdFromPrefs, which all read and rewrite one delimited
 * string stored under kFilterSpecialFeatureIDs. onCreate must assign preferences before
 * populateTable runs, because every row consults it.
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
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.GameSpecialFeature;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchSpecialFeatureActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;
    TableLayout specialFeatureTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_special_feature);

        // This is the same preferences file the type and year screens open, and each screen keeps
        // its own key inside it.
        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        specialFeatureTableLayout = findViewById(R.id.specialFeatureTableLayout);

        populateTable();
    }

    private void populateTable()
    {
        MySQLiteHelper db = new MySQLiteHelper(this);

        List<GameSpecialFeature> specialFeatures = db.getAllGameSpecialFeatures();

        // An empty list adds no rows and leaves the table as it was inflated.
        for (int i = 0; i < specialFeatures.size(); i++)
        {
            final TableRow specialFeatureTableRow = new TableRow(this);
            specialFeatureTableRow.setClickable(true);
            specialFeatureTableRow.setFocusable(true);

            GameSpecialFeature specialFeature = specialFeatures.get(i);

            // The feature id doubles as the row's view id, which the click listener reads back as
            // the preference token, so two features with one id would toggle the same selection.
            specialFeatureTableRow.setId(specialFeature.getGameSpecialFeatureId());

            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            // The last-row test runs first, so a one-row list gets the top-and-bottom background
            // and only the 34 dp bottom margin. Otherwise the first row gets a 34 dp top margin
            // and middle rows get no margin.
            if (i == specialFeatures.size() - 1)
            {
                specialFeatureTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, GameSearchSpecialFeatureActivity.this));
            }
            else if (i == 0)
            {
                specialFeatureTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                rowParams.setMargins(0, appDelegate.dpToPx(34, GameSearchSpecialFeatureActivity.this), 0, 0);
            } else {
                specialFeatureTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            TextView specialFeatureNameTextView = new TextView(this);
            specialFeatureNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            specialFeatureNameTextView.setText(specialFeature.getGameSpecialFeatureName());
            specialFeatureNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            specialFeatureNameTextView.setGravity(Gravity.CENTER_VERTICAL);
            // This is final so the click listener can change its alpha. It is hidden through alpha
            // rather than removed, so the row keeps the same width when toggled.
            final ImageView checkImageView = new ImageView(this);

            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // The spacer stays fully transparent and 8 dp wide, adding only a fixed gap after the
            // check mark at the row's end.
            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, GameSearchSpecialFeatureActivity.this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, GameSearchSpecialFeatureActivity.this));

            specialFeatureTableRow.addView(specialFeatureNameTextView, params);
            spacerImageView.setAlpha(0.0f);
            if (containsId(String.valueOf(specialFeature.getGameSpecialFeatureId())))
            {
                checkImageView.setAlpha(1.0f);
            } else {
                checkImageView.setAlpha(0.0f);
            }
            specialFeatureTableRow.addView(checkImageView, imageParams);
            specialFeatureTableRow.addView(spacerImageView, spacerParams);

            // Each tap flips membership: a saved id is removed and its check hidden, and an
            // unsaved one is appended and shown. Adding happens only when containsId is false, so
            // this screen never stores a token twice.
            specialFeatureTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = String.valueOf(specialFeatureTableRow.getId());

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

            specialFeatureTableRow.setLayoutParams(rowParams);

            specialFeatureTableLayout.addView(specialFeatureTableRow);
        }
    }

    public void backButtonClick(View target)
    {
        dismiss();
    }

    /**
     * Returns to GameSearchActivity by finishing. overridePendingTransition must come right after
     * finish to apply this slide.
     */
    private void dismiss()
    {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Appends one token of the form |id|;, so id 7 on an empty value gives |7|;. Nothing here
     * checks for an existing token, so callers test containsId first.
     */
    private void addIdToPrefs(String id)
    {
        String ids = preferences.getString("kFilterSpecialFeatureIDs", "");
        ids += "|" + id + "|;";

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterSpecialFeatureIDs", ids);
        defaults.apply();
    }

    /**
     * Deletes every occurrence of the token, so removing 3 from |3|;|7|; leaves |7|;. A missing
     * token leaves the string unchanged.
     */
    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterSpecialFeatureIDs", "");
        ids = ids.replace("|" + id + "|;", "");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterSpecialFeatureIDs", ids);
        defaults.apply();
    }

    /**
     * Matches the whole delimited token, so looking up 2 in |12|; fails, because a bar must come
     * directly before the 2. An absent key reads as empty and gives false.
     */
    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterSpecialFeatureIDs", "");

        return ids.contains("|" + id + "|;");
    }

}
