package com.tms.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tms.sdk.PushConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 변경 - Popup 관련 커스터마이징 Class
 * @hide
 */
@Deprecated
public class PopupSettings implements Externalizable, PushConstants {

	private static final long SERIAL_VERSION = 1L;
	/**
	 * Every setter writes into this map under a fixed key and the matching getter reads the same
	 * key, so a key rename must touch both. Being public, the map can also be changed directly,
	 * bypassing the setters.
	 */
	public HashMap<String, Object> settings = new HashMap<String, Object>();
	private Context context = null;
	private String packagename2 = "";
	private transient SharedPreferences prefs = null;

	public void saveSettings() {
		writeSettingsToPrefs();
	}

    /**
     * HashMap 으로 저장된 Popup 설정을 읽는다.
     */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> loadSettings() {
		readSettingsFromPrefs();
		// Returns the live map, not a copy. Changes by the caller show up in this instance and in
		// the next saveSettings.
		return settings;
	}

	/**
	 * package_name set
	 * @param packagename packagename
	 */
	public void setPackageName(String packagename) {
		// prefs is null until setContext runs. The name is committed synchronously to the
		// "popupUI" preferences, which getPackageName reads. It is also kept in packagename2 for
		// the resource lookups of this instance.
		SharedPreferences.Editor editor = prefs.edit();
		packagename2 = packagename;
		editor.putString("packagename", packagename);
		editor.commit();
	}

    /**
     * read_list 를 설정
     * @param read_list read_list
     */
	public void setReadList(String read_list) {
		settings.put("read_list", read_list);
	}

    /**
     * layout id 설정 ( 팝업 상단 true, 하단 false)
     * @param popup_id popup_id
     */
    public void setTopLayoutFlag(Boolean popup_id) {
        settings.put("top_layout_flag", popup_id);
    }

    /**
     * 최상위 Activity 를 설정한다.
     * @param popup_activity popup activity
     */
	public void setPopupActivity(Activity popup_activity) {
		settings.put("popup_activity", popup_activity);
	}

    /**
     * 웹링크 주소 설정
     * @param pref_web_link_url weblink url
     */
    public void setPrefWebLinkUrl(String pref_web_link_url) {
        settings.put("pref_web_link_url", pref_web_link_url);
    }

    /**
     * 텍스트 버튼 클릭 Listener 설정
     * @param bottom_btn_text_clickListener popup text button click listener
     */
	public void setBottomBtnTextClickListeners(Object... bottom_btn_text_clickListener) {
		// The varargs array is stored as given. getBottomBtnTextListener indexes it by button
		// position, in the order the listeners were passed.
		settings.put("bottom_btn_text_clickListener", bottom_btn_text_clickListener);
	}

    /**
     * 리치 버튼 클릭 Listener 설정
     * @param bottom_btn_rich_clickListener popup rich button click listener
     */
    public void setBottomBtnRichClickListeners(Object... bottom_btn_rich_clickListener) {
        settings.put("bottom_btn_rich_clickListener", bottom_btn_rich_clickListener);
    }

    /**
     * 웹링크 클릭 Listener 설정
     * @param web_link_rich_touchListener popup web link touch listener
     */
    public void setWebLinkRichTouchListener(Object web_link_rich_touchListener) {
        settings.put("web_link_rich_touchListener", web_link_rich_touchListener);
    }

    /**
     * Top Backgroud Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     * @param alpha Alpha
     */
    public void setTopBackgroundColor(int red, int green, int blue, int alpha) {
        String alphaStr = ConvertUtil.toHex(alpha);
        String redStr = ConvertUtil.toHex(red);
        String greenStr = ConvertUtil.toHex(green);
        String blueStr = ConvertUtil.toHex(blue);
        // Components are joined alpha first, then red, green and blue, the #AARRGGBB order of
        // Android color strings. The text color setters below leave out alpha.
        String colorStr = "#" + alphaStr + redStr + greenStr + blueStr;
        settings.put("top_background_color", colorStr);
    }

    /**
     * Top Backgroud Res 설정
     * @param drawablename drawable name
     */
    public void setTopBackgroundResId(String drawablename) {
        // Requires setContext and setPackageName to have run on this instance. context is null
        // until setContext, and packagename2 is only set by setPackageName, never restored from
        // preferences. getIdentifier returns 0 when no drawable of that name exists, and that 0 is
        // stored as is. The same holds for every lookup below.
        int drawableId = context.getResources().getIdentifier(drawablename, "drawable", this.packagename2);
        settings.put("top_background_res_id", drawableId);
    }

