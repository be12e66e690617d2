/*
 * Builds the popup image dialog and decides when to record that the user asked not to see it again
 * today. onCreate wires both views to onClick and hooks the checkbox to a listener that mirrors
 * its state in a field. It also formats today's date as yyyyMMdd and loads the image URL from the
 * settings cache. onClick reads the stored date, decides whether to write today's date, then
 * dismisses the dialog and answers the optional listener.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import kr.co.velrolin.mobile.momq.R;

/**
 * Popup image dialog. Tapping the image answers "Y" and tapping the check row answers "N". With
 * the box ticked, either tap saves today's date under PREF_CHECKONEDAY_VALUE.
 */
public class OneDayDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Receives the answer after the dialog is dismissed; it is optional and may be null.
	 */
	public interface SelectListener {
		public void onSelected(String input);
	}
	
	private ImageView imageView;
	private SelectListener listener;
	/**
	 * Starts false, so without a tick neither tap stores a date.
	 */
	private boolean checked;
	private String today;
	private Context context;
	
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (arg1) {
				checked = true;
			}
			else {
				checked = false;
			}
		}
		
	};
	
	/**
	 * Without a listener, taps only store the date and close the dialog.
	 */
	public OneDayDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}
	
	public OneDayDialog(Context context, SelectListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		PrefStore prefStore = new PrefStore(context);
		// The default "" is what the isEmpty checks below look for when nothing is stored.
		String prevDate = prefStore.getString("PREF_CHECKONEDAY_VALUE", "");
		switch (v.getId()) {
		case R.id.oneday_image:
			// Saves today when the box is ticked and no date or another day's date is stored.
			if (checked && (AppUtils.daysBetween(today, prevDate) != 0 || prevDate.isEmpty())) {
				prefStore.putString("PREF_CHECKONEDAY_VALUE", today);
			}
			dismiss();
			if (listener != null)
				listener.onSelected("Y");
			break;
		case R.id.oneday_check_layout:
			// Same rule as the image tap, so with the box ticked either view stores the date at
			// most once for a given day.
			if (checked && (AppUtils.daysBetween(today, prevDate) != 0 || prevDate.isEmpty())) {
				prefStore.putString("PREF_CHECKONEDAY_VALUE", today);
			}
			dismiss();
			if (listener != null)
				listener.onSelected("N");
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_oneday);
		imageView = (ImageView) findViewById(R.id.oneday_image);
		LinearLayout layout = (LinearLayout) findViewById(R.id.oneday_check_layout);
		CheckBox checkBox = (CheckBox) findViewById(R.id.oneday_checkbox);
		
		imageView.setOnClickListener(this);
		layout.setOnClickListener(this);
		
		checkBox.setOnCheckedChangeListener(checkListener);
		
		Calendar calendar = Calendar.getInstance();
		int todayYear = calendar.get(Calendar.YEAR);
		int todayMonth = calendar.get(Calendar.MONTH);
		int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		String monthString, dayString;
		// Calendar months count from 0, so the month is raised by one before zero-padding. Month 2
		// becomes "03" and day 7 becomes "07", giving the eight-digit yyyyMMdd form that is
		// compared against the stored date.
		monthString = ++todayMonth < 10 ? "0" + String.valueOf(todayMonth) : String.valueOf(todayMonth);
		dayString = todayDay < 10 ? "0" + String.valueOf(todayDay) : String.valueOf(todayDay);
		today = String.valueOf(todayYear) + monthString + dayString;
		
		// The cache must hold an entry for popupImageKey, since get is called on it directly; an
		// empty value leaves the image view blank.
		if (!AppConstants.settingsCache.get(AppConstants.popupImageKey).isEmpty()) {
			ImageLoader.getInstance().displayImage(
					AppConstants.settingsCache.get(AppConstants.popupImageKey), imageView,
					AppUtils.defaultImageOptions());
		}
	}
}
