/*
 * Shows a list of keyword strings and, while delete mode is on, removes the one the user taps. The
 * adapter reads its own keywords list instead of ArrayAdapter's storage. Every getCount call
 * reports the size to the hosting KeywordActivity, so the context must be a KeywordActivity.
 * Delete mode is read at tap time for removal and at bind time for the text color.
 */
package kr.co.velrolin.mobile.momq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.KeywordActivity;
import kr.co.velrolin.mobile.momq.R;

public class KeywordAdapter extends ArrayAdapter<String> {
    private ArrayList<String> keywords;
    /**
     * Row listeners read this at tap time, so toggling it changes tap behaviour at once, while the
     * colors change only when rows are redrawn.
     */
    public boolean deleteMode = false;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Rebound on each getView call, so it only refers to the row currently being bound.
     */
    private KeywordViewHolder viewHolder;

    public KeywordAdapter(@NonNull Context context,
                          @LayoutRes int resource,
                          @NonNull ArrayList<String> objects) {
        super(context, resource, objects);
        this.context = context;
        keywords = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        if (keywords != null) {
            return keywords.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the list the adapter reads from, not a copy.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public int getKeywordCount() {
        if (keywords != null) {
            return keywords.size();
        } else {
            return 0;
        }
    }

    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
    }

    /**
     * Swaps only the reference; the list shows the new keywords after notifyDataSetChanged.
     */
    public void setKeywords(ArrayList<String> mKeywords) {
        keywords = mKeywords;
    }

    @Override
    public int getCount() {
        // The ListView calls getCount on each layout pass, so the activity's count display follows
        // every redraw. A null list reports 0.
        if (keywords != null) {
            ((KeywordActivity) context).updateKeywordCount(keywords.size());
            return keywords.size();
        } else {
            ((KeywordActivity) context).updateKeywordCount(0);
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new KeywordViewHolder();

            convertView = inflater.inflate(R.layout.keyword_row, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.keywordView = (TextView) convertView.findViewById(R.id.keyword);
            viewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.keyword_row);

            // Attached once per inflated row rather than per bind. The position is looked up from
            // the view tree at tap time, so a recycled row removes the keyword it currently shows.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteMode) {
                        View row = (View) view.getParent();
                        // Walks up from the tapped layout to its row, then to a LinearLayout whose
                        // parent must be the ListView. Any other nesting makes these casts throw
                        // ClassCastException.
                        ListView listView = (ListView) ((LinearLayout) row.getParent()).getParent();
                        int itemPosition = listView.getPositionForView(row);
                        ((KeywordActivity) context).removeKeyword(itemPosition);
                        ((KeywordActivity) context).hideKeyboard();
                    }
                }
            });
        } else {
            viewHolder = (KeywordViewHolder) convertView.getTag();
        }

        String keyword = keywords.get(position);

        if (keyword != null) {
            viewHolder.keywordView.setText(keyword);
        }

        // Light gray in normal mode and black in delete mode.
        if (!deleteMode) {
            viewHolder.keywordView.setTextColor(Color.parseColor("#cccccc"));
        } else {
            viewHolder.keywordView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    class KeywordViewHolder {
        TextView keywordView;
        LinearLayout rowLayout;
    }
}
