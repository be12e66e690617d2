/*
 * Supplies a fixed list of four status rows, each inflated from item_status and filled in by
 * StatusViewHolder from its position alone, with no backing data.
 */
package com.branelin.aifitfinder_type_b.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelin.aifitfinder_type_b.R;

public class StatusAdapter extends RecyclerView.Adapter<StatusViewHolder> {
    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        holder.bindStatus(position);
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the four cases (0 to 3) in StatusViewHolder.bindStatus, because
        // any extra position would get no icon or text set.
        return 4;
    }
}
