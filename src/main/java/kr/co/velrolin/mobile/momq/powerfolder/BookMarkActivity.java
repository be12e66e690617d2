/*
 * Shows the saved bookmarks as a paged, scrollable list and lets the user open, share, check and
 * delete them. loadBookmarks reads one page at a time from PushHistoryDb into mArray, which
 * BookMarkAdapter draws. onScroll asks for the next page when the last row is visible, using mPage
 * as the next offset and lastCount and isLoading as guards. The header buttons switch the adapter
 * between a normal mode and an edit mode. In edit mode the user checks rows and deletes them,
 * which reloads from offset 0. Sharing runs scripts in a hidden page held by mWebView, or opens
 * ShareActivity or a browser.
 */
package kr.co.velrolin.mobile.momq.powerfolder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.ShareActivity;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.database.PushMessage;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.FontLoader;

/**
 * Acts as its own scroll listener for paging and as the click listener for the five header buttons
 * wired in initViews.
 */
public class BookMarkActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
    private Context context;
    private PushHistoryDb db;
    private Cursor cursor;
    private ListView mListView;
    private int mLoadedCount = 0;
    private WebView mWebView;
    private BookMarkAdapter mAdapter;
    private ArrayList<PushMessage> mArray;
    /**
     * Offset of the next page to read. It grows by 10 for each non-empty page and goes back to 0
     * when a non-empty initial load runs.
     */
    private int mPage = 0;
    /**
     * Row count of the last non-empty page. onScroll sets it to 0 before it loads, so it stays 0
     * after an empty page and further paging stops.
     */
    private int lastCount = 0;
    /**
     * True while loadBookmarks runs, so onScroll callbacks fired during that time do not start
     * another load.
     */
    private boolean isLoading;
    private TextView mEditButton;
    private TextView mAllCheckButton;
    private TextView mDeleteButton;
    private TextView cancelButton;
    private TextView closeButton;
    /**
     * Whether the last press of the check-all button checked every row; each press flips it.
     */
    private boolean allCheck = false;

    /**
     * Created in initViews, which onCreate runs before loadBookmarks, so the adapter always
     * receives a listener that is already built.
     */
    private      BookMarkAdapter.OnMenuClickItemListener menuListener;
    /**
     * Parts of an "intent:" URL: the text between the start marker and "#Intent;" is the target
     * URI, and the text up to ";end;" holds the package.
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    /**
     * Prefix for a Play Store details URI, followed by a package name.
     */
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";


    /**
     * Receives the result of scripts passed to evaluateJs and discards it.
     */
    private ValueCallback<String> mValueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
        }
    };

    // 자바스크립트 문자열 리터럴 안에 넣을 값의 역슬래시와 작은따옴표를 이스케이프합니다.
    private static String escapeJs(String value){
        // A null value comes back as null; when it is concatenated into a script string, Java
        // writes it as the text "null".
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * type selects the target: 0 and 1 run a script in mWebView, 2 and 3 open ShareActivity with a
     * share URL, 4 opens the bookmark's address in a browser.
     */
    private void shareBookmark(PushMessage msg, int type){
        // Values come from the message as follows: the shared link from getUrl, the image from
        // getTitle, and the title and browser address from getRegDate.
        final String mShareURL =msg.getUrl();
        final String mShareMsg = msg.getUrl() +"\n";
        final String mShareStory = msg.getUrl()+"\n";
        final String mShareImg = msg.getTitle();
        final String mShareTitle = msg.getRegDate();
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mShareURL :"+mShareTitle);
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "mShareImg :"+mShareImg);
        //카카오톡
        if(type == 0){
            String mScript = "";
            // For KakaoTalk, a non-empty image value selects sendToImg with a fixed 200 by 200
            // size; otherwise sendToText runs without an image.
            if(mShareImg != null && !mShareImg.isEmpty()){
                String msg_url  = mShareStory;
                String msg_url2;
                try{
                    // Both URL arguments are UTF-8 URL-encoded. If encoding throws, msg_url stays
                    // the raw link plus a newline and msg_url2 the raw link.
                    String encoded = java.net.URLEncoder.encode(msg_url, "UTF-8");
                    msg_url2 = java.net.URLEncoder.encode(mShareURL, "UTF-8");
                    msg_url = encoded;
                }catch(Exception e){e.printStackTrace(); msg_url2 = mShareURL;}
                mScript = "javascript:sendToImg('" +AppConstants.settingsCache.get(AppConstants.kakaoJsKey)+"','"+msg_url+"','"+msg_url2+"','"+escapeJs(mShareImg)+"','200','200','"+escapeJs(mShareTitle)+"','"+escapeJs(mShareTitle)+"')";
            }
            else{
                String msg_url  = mShareStory;
                String msg_url2;
                try{
                    String encoded = java.net.URLEncoder.encode(msg_url, "UTF-8");
                    msg_url2 = java.net.URLEncoder.encode(mShareURL, "UTF-8");
                    msg_url = encoded;
                }catch(Exception e){e.printStackTrace(); msg_url2 = mShareURL;}
                mScript = "javascript:sendToText('" +AppConstants.settingsCache.get(AppConstants.kakaoJsKey)+"','"+msg_url+"','"+msg_url2+"','"+escapeJs(mShareTitle)+"','"+escapeJs(mShareTitle)+"')";
            }
            // Runs against the page that initViews loaded into mWebView, so the share only works
            // once that page has loaded.
            AppUtils.evaluateJs(mWebView, mScript, mValueCallback);
        }
        // 카카오스토리
        else if(type == 1){
            String mScript = "";
            String mStory  = mShareURL;
            String mStoryURLContent = mShareURL;
            String mStoryURL  = mShareURL;
            try{
                // The same link is encoded three times for the content, URL and story arguments.
                // If encoding fails, the remaining arguments keep the raw link.
                mStoryURLContent = java.net.URLEncoder.encode(mShareURL, "UTF-8");
                mStoryURL = java.net.URLEncoder.encode(mShareURL, "UTF-8");
                mStory = java.net.URLEncoder.encode(mStory, "UTF-8");
            }catch(Exception e){e.printStackTrace();}
            mScript = "javascript:send_kakao_story('"+escapeJs(mShareTitle)+"','"+mStoryURLContent+"','"+mStoryURL+"','"+mStory+"','"+escapeJs(mShareImg)+"')";
            AppUtils.evaluateJs(mWebView, mScript, mValueCallback);
        }
        // 페이스북
        else if(type == 2){
            try{
                Intent intent = new Intent(context, ShareActivity.class);
                // Sends the encoded getRegDate value, not the getUrl link, as the sharer's u
                // parameter.
                String shareStr = "https://www.facebook.com/sharer.php?u=";
                shareStr += URLEncoder.encode(mShareTitle, "UTF-8");
                intent.putExtra("url", shareStr);
                startActivity(intent);
            }catch(Exception e){e.printStackTrace();}
        }
        // 트위터
        else if(type ==3){
            try{
                String tweet = "https://www.twitter.com/share?text=";
                // Each part is encoded twice, so "a b" becomes "a+b" and then "a%2Bb". The message
                // and title are joined with no separator.
                tweet += URLEncoder.encode(URLEncoder.encode(mShareMsg, "UTF-8"), "UTF-8");
                tweet += URLEncoder.encode(URLEncoder.encode(mShareTitle, "UTF-8"), "UTF-8");
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("url", tweet);
                startActivity(intent);
            }catch(Exception e){e.printStackTrace();}
        }
        // 인터넷 창
        else if(type == 4){
            try{
                // Opens the getRegDate value in any app that handles ACTION_VIEW. Any type outside
                // 0 to 4 does nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mShareTitle)));
            }catch(Exception e){e.printStackTrace();}
        }
    }
    private float dpToPx(float valueDp){
        Resources r = getResources();
        // Converts dp to px by scaling with densityDpi / 160; for example, 42 dp at 480 dpi gives
        // 42 * 3 = 126 px.
        float px = valueDp * (r.getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    private String getAgentToken(){
        String key = AppUtils.getAndroidId(this);
        String retToken="";
        try {
            // Encrypts the Android ID with CryptoUtil under a fixed key string. Any of the caught
            // exceptions leaves the token empty.
            retToken = CryptoUtil.encrypt(key,"YOUR_AGENT_TOKEN_KEY");

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The prefix is added only to a non-empty token, so a failed encryption returns an empty
        // string.
        if(!retToken.isEmpty()){
            retToken = "SampleClient_"+retToken;
        }
        // Removes newlines from the cipher text so the token fits in the single-line user agent
        // string.
        retToken = retToken.replace("\n","");
        return retToken;

    }

    private void initViews(){
        mListView = (ListView)findViewById(R.id.bookmarklist);
        mListView.setOnScrollListener(this);
        mEditButton = (TextView)findViewById(R.id.edit_btn);
        mEditButton.setOnClickListener(this);
        mAllCheckButton = (TextView)findViewById(R.id.allcheck_btn);
        mAllCheckButton.setOnClickListener(this);
        mDeleteButton = (TextView)findViewById(R.id.delete_btn);
        mDeleteButton.setOnClickListener(this);
        cancelButton = (TextView)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        closeButton = (TextView)findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        mWebView = (WebView)findViewById(R.id.apa_wv);
        String useragent = mWebView.getSettings().getUserAgentString();
        AppUtils.logMessage(AppUtils.LogLevel.ERROR, "User-Agent before: " + mWebView.getSettings().getUserAgentString());
        // Adds the token and the build suffix only when the current user agent does not already
        // end with that suffix, so the suffix is never appended twice.
        if(useragent.endsWith(";sampleclient_build_20231001; samplestoreclient")){

            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "User-Agent : " + mWebView.getSettings().getUserAgentString());
        }
        else{
            mWebView.getSettings().setUserAgentString(useragent+";"+getAgentToken()+";sampleclient_build_20231001; samplestoreclient");
            AppUtils.logMessage(AppUtils.LogLevel.ERROR, "User-Agent after: " + mWebView.getSettings().getUserAgentString());
        }
        //웹뷰 옵션이 javascript 사용가능으로 새팅
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Decides where links clicked inside the hidden share page go: intent URLs, outside URLs
        // and app schemes are handed to other apps.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(INTENT_PROTOCOL_START)) {
                    final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                    final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                    // Without the "#Intent;" marker the URL cannot be split, so returning false
                    // lets the WebView try to load it.
                    if (customUrlEndIndex < 0) {
                        return false;
                    } else {
                        final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                            final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                            // Without ";end;" the package runs to the end of the URL. The
                            // "package=" text is removed wherever it appears.
                            final String packageName = url.substring(packageStartIndex, packageEndIndex < 0 ? url.length() : packageEndIndex)
                                    .replaceAll("package=", "");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
                            startActivity(intent);
                        }
                        return true;
                    }
                }
                try {
                    // A URL that does not contain homeUrl is opened by an outside app. A URL that
                    // does contain homeUrl is not opened, and because the method returns true
                    // below, the WebView does not load it either.
                    if(url.indexOf(AppConstants.homeUrl) == -1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // When no app can open a kakaolink or kakaostory URL, the matching Play Store
                    // page opens. Other failures return false so the WebView loads the URL itself.
                    if(url.startsWith("kakaolink")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                        startActivity(intent);
                        return true;
                    }else if(url.startsWith("kakaostory")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        //웹크롬브라우저를 설정해줍니다.
        mWebView.setWebChromeClient(new WebChromeClient() {

        });

        // Loads the share page whose scripts shareBookmark calls for the Kakao options.
        mWebView.loadUrl(AppConstants.homeUrl+"m/share.html");

        // Builds the share popup for one bookmark. The adapter calls it from a row's share button
        // in normal mode.
        menuListener = new BookMarkAdapter.OnMenuClickItemListener() {
            @Override
            public void onMoreMenuCreated(PushMessage msg, View v) {
                View popupView = LayoutInflater.from(context).inflate(R.layout.share_menu_dialog, null);
                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        true
                );
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int[] pos = new int[2];
                v.getLocationInWindow(pos);
                // Shows the popup at the button's position in the window, shifted 42 dp up, with
                // the left edge aligned to the button.
                popupWindow.showAtLocation(v,Gravity.NO_GRAVITY, pos[0], pos[1]-(int) dpToPx(42.0f));
                LinearLayout mKakaoTalk = (LinearLayout)popupView.findViewById(R.id.kakaotalk);
                LinearLayout mKakaoStory = (LinearLayout)popupView.findViewById(R.id.kakaostory);
                LinearLayout mFacebook = (LinearLayout)popupView.findViewById(R.id.facebook);
                LinearLayout mTwitter = (LinearLayout)popupView.findViewById(R.id.twitter);
                LinearLayout mInternet = (LinearLayout)popupView.findViewById(R.id.internet);
                // Each share option is hidden when its setting is exactly "false"; any other value
                // leaves the option visible.
                if(AppConstants.settingsCache.get(AppConstants.useShareKa).equals("false")){
                    mKakaoTalk.setVisibility(View.GONE);
                }
                if(AppConstants.settingsCache.get(AppConstants.useShareFb).equals("false")){
                    mFacebook.setVisibility(View.GONE);
                }
                if(AppConstants.settingsCache.get(AppConstants.useShareTw).equals("false")){
                    mTwitter.setVisibility(View.GONE);
                }
                if(AppConstants.settingsCache.get(AppConstants.useShareKs).equals("false")){
                    mKakaoStory.setVisibility(View.GONE);
                }
                if(AppConstants.settingsCache.get(AppConstants.useShareIn).equals("false")){
                    mInternet.setVisibility(View.GONE);
                }

                // KakaoTalk is also hidden when no JavaScript key is set, because the script for
                // type 0 passes that key.
                if(AppConstants.settingsCache.get(AppConstants.kakaoJsKey).isEmpty()){
                    mKakaoTalk.setVisibility(View.GONE);
                }
                //카카오톡 공유하기
                mKakaoTalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(msg, 0);
                    }
                });
                //카카오스토리 공유하기
                mKakaoStory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(msg, 1);
                    }
                });
                //페이스북 공유하기
                mFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(msg, 2);
                    }
                });
                //트위터 공유하기
                mTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(msg, 3);
                    }
                });
                //인터넷 창으로 공유하기
                mInternet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBookmark(msg, 4);
                    }
                });
            }
        };
    }
    private void applyFonts(){
        Typeface face = FontLoader.getFont(context, FontLoader.FontType.TITLE_FONT);
        mEditButton.setTypeface(face);
        mAllCheckButton.setTypeface(face);
        cancelButton.setTypeface(face);
        mDeleteButton.setTypeface(face);
        closeButton.setTypeface(face);
    }
    /**
     * Loads the URL in MainActivity's static WebView, so that activity must already have set
     * mainWebView, then closes this screen.
     */
    public void openInMain(String url){
        MainActivity.mainWebView.loadUrl(url);
        finish();
    }
    /**
     * Edit mode shows check-all, delete and cancel and hides edit and close; normal mode does the
     * reverse. The adapter is redrawn so rows switch buttons.
     */
    private void setEditMode(boolean edit){
        int flag1 = View.VISIBLE;
        int flag2 = View.GONE;
        if(edit){
            flag1 = View.GONE;
            flag2 = View.VISIBLE;
        }
        mEditButton.setVisibility(flag1);
        closeButton.setVisibility(flag1);
        mAllCheckButton.setVisibility(flag2);
        mDeleteButton.setVisibility(flag2);
        cancelButton.setVisibility(flag2);
        mAdapter.setEditMode(edit);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Reads one page starting at offset and appends it; init clears the list first, and with a
     * non-empty page also the page counter.
     */
    public void loadBookmarks(int offset, boolean init) {
        isLoading = true;
        // The adapter and list are created only on the first call; later calls reuse the same
        // mArray.
        if(mAdapter == null){
            mArray = new ArrayList<PushMessage>();
            mAdapter = new BookMarkAdapter(context, mArray,menuListener);
            mListView.setAdapter(mAdapter);
        }
        // Opens a new PushHistoryDb on each call and keeps it in db, which the delete button
        // reopens later.
        db = new PushHistoryDb(this);
        db.open();
        cursor = null;
        cursor = db.getBookmarkPage(offset);
        int cursorCount = cursor.getCount();
        if(cursorCount != 0) {
            // The list is cleared only when the new page has rows, so a non-empty initial load
            // replaces the old rows.
            if(init){
                // Reset list
                mPage = 0;
                if(mArray!= null && mArray.size()>0){
                    mArray.clear();

                }
            }

            TextView noBookmarksView = (TextView) findViewById(R.id.nobookmarks);
            noBookmarksView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // Each row's id, title, url and image columns go into a new PushMessage, which is
            // appended to mArray.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("bookmark_title"));
                String url = cursor.getString(cursor.getColumnIndex("bookmark_url"));
                String image = cursor.getString(cursor.getColumnIndex("bookmark_imgurl"));

                PushMessage msg = new PushMessage();
                msg.setId(id);
                msg.setBookmarkTitle(title);
                msg.setBookmarkUrl(url);
                msg.setImageUrl(image);

                mArray.add(msg);
            }
            mLoadedCount += cursorCount;
            mAdapter.setBookmarks(mArray);
            lastCount = cursorCount;
            // Moves the next offset forward by 10 rows for each non-empty page.
            mPage += 10;
        }else{
            // An empty initial load clears the list and shows the no-bookmarks message. An empty
            // later page changes nothing.
            if(init) {
                mArray.clear();
                mAdapter.setBookmarks(mArray);
                mListView.setVisibility(View.GONE);
                TextView noBookmarksView = (TextView) findViewById(R.id.nobookmarks);
                noBookmarksView.setVisibility(View.VISIBLE);
            }
        }
        cursor.close();
        db.close();
        // Leaves edit mode and clears all checks after every load, including the reload after a
        // delete.
        cancelButton.performClick();
        isLoading = false;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            //편집버튼 누름
            case R.id.edit_btn:
                // Edit mode cannot be entered while the list is empty; a toast is shown instead.
                if(mArray == null || mArray.size() == 0){
                    Toast.makeText(context,getResources().getString(R.string.no_edit),Toast.LENGTH_SHORT).show();
                    return;
                }
                setEditMode(true);
                break;
            case R.id.allcheck_btn:
                // The button label names the next action: after checking all, it reads as
                // cancel-all.
                allCheck = !allCheck;
                if(allCheck)
                    ((TextView)findViewById(R.id.allcheck_btn)).setText(R.string.allcancel);
                else
                    ((TextView)findViewById(R.id.allcheck_btn)).setText(R.string.allcheck);

                for(int i=0;i<mArray.size();i++){
                    PushMessage msg = mArray.get(i);
                    msg.setChecked(allCheck);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_btn:
                // Collects the getPosition value of every checked row; with no checked rows a
                // toast is shown and nothing is deleted.
                ArrayList<Integer> checked = new ArrayList<Integer>();
                int count = mArray.size();
                for(int i=0;i<count;i++){
                    PushMessage msg = mArray.get(i);
                    if(msg.isChecked()){
                        checked.add(msg.getPosition());
                    }
                }
                int deleteCount = checked.size();
                if(deleteCount == 0){
                    Toast.makeText(context,getString(R.string.no_delete), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the db that loadBookmarks created in onCreate, so it is set before any
                // button can be pressed.
                db.open();
                for(int i=0;i<deleteCount;i++){
                    db.deleteBookmark(checked.get(i));
                }
                db.close();

                Toast.makeText(context, deleteCount+getResources().getString(R.string.del_bookmarks), Toast.LENGTH_SHORT).show();
                // Reloads from offset 0 so the list and mPage match the database after the delete.
                loadBookmarks(0,true);
                break;
            case R.id.cancel_btn:
                setEditMode(false);
                // Setting allCheck to true before the programmatic click makes that click flip it
                // to false. Every row is then unchecked and the label is reset.
                allCheck = true;
                mAllCheckButton.performClick();
                break;
            case R.id.close_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_layout);
        this.context = this;
        initViews();
        applyFonts();
        loadBookmarks(0, true);
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips scroll events while a page is loading or while the list is empty.
        if(isLoading) return;
        if(totalItemCount == 0) return;
        // Fires when the last row is visible; for example, total 10, visible 6 and first 4 gives 4
        // <= 4. mPage <= mArray.size() stops paging after a short page: 7 rows against an mPage of
        // 10 fails the check.
        if(totalItemCount - visibleItemCount <= firstVisibleItem
                && mArray != null && mPage <= mArray.size()
                && mPage > 0 && lastCount > 0){
            // Cleared before loading so repeated scroll events do not load the same page again;
            // loadBookmarks sets it again only when the page has rows.
            lastCount = 0;
            loadBookmarks(mPage, false);
        }
    }
}
