/*
 * Binds push-message records to list rows, deciding per row which buttons, images and labels
 * appear from the record's fields, stored preferences and cached share settings. bindView does the
 * work: it turns the message into text with clickable links, loads images through Universal Image
 * Loader, looks up location pushes in the local database and wires every click handler. Link taps
 * click tabView and load a page in the web view held by AppSession, so setTabView must be called
 * before any link is tapped. Other taps go to the PushActionListener given to the constructor, and
 * selectMode, set by the owner, blocks most taps and shows the title label.
 */
package kr.co.velrolin.mobile.momq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import kr.co.velrolin.mobile.momq.CommonWebView;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.database.LocalPush;
import kr.co.velrolin.mobile.momq.database.LocalPushDb;
import kr.co.velrolin.mobile.momq.database.PushDetail;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.FontLoader;
import kr.co.velrolin.mobile.momq.util.PrefStore;

/**
 * Custom adapter for push list data
 */
public class PushAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<PushDetail> items = null;
    /**
     * Holder of the row being bound, reassigned on every bind. Asynchronous callbacks therefore
     * copy it into a local before using it.
     */
    private PushViewHolder currentHolder;
    /**
     * Clicked before any in-app URL is loaded; null until setTabView is called.
     */
    private TextView tabView;
    private PushActionListener listener;
    /**
     * When true, image, action, detail and zoom taps are ignored and the title label is shown.
     */
    private boolean selectMode;
    private Context context;

    /**
     * Callbacks to the owner. Each gets the row position, and onImageClick also gets the tapped
     * zoom view.
     */
    public interface PushActionListener {
        public void onImageClick(int position, View view);
        public void onButtonClick(int position);
        public void onTitleClick(int position);
    }

    /**
     * Makes all URLs in the text clickable, opening them in the app's web view
     * @param textStr text string to linkify
     * @return new Spannable of linkified text
     */
    private Spannable linkifyText(String textStr) {
        // Linkify marks each match of linkPattern with a URLSpan. Each span is then replaced, over
        // the same range, by one whose click switches tab and loads the URL in the shared web
        // view, overriding URLSpan's default view intent.
        SpannableStringBuilder spannable = new SpannableStringBuilder(textStr);

        Pattern linkPattern = Pattern.compile("(https?)://" +
                "[-a-zA-Z0-9ㄱ-ㅎ가-힣+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

        Linkify.addLinks(spannable, linkPattern, "");

        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (final URLSpan url: spans) {
            int start = spannable.getSpanStart(url); // get start position of url
            int end = spannable.getSpanEnd(url);     // get end position of url

            // A span no longer attached reports -1; the loop stops at the first such span.
            if (start < 0 || end < 0) break;         // range checking

            // setup click callback
            final String actualUrl = url.getURL();
            // Removing the original first leaves the text with only the custom span over that
            // range.
            spannable.removeSpan(url);
            spannable.setSpan(new URLSpan(actualUrl) {
                @Override
                public void onClick(View widget) {
                    tabView.performClick();
                    AppSession.getInstance().getWebView().loadUrl(actualUrl);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Custom constructor to create adapter for push list data
     * @param context parent context
     * @param resource list of data models
     * @param listener listener to announce events to parent
     */
    public PushAdapter(Context context, ArrayList<PushDetail> resource, PushActionListener listener){
        // The image loader is set up here, before any bindView call uses
        // ImageLoader.getInstance().
        inflater = LayoutInflater.from(context);
        items = resource;
        AppUtils.initImageLoader(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // items is held by reference, so changes to the caller's list show up after
        // notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("InflateParams")
    private View bindView(final int position, View convertView, ViewGroup parent) {
        //initialize all views
        if (convertView == null) {
            // A new row is inflated without a parent, and every child view plus the login button's
            // original label is cached in a holder stored as its tag.
            currentHolder = new PushViewHolder();

            convertView = inflater.inflate(R.layout.push_row, null);
            convertView.setTag(currentHolder);
            currentHolder.messageView = (TextView) convertView.findViewById(R.id.message);
            currentHolder.summaryView = (TextView) convertView.findViewById(R.id.summary);
            currentHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            currentHolder.smallImage = (ImageView) convertView.findViewById(R.id.small_image);
            currentHolder.largeImage = (ImageView) convertView.findViewById(R.id.large_image);
            currentHolder.detailButton = (Button) convertView.findViewById(R.id.detail_button);
            currentHolder.actionButton = (Button) convertView.findViewById(R.id.action_button);
            currentHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            currentHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.image_container);
            currentHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.prgress_image);

            //append font to title view
            Typeface titleFont = FontLoader.getFont(context, FontLoader.FontType.TITLE_FONT);
            currentHolder.titleView.setTypeface(titleFont);

            currentHolder.mapButton = (Button) convertView.findViewById(R.id.map_btn);
            currentHolder.loginButton = (Button) convertView.findViewById(R.id.login_btn);
            // Kept so a recycled row can restore the label after the login branch below swaps it
            // for the forwarding text.
            currentHolder.loginText = currentHolder.loginButton.getText();
            currentHolder.zoomImageView = (ImageView) convertView.findViewById(R.id.image_zoom);
        } else {
            currentHolder = (PushViewHolder) convertView.getTag();
        }

        // The coupon number decides the zoom icon and the detail button. Zero or a negative number
        // hides both; a positive one shows them unless the hide flags are "Y". A non-numeric value
        // such as "location" throws at the parse and skips the whole block, including the hideZoom
        // check.
        try {
            // hide zoom and detail button when the number is not positive
            if (Integer.parseInt(items.get(position).getCouponNumber()) <= 0) {
                currentHolder.zoomImageView.setVisibility(View.GONE);
                currentHolder.detailButton.setVisibility(View.GONE);
            } else {
                currentHolder.zoomImageView.setVisibility(View.VISIBLE);
                currentHolder.detailButton.setVisibility(View.VISIBLE);
                if (items.get(position).getHideDetail().equals("Y")) {
                    currentHolder.detailButton.setVisibility(View.GONE);
                }
            }
            if (items.get(position).getHideZoom() != null && !items.get(position).getHideZoom().isEmpty()) {
                if (items.get(position).getHideZoom().equals("Y")) {
                    currentHolder.zoomImageView.setVisibility(View.GONE);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // disable detail button for all locations
        if ("location".equals(items.get(position).getCouponNumber())) {
            currentHolder.detailButton.setVisibility(View.GONE);
        }

        // Hides the detail button whenever the record disallows details, whatever the coupon
        // checks decided.
        if (!items.get(position).isDetailAllowed()) {
            currentHolder.detailButton.setVisibility(View.GONE);
        }

        // Visually indicate edit/delete mode
        if (selectMode) {
            currentHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            currentHolder.titleView.setVisibility(View.GONE);
        }

        // The label reads purged when isUseYn is true and deleted otherwise; it is visible only in
        // select mode.
        if (items.get(position).isUseYn()) {
            currentHolder.titleView.setText(R.string.push_purged);
        } else {
            currentHolder.titleView.setText(R.string.push_deleted);
        }

        // True only for a non-null, non-empty link path. The image and action click handlers below
        // also capture it.
        boolean showLink = items.get(position).getLinkPath() != null && !items.get(position).getLinkPath().isEmpty();

        if (showLink) {
            currentHolder.actionButton.setVisibility(View.VISIBLE);
        } else {
            currentHolder.actionButton.setVisibility(View.GONE);
        }

        // When the alert preference is "N" (also the default when unset), this overrides the
        // link-based choice. The action button is hidden only for the row whose coupon number
        // matches the stored popup coupon and shown for every other row, even one without a link,
        // whose tap then does nothing because showLink is false.
        PrefStore store = new PrefStore(context);
        String couponNum = store.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);

        if (store.getString("PREF_ALIM_VALUE", "N").equals("N")) {
            if (couponNum != null && items.get(position).getCouponNumber() != null && items.get(position).getCouponNumber().equals(couponNum)) {
                currentHolder.actionButton.setVisibility(View.GONE);
            } else {
                currentHolder.actionButton.setVisibility(View.VISIBLE);
            }
        }

        // The summary is rendered from HTML here; location rows replace it with the raw summary
        // text further down.
        currentHolder.summaryView.setText(Html.fromHtml(items.get(position).getSummary(), 0));

        // convert multiline/carriage return into HTML equivalent
        String fullMessage = items.get(position).getMessage();
        StringBuilder htmlFullMessage = new StringBuilder();
        // Scanner splits on line endings, so "a\nb" becomes "a<br>b<br>" and the trim below leaves
        // "a<br>b".
        Scanner scanner = new Scanner(fullMessage);
        while (scanner.hasNextLine()) {
            htmlFullMessage.append(scanner.nextLine());
            htmlFullMessage.append("<br>");
        }
        htmlFullMessage = new StringBuilder(htmlFullMessage.toString());

        // drop the trailing "<br>"
        String truncatedHtml = String.valueOf(htmlFullMessage.substring(0, Math.max(0, htmlFullMessage.length() - 4)));
        // For an empty message the builder is empty and Math.max keeps the substring at 0..0.
        // String.valueOf drops the spans made by Html.fromHtml, such as anchors, so only text
        // matching linkPattern ends up clickable.
        Spannable completeMessage = linkifyText(String.valueOf(Html.fromHtml(truncatedHtml,
                Html.FROM_HTML_MODE_COMPACT)));

        // finally display content
        currentHolder.messageView.setText(completeMessage);
        // LinkMovementMethod lets the TextView pass taps on to the URLSpans.
        currentHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        currentHolder.dateView.setText(items.get(position).getDate());

        // set defaults for image and view
        currentHolder.smallImage.setVisibility(View.GONE);
        currentHolder.largeImage.setVisibility(View.GONE);
        currentHolder.imageContainer.setVisibility(View.GONE);

        // The end-date field is what gets passed as the image URI. When it is present, both image
        // views become INVISIBLE, keeping their layout space until a branch below chooses one.
        if (items.get(position).getEndDate() != null && !items.get(position).getEndDate().isEmpty()) {

            currentHolder.smallImage.setVisibility(View.INVISIBLE);
            currentHolder.largeImage.setVisibility(View.INVISIBLE);

            // image size not known yet: load the image once and store its width and height
            if (items.get(position).getImageWidth() == 0) {
                // Copied to a final local because currentHolder is rebound for other rows before
                // these callbacks run.
                final PushViewHolder holder = currentHolder;
                ImageLoader.getInstance().loadImage(items.get(position).getEndDate(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // Each callback posts its view changes to the container, so they
                                // run on the UI thread.
                                holder.imageContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.imageContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                                holder.imageContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.imageContainer.setVisibility(View.GONE);
                                        // The bitmap's width goes to setViewCount and its height
                                        // to setClickCount. A positive width then redraws the
                                        // list, which binds this row again.
                                        items.get(position).setViewCount(bitmap.getWidth());
                                        items.get(position).setClickCount(bitmap.getHeight());
                                        if (bitmap.getWidth() > 0) {
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                holder.imageContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.smallImage.setVisibility(View.GONE);
                                        holder.largeImage.setVisibility(View.GONE);
                                        holder.imageContainer.setVisibility(View.GONE);
                                        // Clearing the URI field makes the rebind from
                                        // notifyDataSetChanged skip the image block for this row.
                                        items.get(position).setEndDate("");
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                holder.imageContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.imageContainer.setVisibility(View.GONE);
                                    }
                                });
                            }
                    });
            } else if (items.get(position).getImageWidth() < 640) {
                // A known width chooses the view: under 640 (e.g. 320) uses largeImage, and 640 or
                // more (e.g. 1080) uses smallImage.
                currentHolder.largeImage.setVisibility(View.VISIBLE);
                currentHolder.smallImage.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(items.get(position).getEndDate(),
                        currentHolder.largeImage,
                        AppUtils.defaultImageOptions()
                );
            } else {
                currentHolder.largeImage.setVisibility(View.GONE);
                currentHolder.smallImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(items.get(position).getEndDate(),
                        currentHolder.smallImage,
                        AppUtils.defaultImageOptions()
                );
            }
        }

        // Location pushes look up their stored record by push id; the map button shows only when a
        // record is found.
        if (items.get(position).getType().equals("location")) {
            // retrieve detailed push object from database
            LocalPushDb db = new LocalPushDb(context);
            // The database is opened and closed around this one lookup on every bind of a location
            // row.
            db.open();
            final LocalPush localPush = db.getByPushId(items.get(position).getPushId());
            db.close();
            currentHolder.mapButton.setVisibility(localPush != null ? View.VISIBLE : View.GONE);

            currentHolder.summaryView.setText(items.get(position).getSummary());

            // The listener reads localPush fields. When the lookup returned null the button is
            // GONE, so it cannot be tapped.
            currentHolder.mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens CommonWebView in map mode, with the stored coordinates and the
                    // description as title.
                    Intent intent = new Intent(context, CommonWebView.class);
                    intent.putExtra("isAd", false);
                    intent.putExtra("isMap", true);
                    intent.putExtra("mUrl", "http://push-service.example/api/map.html");
                    intent.putExtra("latitude", localPush.latitude);
                    intent.putExtra("longitude", localPush.longitude);
                    intent.putExtra("mTitle", localPush.description);
                    context.startActivity(intent);
                }
            });
        } else {
            // other push types
            currentHolder.mapButton.setVisibility(View.GONE);
        }

        //url listener for image and button
        currentHolder.largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());
                // Nothing happens in select mode or without a link. Otherwise the tab switches and
                // homeUrl + "m/" + link path loads in the shared web view; for example, link
                // "a.html" gives homeUrl + "m/a.html".
                if (!selectMode) {
                    if (showLink) {
                        tabView.performClick();
                        AppSession.getInstance().getWebView()
                                .loadUrl(AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());
                    }
                }
            }
        });

        // Same rule as the large image: ignored in select mode or without a link.
        currentHolder.smallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());

                if (!selectMode) {
                    if (showLink) {
                        tabView.performClick();
                        AppSession.getInstance().getWebView()
                                .loadUrl(AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());
                    }
                }
            }
        });

        // Same rule again for the action button.
        currentHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logMessage(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());

                if (!selectMode) {
                    if (showLink) {
                        tabView.performClick();
                        AppSession.getInstance().getWebView()
                                .loadUrl(AppConstants.homeUrl + "m/" + items.get(position).getLinkPath());
                    }
                }
            }
        });

        // detail button
        currentHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detail and zoom taps reach the listener only outside select mode.
                if (!selectMode) {
                    listener.onButtonClick(position);
                }
            }
        });

        // Title taps reach the listener in every mode, though the title is only visible in select
        // mode.
        currentHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleClick(position);
            }
        });

        currentHolder.zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    listener.onImageClick(position, v);
                }
            }
        });

        // hidden when every share setting is off
        if (AppConstants.settingsCache.get(AppConstants.useShareKa).equals("false")
                && AppConstants.settingsCache.get(AppConstants.useShareFb).equals("false")
                && AppConstants.settingsCache.get(AppConstants.useShareTw).equals("false")
                && AppConstants.settingsCache.get(AppConstants.useShareKs).equals("false")) {
            // Runs after the coupon-based choice, so the share settings can hide the zoom icon but
            // never show it.
            currentHolder.zoomImageView.setVisibility(View.GONE);
        }

        // Reset for recycled rows: hidden, with the original label, before the login rules below
        // decide again.
        currentHolder.loginButton.setVisibility(View.GONE);
        currentHolder.loginButton.setText(currentHolder.loginText);

        // A login requirement always hides the zoom icon. A logged-out user sees the login button,
        // and if the detail button is still visible at this point it is replaced by the login
        // button with the forwarding label. For example, a positive coupon with details allowed
        // and no login shows only the forwarding button.
        if (items.get(position).isLoginRequired()) {
            currentHolder.zoomImageView.setVisibility(View.GONE);
            if (!items.get(position).isLoggedIn()) {
                currentHolder.loginButton.setVisibility(View.VISIBLE);

                if (currentHolder.detailButton.getVisibility() == View.VISIBLE) {
                    currentHolder.detailButton.setVisibility(View.GONE);
                    currentHolder.loginButton.setText(context.getString(R.string.push_allow_forwarding));
                }
            }
        }

        // The login tap ignores select mode; it switches tab and loads the login page in the
        // shared web view.
        currentHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabView.performClick();
                AppSession.getInstance().getWebView().loadUrl(AppConstants.homeUrl + "m/login.html");
            }
        });

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All binding is done in bindView.
        return bindView(position, convertView, parent);
    }

    public void setTabView(TextView view) {
        tabView = view;
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    class PushViewHolder {
        TextView summaryView;
        TextView messageView;
        TextView dateView;
        Button detailButton;
        Button actionButton;
        ImageView smallImage;
        ImageView largeImage;
        TextView titleView;
        LinearLayout imageContainer;
        ProgressBar progressBar;
        Button mapButton;
        Button loginButton;
        CharSequence loginText;
        ImageView zoomImageView;
    }

    class CheckViewHolder {
        CheckBox checkBox;
        TextView nameView;
        ImageView iconView;
    }
}
