package com.teldalia.ultimatenes.Games;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.R;

import java.util.List;

/**
 * Grid of game pictures for the game list, one cell per entry in games, in list order: the cart
 * "cart_<gameId>", or the box "box_<gameId>" while kShowGameBoxArt is set. As in the list, a cart
 * shows the variant last viewed in the detail screen, and a game without a picture shows box_empty.
 */
public class GameGridAdapter extends BaseAdapter {

    private Context context;
    private List<Game> games;
    SharedPreferences preferences;

    String prefix = "cart_";

    public GameGridAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;

        preferences = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        if (preferences.getBoolean("kShowGameBoxArt", false)) prefix = "box_";
    }

    public void refreshData(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.game_grid_layout, parent, false);
        }

        Game game = games.get(position);
        String imageName = prefix + game.getGameId();

        // A stored variant index is 1-based into the variant ids; 0 keeps the base cart.
        int variantIndex = preferences.getInt(game.getGameId() + "_VariantIndex", 0);
        if (prefix.equals("cart_") && variantIndex > 0 && !game.getGameVariantIds().equals("")) {
            imageName = "cart_big_" + game.getGameId() + "_" + game.getGameVariantIds().split(";")[variantIndex - 1];
        }

        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (id == 0) id = context.getResources().getIdentifier("box_empty", "drawable", context.getPackageName());

        ImageView gameGridImageView = v.findViewById(R.id.gameGridImageView);
        gameGridImageView.setImageResource(id);

        return v;
    }

    public int getCount() {
        return games.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
