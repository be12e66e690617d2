/*
 * Maps a row position to one of four fixed child postures, setting the matching drawable and
 * Korean caption on the row's icon and title views.
 */
package com.branelin.aifitfinder_type_b.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelin.aifitfinder_type_b.R;

class StatusViewHolder extends RecyclerView.ViewHolder {
    private TextView statusText;
    private ImageView statusImage;

    public StatusViewHolder(@NonNull View itemView) {
        super(itemView);
        statusText = itemView.findViewById(R.id.title_text);
        statusImage = itemView.findViewById(R.id.icon_image);
    }

    /**
     * Positions 0 to 3 give lying on the back, lying prone, standing holding a chair and standing
     * holding a wall. Any other position leaves the views as they were, so a recycled row would
     * keep its previous content. Each caption ends with a newline.
     */
    public void bindStatus(int position) {
        switch (position) {
            case 0:
                statusImage.setImageResource(R.drawable.status_lying);
                statusText.setText("아이가 누워있어요.\n");
                break;
            case 1:
                statusImage.setImageResource(R.drawable.status_prone);
                statusText.setText("아이가 엎드려있어요.\n");
                break;
            case 2:
                statusImage.setImageResource(R.drawable.status_chair);
                statusText.setText("아이가 의자를 잡고 서 있어요.\n");
                break;
            case 3:
                statusImage.setImageResource(R.drawable.status_wall);
                statusText.setText("아이가 벽을 잡고 서 있어요.\n");
                break;
        }
    }
}