    /**
     * Top Title Type 설정
     * @param top_title_type top title type
     */
    public void setTopTitleType(String top_title_type) { settings.put("top_title_type", top_title_type); }

    /**
     * Top Title Resource 설정
     * @param filename resource drawable name
     */
    public void setTopTitleResId(String filename) {
    	int drawableId = context.getResources().getIdentifier(filename, "drawable", this.packagename2);
    	settings.put("top_title_res_id", drawableId);
    }

    /**
     * Top Title Text 설정
     * @param top_title_text_data top title text data
     */
    public void setTopTitleTextData(String top_title_text_data) {
        settings.put("top_title_text_data", top_title_text_data);
    }

    /**
     * Top Title Text Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     */
    public void setTopTextColor(int red, int green, int blue) {
        String redStr = ConvertUtil.toHex(red);
        String greenStr = ConvertUtil.toHex(green);
        String blueStr = ConvertUtil.toHex(blue);
        String colorStr = "#" + redStr + greenStr + blueStr;
        settings.put("top_text_color", colorStr);
    }

    /**
     * Top Title Text Size 설정
     * @param highSize text size
     */
    public void setTopTextSize(int highSize) {
        settings.put("top_text_size", highSize);
    }

    /**
     * Bottom Background Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     * @param alpha Alpha
     */
	public void setBottomBackgroundColor(int red, int green, int blue, int alpha) {
		String alphaStr = ConvertUtil.toHex(alpha);
		String redStr = ConvertUtil.toHex(red);
		String greenStr = ConvertUtil.toHex(green);
		String blueStr = ConvertUtil.toHex(blue);
		String colorStr = "#" + alphaStr + redStr + greenStr + blueStr;
		// The key keeps its capital B, and getBottomBackgroundColor reads the same spelling, so
		// both must change together.
		settings.put("bottom_Background_color", colorStr);
	}

    /**
     * Bottom Background Resource 설정
     * @param filename resource drawable name
     */
    public void setBottomBackgroundResId(String filename) {
        int drawableRes = context.getResources().getIdentifier(filename, "drawable", this.packagename2);
        settings.put("bottom_Background_res_id", drawableRes);
    }

    /**
     * Bottom Rich Button Count 설정
     * @param bottom_rich_btn_count bottom rich button count
     */
    public void setBottomRichBtnCount(int bottom_rich_btn_count) {
        settings.put("bottom_rich_btn_count", bottom_rich_btn_count);
    }

    /**
     * Bottom Rich Button Res 설정
     * @param resFileName resource drawable names
     */
    public void setBottomBtnResIds(String... resFileName) {
    	// An empty call returns early and leaves any earlier array in place. A name that does not
    	// resolve becomes 0 at the same index of the stored array.
    	if (resFileName.length == 0) {
    		return;
    	}
        int[] numRes = new int[resFileName.length];
        for (int i = 0; i < resFileName.length; i++) {
            int drawableRes = context.getResources().getIdentifier(
                    resFileName[i], "drawable", this.packagename2);
            numRes[i] = drawableRes;
        }
        settings.put("bottom_btn_res_id", numRes);
    }

    /**
     * Bottom Text Button Count 설정
     * @param bottom_text_btn_count bottom text button count
     */
    public void setBottomTextBtnCount(int bottom_text_btn_count) {
        settings.put("bottom_text_btn_count", bottom_text_btn_count);
    }

    /**
     * Bottom Text Button Text Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     */
	public void setBottomBtnTextColor(int red, int green, int blue) {
		String redStr = ConvertUtil.toHex(red);
		String greenStr = ConvertUtil.toHex(green);
		String blueStr = ConvertUtil.toHex(blue);
		String colorStr = "#" + redStr + greenStr + blueStr;
		settings.put("bottom_btn_text_color", colorStr);
	}

    /**
     * Bottom Text Button Text State 설정
     * @param bottom_btn_text_state text button state
     */
    public void setBottomBtnTextState(Boolean bottom_btn_text_state) {
        settings.put("bottom_btn_text_state", bottom_btn_text_state);
    }

    /**
     * Bottom Text Button Text Size 설정
     * @param bottom_btn_text_size text button text size
     */
	public void setBottomBtnTextSize(int bottom_btn_text_size) {
		settings.put("bottom_btn_text_size", bottom_btn_text_size);
	}

