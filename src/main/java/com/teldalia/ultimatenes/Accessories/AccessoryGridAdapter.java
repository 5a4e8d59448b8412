/*
 * Backs a GridView of accessory pictures. getCount sizes the grid from the list. getView inflates
 * accessory_grid_layout only when the grid offers no recycled cell, then finds the picture for the
 * accessory at that position by building its drawable name and resolving it at run time.
 */
package com.teldalia.ultimatenes.Accessories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.R;

import java.util.List;

/**
 * Grid of accessory thumbnails (drawables "acc_<accessoryId>"), one per entry in accessories, in
 * list order.
 */
public class AccessoryGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; grid positions index straight into it.
     */
    private final List<Accessory> accessories;

    public AccessoryGridAdapter(Context context, List<Accessory> accessories) {
        this.context = context;
        this.accessories = accessories;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.accessory_grid_layout, parent, false);
        }

        ImageView accessoryGridImageView = v.findViewById(R.id.accessoryGridImageView);

        // Accessory id 12 gives "acc_12". getIdentifier yields 0 when no drawable has that name.
        String imageName = "acc_" + String.valueOf(accessories.get(position).getAccessoryId());
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        accessoryGridImageView.setImageResource(id);

        return v;
    }

    public int getCount() {
        return accessories.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

}
