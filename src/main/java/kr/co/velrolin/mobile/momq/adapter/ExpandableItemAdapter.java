/*
 * Shows groups of string fields as expandable rows, and each group opens to a single detail row
 * built from the child list at the same index. Group i reads fields 1, 6 and 3 of groups[i]. Its
 * detail row reads fields 0, 1 and 3 of children[i] through getChild, which turns any out-of-range
 * index into an empty string. Both view methods inflate their layout once per new row and keep the
 * found TextViews in a holder stored as the view's tag.
 */
package kr.co.velrolin.mobile.momq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.R;

public class ExpandableItemAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<ArrayList<String>> groups = null;
    private ArrayList<ArrayList<String>> children = null;
    /**
     * Holder of the row being bound, reassigned on every getGroupView and getChildView call, so it
     * only means anything inside that call.
     */
    private ExpandableViewHolder holder = null;

    private Context context;

    public ExpandableItemAdapter(Context context, ArrayList<ArrayList<String>> mGroups, ArrayList<ArrayList<String>> mChildren) {
        inflater = LayoutInflater.from(context);
        groups = mGroups;
        children = mChildren;
        this.context = context;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // The caught exception leaves the "" default, so a missing field shows as blank text. For
        // example, a children entry with three fields gives "" for index 3, the price.
        String result = "";
        try {
            result = children.get(groupPosition).get(childPosition);
        } catch (IndexOutOfBoundsException err) {
            err.printStackTrace();
        }
        return result;
    }

    @Override
    public String getGroup(int groupPosition) {
        // The group's title field (index 1), as its row shows it.
        return groups.get(groupPosition).get(1);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only a new row is inflated and searched for views; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new ExpandableViewHolder();

            convertView = inflater.inflate(R.layout.expandable_item, parent, false);
            holder.childTitleView = (TextView) convertView.findViewById(R.id.child_title);
            holder.childSubView = (TextView) convertView.findViewById(R.id.child_sub);
            holder.childPriceView = (TextView) convertView.findViewById(R.id.price);

            convertView.setTag(holder);
        }
        else {
            holder = (ExpandableViewHolder) convertView.getTag();
        }

        // children.get(groupPosition) holds the group's detail fields; indices 0, 1 and 3 are
        // shown, field 2 is not.
        holder.childTitleView.setText(getChild(groupPosition, 0));
        holder.childSubView.setText(getChild(groupPosition, 1));
        holder.childPriceView.setText(getChild(groupPosition, 3));

        return convertView;
    }

    /**
     * A group past the end of children gets nothing to expand. For example, 5 groups and 3
     * children lists give groups 3 and 4 zero children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // One detail row for each group that has detail fields.
        return groupPosition < children.size() ? 1 : 0;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Same inflate-once pattern as the child rows, using the row_item layout and the group
        // fields of the holder.
        if (convertView == null) {
            holder = new ExpandableViewHolder();

            convertView = inflater.inflate(R.layout.row_item, parent, false);
            holder.groupTitleView = (TextView) convertView.findViewById(R.id.group_title);
            holder.groupSubView = (TextView) convertView.findViewById(R.id.group_sub);
            holder.groupDateView = (TextView) convertView.findViewById(R.id.group_date);

            convertView.setTag(holder);
        }
        else {
            holder = (ExpandableViewHolder) convertView.getTag();
        }

        //get title, sub-title and date from itemList
        holder.groupTitleView.setText(groups.get(groupPosition).get(1));
        // Unlike getChild, these reads are not guarded, so each group list needs at least seven
        // entries or get() throws IndexOutOfBoundsException.
        holder.groupSubView.setText(groups.get(groupPosition).get(6));
        holder.groupDateView.setText(groups.get(groupPosition).get(3));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder type serves both layouts: group rows fill only the group fields and detail rows
     * only the child fields.
     */
    class ExpandableViewHolder {
        public TextView groupTitleView;
        public TextView groupSubView;
        public TextView childTitleView;
        public TextView childSubView;
        public TextView childPriceView;
        public TextView groupDateView;
        public ImageView groupIconView;
    }
}
