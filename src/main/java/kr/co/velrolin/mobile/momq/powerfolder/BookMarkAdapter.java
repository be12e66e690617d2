/*
 * Draws BookMarkActivity's bookmark list rows from a shared list of PushMessage objects. getView
 * binds each row's thumbnail, texts, check toggle and button, and mode and item state decide what
 * each control does. In normal mode a row click opens the bookmark in the main screen, and the
 * share button calls the activity's OnMenuClickItemListener. In edit mode the share button opens a
 * BookMarkDialog for the row and row clicks are removed. The activity flips the mode with
 * setEditMode and must then call notifyDataSetChanged itself.
 */
package kr.co.velrolin.mobile.momq.powerfolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.database.PushMessage;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.FontLoader;

public class BookMarkAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PushMessage> bookmarks;
    /**
     * Holder of the row most recently bound by getView, kept as a field and read later by the
     * pre-draw listener.
     */
    private ViewHolder holder;
    private boolean editMode;
    private OnMenuClickItemListener menuListener;

    public BookMarkAdapter(Context context, ArrayList<PushMessage> bookmarks, OnMenuClickItemListener menuListener) {
        inflater = LayoutInflater.from(context);
        this.bookmarks = bookmarks;
        AppUtils.initImageLoader(context);
        this.context = context;
        this.menuListener = menuListener;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so row data must be read from the bookmarks list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }
    class ViewHolder{
        ImageView thumbnail;
        TextView title;
        TextView shareButton;
        TextView toggleButton;
        TextView url;
        LinearLayout container;
    }
    /**
     * Thumbnail size shared by every adapter instance. It is measured once, on the first pre-draw
     * after a bind while the width is still 0.
     */
    private static int thumbnailWidth = 0;
    private static int thumbnailHeight = 0;

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        Typeface face = FontLoader.getFont(this.context, FontLoader.FontType.TITLE_FONT);
        if(v == null){
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.bookmark_list_item, null);
            v.setTag(holder);
            holder.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
            holder.title            = (TextView) v.findViewById(R.id.title);
            holder.shareButton = (TextView) v.findViewById(R.id.share);
            holder.url = (TextView)v.findViewById(R.id.url);
            holder.container      = (LinearLayout)v.findViewById(R.id.container);
            holder.toggleButton = (TextView)v.findViewById(R.id.toggleButton);
            holder.toggleButton.setTypeface(face);
        }else{
            holder = (ViewHolder)v.getTag();
        }
        if(thumbnailWidth == 0){
            ViewTreeObserver observer = holder.thumbnail.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    thumbnailWidth = holder.thumbnail.getMeasuredWidth();
                    thumbnailHeight = holder.thumbnail.getMeasuredHeight();
                    // The listener removes itself after recording the size, so the measurement
                    // happens only once per registration.
                    if(observer.isAlive())
                        observer.removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        //히스토리 정보받기
        final PushMessage msg = bookmarks.get(position);
        // The row shows getUrl as its title and getRegDate as its address text, and uses getTitle
        // as the thumbnail URL.
        final int id = msg.getPosition();
        final String url = msg.getUrl();
        final String thumb_url = msg.getTitle();
        final String reg_date = msg.getRegDate();
        final boolean checked = msg.isChecked();
        holder.shareButton.setTypeface(face);
        holder.shareButton.setTextColor(Color.parseColor("#000000"));
        if(editMode){
            holder.toggleButton.setVisibility(View.VISIBLE);
            // Made visible explicitly because in normal mode a recycled row may have hidden this
            // button.
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setText(R.string.edit);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.bookmark_titlebar, null);
                    BookMarkDialog dialog_view =new BookMarkDialog(context,view);
                    // Opens the edit dialog with the row's id, url and date, passing null and
                    // false as the last two arguments.
                    dialog_view.setData(id,url,reg_date,null,false);
                    dialog_view.show2();
                }
            });
            // In edit mode the row itself does not react to clicks.
            holder.container.setOnClickListener(null);

        }else{
            holder.toggleButton.setVisibility(View.GONE);
            // The button is hidden only when all four of these settings are "false"; the internet
            // setting is not checked here.
            if(AppConstants.settingsCache.get(AppConstants.useShareKa).equals("false")
                    && AppConstants.settingsCache.get(AppConstants.useShareFb).equals("false")
                    && AppConstants.settingsCache.get(AppConstants.useShareTw).equals("false")
                    && AppConstants.settingsCache.get(AppConstants.useShareKs).equals("false")){
                holder.shareButton.setVisibility(View.GONE);

            }else {
                holder.shareButton.setText(R.string.share2);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Edit mode is checked again at click time, so a listener left from normal
                        // mode does nothing after a switch to edit mode.
                        if(!editMode) {
                            menuListener.onMoreMenuCreated(msg, v);
                        }
                    }
                });
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BookMarkActivity)context).openInMain(reg_date);
                }
            });
        }
        if(checked){
            holder.toggleButton.setText(R.string.allcancel);
        }else{
            holder.toggleButton.setText(R.string.allcheck);
        }
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Flips the row's checked flag in the list and redraws every row, so the
                    // toggle label updates.
                    bookmarks.get(position).setChecked(!bookmarks.get(position).isChecked());
                    notifyDataSetChanged();
            }
        });
        if(thumb_url != null && !thumb_url.isEmpty()) {
            //gif인경우 gif데이터로 로딩합니다.
            if(thumb_url.contains(".gif")){
                // Any URL containing .gif, not just ending with it, loads through a DrawableImageViewTarget
                // wrapping the thumbnail; others load straight into the view.
                DrawableImageViewTarget target = new DrawableImageViewTarget(holder.thumbnail);
                Glide.with(this.context).load(thumb_url).placeholder(R.drawable.placeholder).into(target);
            }
            else{
                Glide.with(this.context).load(thumb_url).placeholder(R.drawable.placeholder).into(holder.thumbnail);
            }
        }
        else {
            // Clears any pending Glide load so a recycled row does not later show another
            // bookmark's image, then sets the placeholder as the background.
            Glide.with(this.context).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setBackgroundResource(R.drawable.placeholder);
        }
        holder.title.setText(url);
        holder.url.setText(reg_date);
        return v;
    }
    public void setBookmarks(ArrayList<PushMessage> bookmarks){
        // Replaces the list reference and redraws. The activity passes its own mArray, so both
        // sides share one list.
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean edit){
        // Only stores the flag; the caller must call notifyDataSetChanged for the rows to change.
        this.editMode = edit;
    }

    /**
     * Implemented by the activity to show a share popup for a bookmark, anchored at the pressed
     * view.
     */
    public interface OnMenuClickItemListener{
        public void onMoreMenuCreated(PushMessage msg, View v);
    }
}
