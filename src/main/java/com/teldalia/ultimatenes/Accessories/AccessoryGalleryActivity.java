/*
 * Shows the current accessory's images full-screen in a horizontal pager and opens on the page
 * that was tapped on the detail screen. It takes the variant ids from
 * AppDelegate.selectedAccessory and the accessory id and starting page from kSelectedAccessoryId
 * and kSelectedAccessoryIndex. The detail screen sets all three before it starts this activity, so
 * they must be in place first. Images are found by name at runtime, one page per name, in the same
 * order the detail pager uses.
 */
package com.teldalia.ultimatenes.Accessories;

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

public class AccessoryGalleryActivity extends Activity {

    SharedPreferences preferences;

    PagingScrollView galleryPagingScrollView;

    LinearLayout galleryLinearLayout;

    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_gallery);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        galleryLinearLayout = findViewById(R.id.galleryLinearLayout);

        String[] accessoryVariantIds = appDelegate.selectedAccessory.getAccessoryVariantIds().split(";");
        // One page for the base image plus one for each non-empty variant id, matching the detail
        // pager so that the page numbers line up; "4;8" gives 3 pages.
        int variantCount = 1;
        if (accessoryVariantIds != null && accessoryVariantIds.length > 0) {
            for (int i = 0; i < accessoryVariantIds.length; i++) {
                if (!accessoryVariantIds[i].equals("")) {
                    variantCount++;
                }
            }
        }

        int galleryIndex = preferences.getInt("kSelectedAccessoryIndex", 0);
        // The id is read from preferences rather than from the shared accessory, so the image
        // names match the ones the detail screen built from the same stored id.
        String accessoryId = preferences.getString("kSelectedAccessoryId", "");

        int width = galleryLinearLayout.getLayoutParams().width;
        int height = galleryLinearLayout.getLayoutParams().height;

        galleryPagingScrollView = new PagingScrollView(this, variantCount, width);
        galleryLinearLayout.addView(galleryPagingScrollView);

        LinearLayout imageContentLayout = new LinearLayout(this);
        imageContentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        String imageName = "";
        LinearLayout.LayoutParams layoutParams;
        ImageView imageView;
        int resId;

        // Load the images
        for (int i = 0; i < variantCount; i++) {

            imageView = new ImageView(this);

            // Page 0 is acc_big_<id>, and page i is acc_big_<id>_<variant i-1>.
            if (i == 0) {
                // Base image
                imageName = "acc_big_" + accessoryId;
            } else if (i > 0) {
                // Variant
                imageName = "acc_big_" + accessoryId + "_" + accessoryVariantIds[i - 1];
            }

            // getIdentifier returns 0 when no drawable has that name.
            resId = getResources().getIdentifier(imageName, "drawable", getPackageName());
            imageView.setImageResource(resId);
            layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);

            imageContentLayout.addView(imageView);

        }

        galleryPagingScrollView.setHorizontalScrollBarEnabled(true);
        galleryPagingScrollView.setScrollBarSize(10);

        galleryPagingScrollView.addView(imageContentLayout);
        // Opens on the page the user tapped, after the images have been added to the pager.
        galleryPagingScrollView.setPageIndex(galleryIndex);

    }

    private void dismiss() {
        // Returns to the detail screen that opened the gallery, which still shows the same
        // accessory and variant page.
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void closeButtonClick(View view) {

        dismiss();

    }

}
