/*
 * Binds a list of System records to row views: each row shows a drawable chosen by the system's
 * id, plus the system's title and subtitle. The list is held by reference, so the caller's list
 * supplies both the count and the row contents, and getView reuses any recycled row view passed
 * in.
 */
package com.teldalia.ultimatenes.Systems;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldalia.ultimatenes.Core.AutoResizeTextView;
import com.teldalia.ultimatenes.DB.System;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class SystemListAdapter extends BaseAdapter {

    private Context context;
    private final List<System> systems;

    SharedPreferences preferences;

    public SystemListAdapter(
            Context context,
            List<System> systems) {
        this.context = context;
        this.systems = systems;

        preferences = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when one is given; otherwise it inflates a new one without
        // attaching it, because the parent attaches the rows it gets back.
        View v = convertView;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.system_list_layout, parent, false);
        }

        System system = systems.get(position);

        ImageView systemListImageView = v.findViewById(R.id.systemListImageView);

        // The drawable is found by name at run time: system id 7, for example, looks up sys_7, and
        // getIdentifier returns 0 when no drawable has that name.
        String filename = "sys_" + String.valueOf(system.getSystemId());
        int imageId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        systemListImageView.setImageResource(imageId);

        AutoResizeTextView titleTextView = v.findViewById(R.id.titleTextView);
        titleTextView.setText(system.getSystemTitle());

        AutoResizeTextView subTitleTextView = v.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(system.getSystemSubTitle());

        return v;
    }

    @Override
    public int getCount() {
        return this.systems.size();
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

}
