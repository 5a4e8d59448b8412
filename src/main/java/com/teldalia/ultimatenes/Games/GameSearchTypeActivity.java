/*
 * Lists every game type from the local database as a tappable row and keeps the user's chosen
 * types as a search filter. populateTable creates one row per type and stores the type id as the
 * row's view id. It shows a check mark where that id is already saved. Clicks toggle the id
 * through containsId, addIdToPrefs and removeIdFromPrefs, which share one delimited string under
 * kFilterTypeIDs. preferences is set in onCreate before the table is built, and every row reads
 * it.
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
import com.teldalia.ultimatenes.DB.GameType;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchTypeActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;
    TableLayout typeTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search_type);

        // The file is shared with the other search screens; only the key kFilterTypeIDs separates
        // this screen's selection.
        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        typeTableLayout = findViewById(R.id.typeTableLayout);

        populateTable();
    }

    private void populateTable()
    {
        MySQLiteHelper db = new MySQLiteHelper(this);

        List<GameType> types = db.getAllGameTypes();

        // No types means no rows are added.
        for (int i = 0; i < types.size(); i++)
        {
            final TableRow typeTableRow = new TableRow(this);
            typeTableRow.setClickable(true);
            typeTableRow.setFocusable(true);

            GameType type = types.get(i);

            // The click listener turns this view id back into the string token, so the row id is
            // what gets saved.
            typeTableRow.setId(type.getGameTypeId());

            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            // With a single type, this branch wins over the first-row one, giving the
            // top-and-bottom background and a 34 dp bottom margin but no top margin.
            if (i == types.size() - 1)
            {
                typeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, GameSearchTypeActivity.this));
            }
            else if (i == 0)
            {
                typeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                rowParams.setMargins(0, appDelegate.dpToPx(34, GameSearchTypeActivity.this), 0, 0);
            } else {
                typeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            TextView typeNameTextView = new TextView(this);
            typeNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            typeNameTextView.setText(type.getGameTypeName());
            typeNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            typeNameTextView.setGravity(Gravity.CENTER_VERTICAL);
            // The check image stays in the row at all times; only its alpha toggles, so the row
            // layout does not shift on a tap.
            final ImageView checkImageView = new ImageView(this);

            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Kept invisible at 8 dp wide, this view just pads the end of the row after the check
            // mark.
            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(appDelegate.dpToPx(8, GameSearchTypeActivity.this), TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMarginStart(appDelegate.dpToPx(10, GameSearchTypeActivity.this));

            typeTableRow.addView(typeNameTextView, params);
            spacerImageView.setAlpha(0.0f);
            // The initial check state comes from the saved string, so earlier choices reappear
            // when the screen opens.
            if (containsId(String.valueOf(type.getGameTypeId())))
            {
                checkImageView.setAlpha(1.0f);
            } else {
                checkImageView.setAlpha(0.0f);
            }
            typeTableRow.addView(checkImageView, imageParams);
            typeTableRow.addView(spacerImageView, spacerParams);

            typeTableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = String.valueOf(typeTableRow.getId());

                    // The add branch runs only when the token is absent, so repeated taps
                    // alternate between adding and removing and never stack duplicates.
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

            typeTableRow.setLayoutParams(rowParams);

            typeTableLayout.addView(typeTableRow);
        }
    }

    public void backButtonClick(View target)
    {
        dismiss();
    }

    /**
     * Goes back to GameSearchActivity by finishing. The transition call has to follow finish.
     */
    private void dismiss()
    {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Appends |id|; to the saved value, so adding 4 to |2|; gives |2|;|4|;. Nothing here checks
     * for duplicates.
     */
    private void addIdToPrefs(String id)
    {
        String ids = preferences.getString("kFilterTypeIDs", "");
        ids += "|" + id + "|;";

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterTypeIDs", ids);
        defaults.apply();
    }

    /**
     * Removes every copy of the token; an absent token leaves the string as it was.
     */
    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterTypeIDs", "");
        ids = ids.replace("|" + id + "|;", "");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterTypeIDs", ids);
        defaults.apply();
    }

    /**
     * The surrounding bar and semicolon keep 1 from matching inside |11|;. A missing key reads as
     * empty and returns false.
     */
    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterTypeIDs", "");

        return ids.contains("|" + id + "|;");
    }

}