    /**
     * Bottom Text Button Text Name 설정
     * @param text text button text names
     */
    public void setBottomBtnTextNames(String... text) {
        settings.put("bottom_btn_text_name", text);
    }

    /**
     * Content Area Background Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     * @param alpha Alpha
     */
    public void setContentBackgroundColor(int red, int green, int blue, int alpha) {
        String alphaStr = ConvertUtil.toHex(alpha);
        String redStr = ConvertUtil.toHex(red);
        String greenStr = ConvertUtil.toHex(green);
        String blueStr = ConvertUtil.toHex(blue);
        String colorStr = "#" + alphaStr + redStr + greenStr + blueStr;
        settings.put("content_background_color", colorStr);
    }

    /**
     * Content Area Background Resource 설정
     * @param filename resource drawable name
     */
    public void setContentBackgroundResId(String filename) {
        int drawableRes = context.getResources().getIdentifier(filename, "drawable", this.packagename2);
        settings.put("content_background_res_id", drawableRes);
    }

    /**
     * Content Area Text Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     */
    public void setContentTextColor(int red, int green, int blue) {
        String redStr = ConvertUtil.toHex(red);
        String greenStr = ConvertUtil.toHex(green);
        String blueStr = ConvertUtil.toHex(blue);
        String colorStr = "#" + redStr + greenStr + blueStr;
        settings.put("content_text_color", colorStr);
    }

    /**
     * Content Area Text Size 설정
     * @param content_text_size text size
     */
    public void setContentTextSize(int content_text_size) {
        settings.put("content_text_size", content_text_size);
    }

    /**
     * Popup Area Background Color 설정
     * @param red Red
     * @param green Green
     * @param blue Blue
     * @param alpha Alpha
     */
    public void setPopupBackgroundColor(int red, int green, int blue, int alpha) {
        String alphaStr = ConvertUtil.toHex(alpha);
        String redStr = ConvertUtil.toHex(red);
        String greenStr = ConvertUtil.toHex(green);
        String blueStr = ConvertUtil.toHex(blue);
        String colorStr = "#" + alphaStr + redStr + greenStr + blueStr;
        settings.put("popup_background_color", colorStr);
    }

    /**
     * Popup Area Background Resource 설정
     * @param filename resource drawable name
     */
    public void setPopupBackgroundResId(String filename) {
        int drawableRes = context.getResources().getIdentifier(filename, "drawable", this.packagename2);
        settings.put("popup_background_res_id", drawableRes);
    }

    /**
     * Rich Button 이나 Web Link 를 setting 후 사용시 해당 Button TagName 을 setting 한다.
     * @param tag_names tag names
     */
    public void setXmlRichButtonTagNames(String... tag_names) {
        settings.put("xml_rich_button_tag_name", tag_names);
    }

    /**
     * Rich Button 이나 Web Link 를 setting 후 사용시 해당 Button View Type 을 setting 한다.
     * @param viewType view type
     */
    public void setXmlRichButtonTypes(String... viewType) {
        settings.put("xml_rich_button_type", viewType);
    }

    /**
     * Text Button 을 setting 후 사용시 해당 Button TagName 을 setting 한다.
     * @param tag_names tag names
     */
    public void setXmlTextButtonTagNames(String... tag_names) {
        settings.put("xml_text_button_tag_name", tag_names);
    }

    /**
     * Text Button 을 setting 후 사용시 해당 Button View Type 을 setting 한다.
     * @param viewType view type
     */
    public void setXmlTextButtonTypes(String... viewType) {
        settings.put("xml_text_button_type", viewType);
    }

    /**
     * Xml Template or Resource 설정
     * @param cusLayout template or resource
     */
    public void setXmlAndDefaultFlag(Boolean cusLayout) {
        settings.put("xml_and_default_flag", cusLayout);
    }

    /**
     * Rich Button 이나 Web Link 앞부분 Content Area Background XML Template 설정
     * @param containterLayout template name
     */
    public void setLayoutRichResId(String containterLayout) {
        // Same preconditions as the drawable lookups, but the name is resolved as a layout
        // resource.
        int containerLayoutId = context.getResources().getIdentifier(
                containterLayout, "layout", this.packagename2);
        settings.put("layout_rich_res_id", containerLayoutId);
    }

    /**
     * Text Button 앞부분 Content Area Background XML Template 설정
     * @param containterLayout template name
     */
    public void setLayoutTextResId(String containterLayout) {
        int containerLayoutId = context.getResources().getIdentifier(
                containterLayout, "layout", this.packagename2);
        settings.put("layout_text_res_id", containerLayoutId);
    }

