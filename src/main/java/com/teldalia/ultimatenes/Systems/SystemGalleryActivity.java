/*
 * Shows a full-screen paging gallery of the images for the selected system and its variants, built
 * once in onCreate. It reads the system record from AppDelegate and the system id and first page
 * from preferences. The detail screen writes both of these before opening the gallery. The pages
 * follow the same count and image names as the detail screen's pager, so a tapped image opens on
 * the matching page.
 */
package com.teldalia.ultimatenes.Systems;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.R;

public class SystemGalleryActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    LinearLayout galleryLinearLayout;
    PagingScrollView galleryPagingScrollView;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_gallery);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        galleryLinearLayout = findViewById(R.id.galleryLinearLayout);

        // One page for the base system plus one for each non-empty variant id; "4;7" gives 3
        // pages.
        String[] systemVariantIds = appDelegate.selectedSystem.getSystemVariantIds().split(";");
        int systemVariantCount = 1;

        if (systemVariantIds != null && systemVariantIds.length > 0) {
            for (int i = 0; i < systemVariantIds.length; i++) {
                if (!systemVariantIds[i].equals("")) {
                    systemVariantCount++;
                }
            }
        }

        // Defaults to page 0 and an empty system id when the detail screen stored nothing.
        int galleryIndex = preferences.getInt("kSelectedSystemIndex", 0);
        String systemId = preferences.getString("kSelectedSystemId", "");

        int w = galleryLinearLayout.getLayoutParams().width;
        int h = galleryLinearLayout.getLayoutParams().height;

        galleryPagingScrollView = new PagingScrollView(this, systemVariantCount, w);

        galleryLinearLayout.addView(galleryPagingScrollView);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        String imageName = "";

        for (int i = 0; i < systemVariantCount; i++) {
            ImageView imageView = new ImageView(this);

            if (i == 0) {
                // Same drawable names as the detail pager: "sys_big_<systemId>", then
                // "sys_big_<systemId>_<variantId>".
                imageName = "sys_big_" + systemId;
            } else if (i > 0) {
                imageName = "sys_big_" + systemId + "_" + systemVariantIds[i - 1];
            }

            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
            imageView.setImageResource(id);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(w, h);
            imageView.setLayoutParams(ip);

            ll.addView(imageView);
        }

        // Unlike the detail pager, this one shows a 10-pixel horizontal scroll bar.
        galleryPagingScrollView.setHorizontalScrollBarEnabled(true);
        galleryPagingScrollView.setScrollBarSize(10);
        galleryPagingScrollView.addView(ll);
        // Set after the pages are added, so the requested page exists.
        galleryPagingScrollView.setPageIndex(galleryIndex);
    }

    public void closeButtonClick(View view) {
        dismiss();
    }

    /**
     * Returns to the SystemDetailActivity that opened the gallery, which still shows the same
     * system.
     */
    private void dismiss() {
        // Finishing pops this screen back onto the detail screen below it.
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
