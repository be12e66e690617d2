/*
 * Holds one photo row's ImageView and sets or clears its bitmap; the position argument is not
 * used.
 */
package com.branelin.aifitfinder_type_b.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelin.aifitfinder_type_b.R;

class PhotoViewHolder extends RecyclerView.ViewHolder {
    private ImageView photoImage;

    public PhotoViewHolder(@NonNull View itemView) {
        super(itemView);
        photoImage = itemView.findViewById(R.id.photo_image);
    }

    /**
     * A null bitmap empties the ImageView, which the adapter relies on when decoding fails.
     */
    public void bindBitmap(int position, Bitmap bitmap) {
        if(null == bitmap) {
            photoImage.setImageBitmap(null);
        } else {
            photoImage.setImageBitmap(bitmap);
        }
    }
}