    /**
     * <pre>
     * SharedPreferences 에 쓴다.
     * </pre>
     *
     */
    @SuppressWarnings("unchecked")
    public void writeSettingsToPrefs() {
        ByteArrayOutputStream PopupBAOS = null;
        ObjectOutputStream PopupOOS = null;
        JSONObject json;
        try {
            PopupBAOS = new ByteArrayOutputStream();
            PopupOOS = new ObjectOutputStream(PopupBAOS);
            // The map becomes JSON text, is Java-serialized, then Base64 encoded and stored under
            // "pref_popup_setting"; flag 0 is Base64.DEFAULT. A JSONException or IOException is
            // only logged, and the stored value stays as it was.
            json = ConvertUtil.toJson(settings);
            PopupOOS.writeObject(json.toString());
            PopupOOS.flush();
            String string = new String(Base64.encodeToString(PopupBAOS.toByteArray(), 0));
            PreferenceStore iPrefs = new PreferenceStore(context);
            iPrefs.putString("pref_popup_setting", string);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        } catch (IOException ioe) {
            Logger.error(ioe.getMessage());
        } finally {
            if (PopupOOS != null) {
                try {
                    PopupOOS.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Preference 에서 Popup 정보를 읽는다.
     */
    @SuppressWarnings("unchecked")
    public void readSettingsFromPrefs() {
        ByteArrayInputStream PopupByteArrayInputStream = null;
        ObjectInputStream PopupOis = null;
        PreferenceStore iPrefs = new PreferenceStore(context);
        String string = iPrefs.getString("pref_popup_setting");
        // settings is replaced only on success. Any caught exception leaves the current map as it
        // was.
        try {
            PopupByteArrayInputStream = new ByteArrayInputStream(Base64.decode(string, 0));
            PopupOis = new ObjectInputStream(PopupByteArrayInputStream);
            settings = ConvertUtil.toMap(new JSONObject((String) PopupOis.readObject()));
        } catch (JSONException | ClassNotFoundException e) {
            Logger.error(e.getMessage());
        } catch (IOException ioe) {
            Logger.error(ioe.getMessage());
        } finally {
            if (PopupOis != null) {
                try {
                    PopupOis.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        JSONObject json;
        try {
            json = ConvertUtil.toJson(settings);
            // Only settings is written. context, prefs and packagename2 are not part of the
            // external form.
            out.writeObject(json.toString());
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String sout = (String) in.readObject();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sout);
            // Replaces settings wholesale. On a JSONException the previous map stays.
            settings = ConvertUtil.toMap(jsonObject);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 클릭 리스너 인터페이스
     */
    public interface ClickListener extends Serializable {
        /**
         * Extends Serializable so that listener implementations can pass through Java
         * serialization together with the settings.
         */
        void onClick();
    }

    /**
     * 터치 리스너 인터페이스
     */
    public interface TouchListener extends Serializable {
        void onTouch();
    }

    /**
     * Externalizable requires this public no-argument constructor to recreate the object before
     * readExternal.
     */
    public PopupSettings() {
    }

    public void setContext(Context context) {
        // Must be called before any resource lookup, setPackageName, getPackageName or the
        // preference read and write. After readExternal it has to be called again, because only
        // settings is restored.
        this.context = context;
        this.prefs = context.getSharedPreferences("popupUI", Context.MODE_PRIVATE);
    }

    public String getTopBackgroundColor() {
        if (settings.containsKey("top_background_color")) {
            return (String) settings.get("top_background_color");
        }
        return null;
    }

    public int getTopBackgroundResId() {
        // Unboxing assumes the setter ran: a missing key yields null and throws
        // NullPointerException. The same holds for the other int resource getters below.
        return (Integer) settings.get("top_background_res_id");
    }

    public String getTopTitleType() {
        if (settings.containsKey("top_title_type")) {
            return (String) settings.get("top_title_type");
        }
        return null;
    }

    public int getTopTitleResId() {
        return (Integer) settings.get("top_title_res_id");
    }

    public String getTopTitleTextData() {
        if (settings.containsKey("top_title_text_data")) {
            return (String) settings.get("top_title_text_data");
        }
        return null;
    }

    public String getTopTextColor() {
        if (settings.containsKey("top_text_color")) {
            return (String) settings.get("top_text_color");
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public int viewTypeToState(String str_type) {
        Logger.error(str_type);
        // The numbers are the type codes that findView's switch expects, so keep both in step when
        // adding a view type. Matching ignores case, so "TextView" and "textview" both give 1. Any
        // other name gives 0, which findView never matches. A null str_type throws
        // NullPointerException.
        return str_type.toLowerCase().equals("textview") ? 1
        : str_type.toLowerCase().equals("linearlayout") ? 2
        : str_type.toLowerCase().equals("webview") ? 3
        : str_type.toLowerCase().equals("progressbar") ? 4
        : str_type.toLowerCase().equals("imageview") ? 5
        : str_type.toLowerCase().equals("button") ? 6
        : str_type.toLowerCase().equals("imagebutton") ? 7
        : str_type.toLowerCase().equals("relativelayout") ? 8
        : 0;
    }

	// popup_webLink_url
	public String getPrefWebLinkUrl() {
		if (settings.containsKey("pref_web_link_url")) {
			return (String) settings.get("pref_web_link_url");
		}
		return null;
	}

    public String[] getXmlRichButtonTagNames() {
        if (settings.containsKey("xml_rich_button_tag_name")) {
            return (String[]) settings.get("xml_rich_button_tag_name");
        }
        return null;
    }

    public String[] getXmlRichButtonTypes() {
        if (settings.containsKey("xml_rich_button_type")) {
            return (String[]) settings.get("xml_rich_button_type");
        }
        return null;
    }

    public String[] getXmlTextButtonTagNames() {
        if (settings.containsKey("xml_text_button_tag_name")) {
            return (String[]) settings.get("xml_text_button_tag_name");
        }
        return null;
    }

    public String[] getXmlTextButtonTypes() {
        if (settings.containsKey("xml_text_button_type")) {
            return (String[]) settings.get("xml_text_button_type");
        }
        return null;
    }

    public Boolean getXmlAndDefaultFlag() {
        // A missing or null value reads as false, unlike getTopLayoutFlag, which returns null when
        // unset.
        if (settings.get("xml_and_default_flag") != null) {
            return (Boolean) settings.get("xml_and_default_flag");
        } else {
            return false;
        }
    }

    public int[] getBottomBtnResIds() {
        if (settings.containsKey("bottom_btn_res_id")) {
            return (int[]) settings.get("bottom_btn_res_id");
        } else {
            return null;
        }
    }

    public int getBottomRichBtnCount() {
        try {
            // Falls back to one rich button whenever the value is missing or not an Integer, since
            // the null unboxing or failed cast lands in the catch.
            return (Integer) settings.get("bottom_rich_btn_count");
        } catch (Exception e) {
            return 1;
        }
    }

    public int getBottomTextBtnCount() {
        try {
            // Defaults to two text buttons, on the same terms as getBottomRichBtnCount.
            return (Integer) settings.get("bottom_text_btn_count");
        } catch (Exception e) {
            return 2;
        }
    }

	public String getPopupBackgroundColor() {
		if (settings.containsKey("popup_background_color")) {
			return (String) settings.get("popup_background_color");
		}
		return null;
	}

	public int getPopupBackgroundResId() {
		return (Integer) settings.get("popup_background_res_id");
	}

	public int getLayoutRichResId() {
		return (Integer) settings.get("layout_rich_res_id");
	}

	public int getLayoutTextResId() {
		return (Integer) settings.get("layout_text_res_id");
	}

	public String getBottomBackgroundColor() {
		if (settings.containsKey("bottom_Background_color")) {
			return (String) settings.get("bottom_Background_color");
		}
		return null;
	}
	
	public int getBottomBackgroundResId() {
		return (Integer) settings.get("bottom_Background_res_id");
	}
	
	public String getBottomBtnTextColor() {
		if (settings.containsKey("bottom_btn_text_color")) {
			return (String) settings.get("bottom_btn_text_color");
		}
		return null;
	}

    public Boolean getBottomBtnTextState() {
        return (Boolean) settings.get("bottom_btn_text_state");
    }

    public String[] getBottomBtnTextNames() {
        if (settings.containsKey("bottom_btn_text_name")) {
            return (String[]) settings.get("bottom_btn_text_name");
        } else {
            return null;
        }
    }

	public String getReadList() {
		if (settings.containsKey("read_list")) {
			return (String) settings.get("read_list");
		}
		return null;
	}

	public String getPackageName() {
		return prefs.getString("packagename", "");
	}

	public Activity getPopupActivity() {
		return (Activity) settings.get("popup_activity");
	}

	public TouchListener getWebLinkRichTouchListener() {
		if (settings.containsKey("web_link_rich_touchListener")) {
			return (TouchListener) settings.get("web_link_rich_touchListener");
		}
		return null;
	}

	public ClickListener getBottomBtnTextListener(int position) {
		if (settings.containsKey("bottom_btn_text_clickListener")) {
			return (ClickListener) ((Object[]) settings.get("bottom_btn_text_clickListener"))[position];
		}
		return null;
	}

	public ClickListener getBottomBtnRichClickListener(int position) {
		if (settings.containsKey("bottom_btn_rich_clickListener")) {
			return (ClickListener) ((Object[]) settings.get("bottom_btn_rich_clickListener"))[position];
		}
		return null;
	}

	public String getContentBackgroundColor() {
		if (settings.containsKey("content_background_color")) {
			return (String) settings.get("content_background_color");
		}
		return null;
	}
	
	public int getContentBackgroundResId() {
		return (Integer) settings.get("content_background_res_id");
	}

    public String getContentTextColor() {
        if (settings.containsKey("content_text_color")) {
            return (String) settings.get("content_text_color");
        }
        return null;
    }

    public int getTopTextSize() {
        if (settings.containsKey("top_text_size")) {
            return (Integer) settings.get("top_text_size");
        }
        return 25; //default size
    }

    public int getContentTextSize() {
        if (settings.containsKey("content_text_size")) {
            return (Integer) settings.get("content_text_size");
        }
        return 15; //default size
    }

    public Boolean getTopLayoutFlag() {
        if (settings.containsKey("top_layout_flag")) {
            return (Boolean) settings.get("top_layout_flag");
        }
        return null;
    }

    public int getBottomBtnTextSize() {
        if (settings.containsKey("bottom_btn_text_size")) {
            return (Integer) settings.get("bottom_btn_text_size");
        }
        return 15; //default size
    }

	/**
	 * A view without a tag never matches. Otherwise its tag's toString is compared exactly, so
	 * case matters.
	 */
	private Boolean matchesTag(View view, String tagName) {
		Boolean result = false;
		if (view.getTag() == null) {
			return result;
		}
		if (view.getTag().toString().equals(tagName)) {
			result = true;
		}
		return result;
	}

	/**
	 * Breadth-first walk: the root comes first, then each level from first child to last. When
	 * several views share a tag, findView returns the shallowest one. Views are only collected,
	 * never changed.
	 */
	private List<View> flattenViews(View initialView) {
		List<View> result = new ArrayList<View>();
		List<View> tbd = new ArrayList<View>();
		tbd.add(initialView);
		while (!tbd.isEmpty()) {
			View v = tbd.remove(0);
			result.add(v);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				int children = vg.getChildCount();
				for (int i = 0; i < children; i++) {
					View child = vg.getChildAt(i);
					tbd.add(child);
				}
			}
		}
		return result;
	}

	/**
     * <pre>
     * XML 을 활용하여 작성된 Popup 정보를 기준으로 parameter 로 선언된 전체 layout 중
     * 지정한 type 과 tagName 에 해당하는 뷰를 찾는 메서드
     * </pre>
     *
	 * @param view The view
	 * @param type Type
	 * @param tagName TagName
	 */
	public View findView(View view, int type, String tagName) {

		View child = null;
		Boolean bool = false;
		int position = 0;
		List<View> flattenedViews = flattenViews(view);
		for (View v : flattenedViews) {
			// Type codes follow viewTypeToState. Matching uses instanceof, so type 1 also accepts
			// a Button and type 5 an ImageButton, since Android's Button extends TextView and
			// ImageButton extends ImageView. The first tagged view in breadth-first order wins.
			switch (type) {
			case 1:
				if (v instanceof TextView) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 2:
				if (v instanceof LinearLayout) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 3:
				if (v instanceof WebView) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 4:
				if (v instanceof ProgressBar) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 5:
				if (v instanceof ImageView) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 6:
				if (v instanceof Button) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 7:
				if (v instanceof ImageButton) {
					bool = matchesTag(v, tagName);
				}
				break;
			case 8:
				if (v instanceof RelativeLayout) {
					bool = matchesTag(v, tagName);
				}
				break;
			}
			if (bool) {
				break;
			}
			position += 1;
		}
		// position counts the views passed before the first match, so it indexes the matched view.
		// When nothing matches, it ends equal to the list size and null is returned. The same
		// happens for a type outside 1 to 8.
		child = bool ? flattenedViews.get(position) : null;
		return child;
	}

}
