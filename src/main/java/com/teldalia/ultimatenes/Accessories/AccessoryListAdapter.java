/*
 * Backs the accessories screen's list. A row is inflated from accessory_list_layout only when no
 * recycled row is offered, then filled from the accessory at its position. The picture and both
 * texts are set again on every call, so a reused row never keeps another accessory's picture or
 * text. The picture is found by building its drawable name and resolving it at run time.
 */
package com.teldalia.ultimatenes.Accessories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldalia.ultimatenes.Core.AutoResizeTextView;
import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.R;

import java.util.List;

/**
 * One row per Accessory for the list mode of the accessories screen: the drawable
 * "acc_<accessoryId>", the title and the subtitle.
 */
public class AccessoryListAdapter extends BaseAdapter {

    private Context context;
    private final List<Accessory> accessories;

    public AccessoryListAdapter(Context context, List<Accessory> accessories) {
        this.context = context;
        this.accessories = accessories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.accessory_list_layout, parent, false);
        }

        // Read once, so the picture and both texts come from the same entry.
        Accessory accessory = accessories.get(position);

        ImageView accessoryListImageView = v.findViewById(R.id.accessoryListImageView);
        // Accessory id 5 gives "acc_5", the same name the grid adapter builds, so both modes show
        // the same picture for an accessory.
        String filename = "acc_" + String.valueOf(accessory.getAccessoryId());
        int imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        accessoryListImageView.setImageResource(imageId);

        AutoResizeTextView titleTextView = v.findViewById(R.id.titleTextView);
        titleTextView.setText(accessory.getAccessoryTitle());

        AutoResizeTextView subTitleTextView = v.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(accessory.getAccessorySubTitle());

        return v;
    }

    @Override
    public int getCount() {
        return this.accessories.size();
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

}
