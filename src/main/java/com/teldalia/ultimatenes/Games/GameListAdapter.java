/*
 * Binds a list of Game records to list rows that show artwork, title, subtitle and two rating
 * images, each image looked up as a drawable by a name built from game data. The constructor reads
 * shared preferences once to choose cart or box artwork. Per-game variant choices in the same
 * preferences change both the cart image and the subtitle. Fast-scroll sections come from an
 * AlphabetIndexer over the cursor held by the AppDelegate singleton, so section positions follow
 * that cursor, not the games list.
 */
package com.teldalia.ultimatenes.Games;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.AutoResizeTextView;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.R;

import java.util.List;
import java.util.Locale;

public class GameListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<Game> games;

    List<Game> arrayData;

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Prefix for artwork drawable names; it stays "cart_" unless the box-art preference is on, and
     * getView applies variant art only while it is "cart_".
     */
    String prefix = "cart_";

    private AlphabetIndexer mIndexer;

    SharedPreferences preferences;

    int sortMode = 1;

    public GameListAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;

        getColumnIndices(appDelegate.cursor);

        preferences = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        sortMode = preferences.getInt("kGameListSortMode", 1);

        if (sortMode == 1) {
            getColumnIndices(appDelegate.cursor);
        }

        prefix = "cart_";
        // This is read only here, so a change to the box-art setting shows only in a newly built
        // adapter.
        if (preferences.getBoolean("kShowGameBoxArt", false)) prefix = "box_";
    }

    /**
     * Stores the caller's list itself rather than a copy, so getCount and getView read it
     * directly.
     */
    public void refreshData(List<Game> arrayData) {
        this.games = arrayData;
        notifyDataSetChanged();
    }

    /**
     * Indexes the "GAME_SORT_TITLE" column; getColumnIndexOrThrow throws IllegalArgumentException
     * if the cursor has no such column, and a null cursor leaves mIndexer null so the section
     * methods return null or 0.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            int gameSortTitleColumn = cursor.getColumnIndexOrThrow("GAME_SORT_TITLE");

            // Sections: "#" for titles starting with a symbol, then A-Z
            mIndexer = new AlphabetIndexer(cursor, gameSortTitleColumn, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

            mIndexer.setCursor(cursor);
        }
    }

    @Override
    public Object[] getSections() {
        return mIndexer != null ? mIndexer.getSections() : null;
    }

    @Override
    public int getPositionForSection(int i) {
        return mIndexer != null ? mIndexer.getPositionForSection(i) : 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return mIndexer != null ? mIndexer.getSectionForPosition(i) : 0;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the recycled row when one is passed in; otherwise it inflates game_list_layout
     * without attaching it, because the list attaches returned rows itself.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View gridView;

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView = inflater.inflate(R.layout.game_list_layout, viewGroup, false);
        } else {
            gridView = view;
        }

        Game game = games.get(i);

        ImageView gameListImageView = gridView.findViewById(R.id.gameListImageView);

        int gameId = games.get(i).getGameId();
        // Example: game id 42 in cart mode gives "cart_42"; getIdentifier returns 0 when no
        // drawable has that name, and the next line then falls back to "box_empty".
        String filename = prefix + String.valueOf(gameId);

        int imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        if (imageId == 0) imageId = context.getResources().getIdentifier("box_empty", "drawable", context.getPackageName());

        String subTitle = game.getGameSubTitle();

        // Variant art applies only in cart mode with a stored "<gameId>_VariantIndex" above zero;
        // the index counts from 1 into the semicolon-separated variant id list.
        if (prefix.equals("cart_") && preferences.getInt(String.valueOf(gameId) + "_VariantIndex", 0) != 0) {

            int variantIndex = preferences.getInt(String.valueOf(gameId) + "_VariantIndex", 0);

            if (!games.get(i).getGameVariantIds().equals("")  && variantIndex > 0) {

                // Example: variant index 2 with variant ids "a;b;c" picks "b", giving
                // "cart_big_42_b".
                String variantId = games.get(i).getGameVariantIds().split(";")[variantIndex - 1];
                filename = "cart_big_" + String.valueOf(gameId) + "_" + variantId;
                imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());

                // For three game ids, particular variant indexes replace one name inside the
                // subtitle to match the chosen variant; other ids and indexes keep the subtitle
                // unchanged.
                if (gameId == 5) {
                    if (variantIndex == 1) {
                        subTitle = subTitle.replace("Caltron", "Myriad Games");
                    }
                } else if (gameId == 344) {
                    if (variantIndex == 2) {
                        subTitle = subTitle.replace("American Video Entertainment", "Epyx");
                    } else if (variantIndex == 3) {
                        subTitle = subTitle.replace("American Video Entertainment", "SEI");
                    }
                } else if (gameId == 348) {
                    if (variantIndex == 1) {
                        subTitle = subTitle.replace("Tengen", "Mindscape");
                    }
                }

            }

        }

        // Decodes at full size (sample size 1) in 32-bit ARGB without dithering, so the bitmap
        // keeps the drawable's full resolution and colour.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        options.inPurgeable = true;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),imageId,options);

        gameListImageView.setImageBitmap(icon);

        AutoResizeTextView titleTextView = gridView.findViewById(R.id.titleTextView);
        titleTextView.setText(game.getGameTitle());

        AutoResizeTextView subTitleTextView = gridView.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(subTitle);

        ImageView ratingImageView = gridView.findViewById(R.id.ratingImageView);
        // Locale.US forces "." as the decimal separator so the replace always finds it; a rating
        // of 3.5 formats as "3.5" and becomes "rating_gold_big_3_5".
        filename = "rating_gold_big_" + String.format(Locale.US, "%1.1f", game.getGameRating()).replace(".", "_");
        imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        ratingImageView.setImageResource(imageId);

        ImageView userRatingImageView = gridView.findViewById(R.id.userRatingImageView);
        // Same naming for the user's own rating with the white image set; a rating of 0 gives
        // "rating_white_big_0_0".
        filename = "rating_white_big_" + String.format(Locale.US, "%1.1f", game.getUserRating()).replace(".", "_");
        imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        userRatingImageView.setImageResource(imageId);

        return gridView;
    }
}
