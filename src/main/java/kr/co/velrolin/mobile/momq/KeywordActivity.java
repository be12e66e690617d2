/*
 * Lets the user keep a list of keywords, with a toggle that unlocks entry. The keywords are stored
 * as one comma-joined preference string under "PREF_ALIM_KEYWORD", and the toggle is stored as
 * "on" or "off" under "PREF_ALIM_KEYWORD_TOGGLE". Every add or remove rewrites that string, parses
 * it back with loadKeywords and hands the list to the adapter, so the stored string drives what
 * the list shows. While the user types, a watcher flags special characters and the length limit in
 * no-title dialogs. onCreate must build the views before reading the toggle, because
 * loadToggleState touches the toggle image and the adapter.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.adapter.KeywordAdapter;
import kr.co.velrolin.mobile.momq.util.FontLoader;
import kr.co.velrolin.mobile.momq.util.PrefStore;

public class KeywordActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set to this activity in onCreate before initViews, which passes it to the adapter and to the
	 * dialog built by the text watcher.
	 */
	private Context context;
	private TextView titleText, countText;
	private ImageView toggleButton, addButton;

	private EditText keywordInput;
	/**
	 * Typed length at which the limit dialog appears; it is also quoted in that dialog's message.
	 */
	private static final int	maxLength = 15;
	private ListView keywordList;

	/**
	 * Mirrors the toggle: when true the input field takes focus and the adapter is in delete mode;
	 * the add button refuses to add while it is false.
	 */
	private boolean isEnabled = false;
	/**
	 * Compared with the adapter's count in addKeyword, so an eleventh keyword is refused with a
	 * toast.
	 */
	private static final int maxKeywords = 10;

	private PrefStore preferences;

	/**
	 * Starts empty and is given to the adapter at construction; later updates go through
	 * setKeywords with freshly parsed lists.
	 */
	private ArrayList<String> keywords = new ArrayList<>();

	private KeywordAdapter keywordAdapter;
	/**
	 * Keeps the length dialog to one showing per time the text reaches maxLength; it is cleared
	 * once the text drops below the limit.
	 */
	private boolean maxReached = false;

	/**
	 * Scans each character against the listed characters and stops at the first match, so one call
	 * shows at most one dialog. For "ab c!" the space at index 2 matches, and pressing OK puts
	 * "abc" back into the field.
	 */
	private void showSpecialCharWarning(final String text) {
		String[] specialChars = {" ", ".", "?", "/", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "_", "+", "-", "=", "|", "}", "]", "{", "[", "\"", "'", ":", ";", "<", ",", ">", ".", "?", "/"};

		int length = text.length();

		for (int i = 0; i < length; i++) {
			for (int j = 0; j < specialChars.length; j++) {
				if (String.valueOf(text.charAt(i)).equals(specialChars[j])) {

					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_message_dialog);
					Window window = dialog.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					// Button
					Button button = (Button) dialog.findViewById(R.id.dialog_message_button);
					button.setText(android.R.string.ok);

					// Message
					TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message_text);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText("특수문자 및 공백문자는 포함될 수 없습니다.");

					dialog.setCancelable(false);

					WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

					WindowManager.LayoutParams params = window.getAttributes();
					Point size = new Point();
					Display display = windowManager.getDefaultDisplay();
					display.getSize(size);

					// The dialog takes 80% of the screen width and the message 80% of that: a 1080
					// px screen gives 864 and (int) 691.2 = 691.
					int width = (int) (size.x * 0.8);
					params.width = width;

					messageText.setWidth((int) (width * .80));
					dialog.show();

					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The regex drops characters outside its class, and replace then
							// removes the spaces that the whitespace class kept. The cleaned text
							// holds none of the listed characters, so when setText fires the
							// watcher again, the rescan opens no new dialog.
							String result = text.replaceAll("[^가-힣xfe0-9a-zA-Z\\s]", "");
							result = result.replace(" ", "").trim();
							keywordInput.setText(result);
							keywordInput.setSelection(keywordInput.length());
							dialog.dismiss();
						}
					});

					return;
				}
			}
		}
	}

	/**
	 * Checks run in order: empty input gives a long toast, then any space and then any character
	 * outside the pattern's class (digits, Latin letters, Hangul jamo and syllables) share the
	 * keyword_char message.
	 */
	private boolean isValidKeyword(String keyword)
	{
		if (keyword.length() == 0) {
			Toast.makeText(context, getString(R.string.keyword_invalid), Toast.LENGTH_LONG).show();
			return false;
		}

		int len = keyword.length();
		for (int i = 0; i < len; i++) {
			if (keyword.charAt(i) == ' ') {
				Toast.makeText(context, getString(R.string.keyword_char), Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (!keyword.matches("[0-9|a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힣]*")) {
			Toast.makeText(context, getString(R.string.keyword_char), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.keyword_title_text);
		titleText.setOnClickListener(this);

		toggleButton = (ImageView) findViewById(R.id.keyword_toggle_button);
		toggleButton.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.keyword_count);

		keywordInput = (EditText) findViewById(R.id.keyword_input);
		keywordInput.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every change, including the setText calls in this class, before the
				// length check below.
				showSpecialCharWarning(s.toString());

				if (s.length() < maxLength) {
					maxReached = false;
				}

				// Example: typing up to 15 characters shows the dialog once; deleting to 14 resets
				// the flag, and typing back to 15 shows it again.
				if (s.length() == maxLength && !maxReached) {
					maxReached = true;

					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_message_dialog);
					Window window = dialog.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					// Button
					final Button button = (Button) dialog.findViewById(R.id.dialog_message_button);

					// Message
					TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message_text);
					messageText.setMovementMethod(new ScrollingMovementMethod());
					messageText.setText("한글,영문,숫자 포함 최대 입력가능 글자는 " + String.valueOf(maxLength) + " 자 입니다.");

					dialog.setCancelable(false);

					Context appContext = getApplicationContext();
					WindowManager windowManager = (WindowManager) appContext.getSystemService(WINDOW_SERVICE);

					WindowManager.LayoutParams params = window.getAttributes();
					Point size = new Point();
					Display display = windowManager.getDefaultDisplay();
					display.getSize(size);

					int width = (int) (size.x * 0.8);
					params.width = width;

					messageText.setWidth((int) (width * .80));
					dialog.show();

					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// The keyboard's Done action follows the same path as the add button, but it skips the
		// isEnabled check. Returning true consumes Done even when validation fails, so the
		// keyboard stays open.
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String keyword = keywordInput.getText().toString();
					if (isValidKeyword(keyword)) {
						addKeyword(keyword);
						hideKeyboard();
					}
					return true;
				}
				return false;
			}
		});

		addButton = (ImageView) findViewById(R.id.keyword_add_button);
		addButton.setOnClickListener(this);

		keywordList = (ListView) findViewById(R.id.keyword_list);
		keywordAdapter = new KeywordAdapter(context, R.layout.keyword_item, keywords);
		keywordList.setAdapter(keywordAdapter);
	}

	private void applyTitleFont()
	{
		Typeface tf = FontLoader.getFont(this, FontLoader.FontType.TITLE_FONT);
		titleText.setTypeface(tf);
	}

	/**
	 * All three flags go together so the field neither takes focus from touch nor reacts to clicks
	 * while the toggle is off.
	 */
	private void setInputEnabled(boolean flag)
	{
		keywordInput.setFocusable(flag);
		keywordInput.setClickable(flag);
		keywordInput.setFocusableInTouchMode(flag);
	}

	private void loadToggleState()
	{
		// A missing value counts as off. A stored value other than "on" or "off" sets no
		// background and leaves isEnabled at its current value.
		String value = preferences.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
		if (value != null) {
			if (value.equals("off")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off);
				isEnabled = false;
			}
			else if (value.equals("on")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on);
				isEnabled = true;
			}
		}
		else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off);
			isEnabled = false;
		}

		// The tag is always "on" or "off" here; onClick reads it to decide which way to flip.
		toggleButton.setTag(isEnabled ? "on" : "off");
		setInputEnabled(isEnabled);
		keywordAdapter.setDeleteMode(isEnabled);
	}

	/**
	 * Rereads the stored list rather than the adapter's copy, removes the entry at position, and
	 * joins the rest with commas. Example: "a,b,c" with position 1 stores "a,c". position must be
	 * a valid index or ArrayList.remove throws. An emptied list is stored as null, so the
	 * following loadKeywords returns null.
	 */
	public void removeKeyword(int position)
	{
		ArrayList<String> list = loadKeywords();

		String result = "";

		if (list != null) {
			list.remove(position);

			int size = list.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					result += list.get(i);
					if (i != size-1)
						result += ",";
				}
			}
			else {
				result = null;
			}
		}
		
		preferences.putString("PREF_ALIM_KEYWORD", result);
		keywordAdapter.setKeywords(loadKeywords());
		keywordAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns null when nothing is stored, otherwise a new list split on commas in stored order.
	 */
	public ArrayList<String> loadKeywords()
	{
		String value = preferences.getString("PREF_ALIM_KEYWORD", null);

		if (value == null)
			return null;

		ArrayList<String> list = new ArrayList<>();
		for (String s : value.split(",")) {
			list.add(s);
		}
		return list;
	}

	/**
	 * After the keyboard hides, focus moves to the keyword_stuff layout so the input field no
	 * longer holds focus and the keyboard is not reopened by it.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);

		((LinearLayout)this.findViewById(R.id.keyword_stuff)).setFocusable(true);
		((LinearLayout)this.findViewById(R.id.keyword_stuff)).setFocusableInTouchMode(true);
		((LinearLayout)this.findViewById(R.id.keyword_stuff)).requestFocus();
	}

	/**
	 * The limit check uses the adapter's count, while the duplicate check uses the stored string.
	 * Matching is exact and case-sensitive. Example: stored "a,b" plus "c" becomes "a,b,c"; with
	 * nothing stored, "c" alone is saved. Clearing the input also fires the watcher, which resets
	 * maxReached.
	 */
	public void addKeyword(String value)
	{
		if (keywordAdapter.getKeywordCount() == maxKeywords) {
			Toast.makeText(context, "등록 가능한 키워드의 갯수는 " + maxKeywords + "개 입니다.", Toast.LENGTH_LONG).show();
			return;
		}

		String keywordString = preferences.getString("PREF_ALIM_KEYWORD", null);

		if (keywordString != null) {
			ArrayList<String> list = loadKeywords();

			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (list.get(i).equals(value)) {
					Toast.makeText(context, getString(R.string.keyword_dup), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			value = keywordString + "," + value;
		}

		preferences.putString("PREF_ALIM_KEYWORD", value);

		keywordAdapter.setKeywords(loadKeywords());
		keywordAdapter.notifyDataSetChanged();

		keywordInput.clearComposingText();
		keywordInput.setText("");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.keyword_title_text:
				// Tapping the title closes this screen.
				this.finish();
				break;

			case R.id.keyword_toggle_button:
				String value;
				String tag = (String) toggleButton.getTag();

				if (tag.equals("off")) {
					toggleButton.setBackgroundResource(R.drawable.toggle_on);
					isEnabled = true;
					value = "on";
				}
				else if (tag.equals("on")) {
					toggleButton.setBackgroundResource(R.drawable.toggle_off);
					isEnabled = false;
					value = "off";
				}
				else {
					value = "";
				}
				setInputEnabled(isEnabled);
				toggleButton.setTag(value);
				// The preference is written on every tap, so loadToggleState restores the same
				// state next time.
				preferences.putString("PREF_ALIM_KEYWORD_TOGGLE", value);

				//
				// 알림 키워드 토글 상태를 어댑터에 전달
				//
				keywordAdapter.setDeleteMode(isEnabled);

				//
				// 알림 키워드 설정시, 등록된 키워드가 없으면, 자동으로 키보드 클릭하도록 한다.
				//
				if (keywordAdapter.getKeywordCount() == 0 && isEnabled) {
					keywordInput.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				}

				//
				// 비활성화되면, 키보드도 강제로 숨기기 해준다.
				//
				if (!isEnabled)
					hideKeyboard();

				keywordAdapter.notifyDataSetChanged();

				break;

			case R.id.keyword_add_button:
				// Adding is refused with a toast while the toggle is off.
				if (!isEnabled) {
					Toast.makeText(context, getString(R.string.keyword_noaddable), Toast.LENGTH_SHORT).show();
					return;
				}

				String keyword = keywordInput.getText().toString();
				if (isValidKeyword(keyword)) {
					addKeyword(keyword);
					hideKeyboard();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alim_keyword);

		// Must come before initViews, whose adapter and dialogs use context.
		context = this;

		// Must exist before loadToggleState and loadKeywords read from it.
		preferences = new PrefStore(this);

		initViews();

		applyTitleFont();

		loadToggleState();

		//
		//  키워드 설정화면이 오픈되면, 등록된 값들을 읽어 들여와서, 값들이 있다면, 리스트에 보여지도록 해준다.
		//
		ArrayList<String> list = loadKeywords();

		// With nothing stored, the adapter keeps the empty list it was built with.
		if (list != null) {
			keywordAdapter.setKeywords(list);
			keywordAdapter.notifyDataSetChanged();
		}
	}

	public void updateKeywordCount(int count)
	{
		// The total is written as a fixed 10: a count of 3 shows "(3 / 10)".
		String str = "(" + String.valueOf(count) + " / 10)";
		countText.setText(str);
	}
}
