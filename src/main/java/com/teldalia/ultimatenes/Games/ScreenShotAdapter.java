package com.teldalia.ultimatenes.Games;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.R;

/**
 * The detail screen's strip of screenshots of the game in kSelectedGameId: kSelectedScreenshotCount
 * cells, cell n showing "screen_<gameId>_<n + 1>". Each cell is 150 dp wide at least, so a cell
 * measured without limits reports the strip's column width.
 */
public class ScreenShotAdapter extends BaseAdapter {

    AppDelegate appDelegate = AppDelegate.getInstance();

    private Context context;
    SharedPreferences preferences;

    public ScreenShotAdapter(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
    }

    public View getView(int position, View view, ViewGroup parent) {
        ImageView imageView = (ImageView) view;

        if (imageView == null) {
            // The screenshots' own proportions, 256 x 224.
            int width = appDelegate.dpToPx(150, context);
            int height = appDelegate.dpToPx(131, context);

            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(width, height));
            imageView.setMinimumWidth(width);
            imageView.setMinimumHeight(height);
            // The accent background shows through the padding as a thin frame, as on the
            // screenshot screen.
            imageView.setPadding(1, 1, 2, 1);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        String imageName = "screen_" + preferences.getString("kSelectedGameId", "") + "_" + (position + 1);
        imageView.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));

        return imageView;
    }

    public int getCount() {
        return preferences.getInt("kSelectedScreenshotCount", 0);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
