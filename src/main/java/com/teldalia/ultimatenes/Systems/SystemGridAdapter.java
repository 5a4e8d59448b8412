/*
 * Supplies a grid with one thumbnail cell per system in the given list, each showing the drawable
 * named "sys_<systemId>". getView reuses recycled cells and only sets their image. getItem and
 * getItemId carry no data, so code using this adapter has to map a position back to its own system
 * list.
 */
package com.teldalia.ultimatenes.Systems;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class SystemGridAdapter extends BaseAdapter {

    AppDelegate appDelegate = AppDelegate.getInstance();

    private Context context;
    private final List<com.teldalia.ultimatenes.DB.System> systems;
    SharedPreferences preferences;

    public SystemGridAdapter(Context context, List<com.teldalia.ultimatenes.DB.System> systems) {
        this.context = context;
        this.systems = systems;

        preferences = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;

        // Inflates a cell only when no recycled view is given; a reused cell just gets its image
        // replaced.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.system_grid_layout, parent, false);
        }


        ImageView systemGridImageView = v.findViewById(R.id.systemGridImageView);

        // The name is looked up at run time, and getIdentifier returns 0 when no drawable has that
        // name.
        String imageName = "sys_" + String.valueOf(systems.get(position).getSystemId());
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        systemGridImageView.setImageResource(id);

        return v;
    }

    public int getCount() {
        return systems.size();
    }

    /**
     * Returns null for every position, so callers work from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Returns 0 for every position, so ids do not tell cells apart.
     */
    public long getItemId(int position) {
        return 0;
    }

}
