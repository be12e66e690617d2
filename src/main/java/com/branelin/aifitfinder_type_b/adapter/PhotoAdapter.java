/*
 * Shows a list of image URIs as a RecyclerView of single-photo rows. Each bind decodes the URI's
 * full image through the content resolver and hands the bitmap to a PhotoViewHolder.
 */
package com.branelin.aifitfinder_type_b.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelin.aifitfinder_type_b.R;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list and keeps it by reference,
     * so the item count follows later edits to that list. RecyclerView still needs a notify call
     * to redraw after such edits.
     */
    private ArrayList<Uri> uris = new ArrayList<>();

    public PhotoAdapter(Context context, ArrayList<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Decoding runs on the calling thread at every bind, with no caching. An IOException
            // binds null, so a recycled row does not keep the previous photo.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), this.uris.get(position));
            ((PhotoViewHolder) holder).bindBitmap(position, bitmap);
        } catch (IOException e) {
            e.printStackTrace();

            ((PhotoViewHolder) holder).bindBitmap(position, null);
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }
}
