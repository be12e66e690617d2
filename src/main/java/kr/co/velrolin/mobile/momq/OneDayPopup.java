/*
 * Shows a dialog built from a layout the caller supplies, holding an image, a "no" button and a
 * checkbox, and reports the user's pick through OnChoiceListener. show() attaches the listeners,
 * stores today's date as a yyyyMMdd string in todayDate, and shows the dialog either after the
 * configured image finishes loading or straight away when no image is configured. A click on the
 * image or the no button saves todayDate under PREF_CHECKONEDAY_VALUE if the box is ticked,
 * dismisses the dialog and reports "Y" or "N". Clicks depend on dialog and todayDate, which only
 * show() sets.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import imageload.ImageLoadCallback;

import java.util.Calendar;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;

public class OneDayPopup {
	private Context context;
	private OnChoiceListener listener;
	private View layoutView;
	// 현재 날짜 구분용 문자열
	private String todayDate;
	// 팝업 이미지를 감싸는 스크롤뷰
	private ScrollView scrollView;
	// 임시로 저장해둘 이미지의 높이
	private int imageHeight = 0;
	// 이미지 뷰
	private ImageView imageView;
	/**
	 * Replaced on every show(); the click handler dismisses whichever dialog is current.
	 */
	private Dialog dialog;
	// 원데이 팝업을 다시는 열지 않습니다 체크 옵션
	private boolean checked;

	public interface OnChoiceListener {
		public void onChoice(String choice);
	}

	public OneDayPopup(Context context, OnChoiceListener listener,
			View layoutView) {
		this.context = context;
		this.listener = listener;
		this.layoutView = layoutView;
	}

	/* 원데이 팝업의 체크박스 경우의 리스너 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		// Copies the box state into the checked field, which the click handler reads when it
		// decides whether to save today's date.
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {

			if (checked) {
				OneDayPopup.this.checked = true;
			} else {
				OneDayPopup.this.checked = false;
			}

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// storedValue is the date saved by an earlier ticked dismissal, or empty when nothing
			// has been saved.
			PrefStore pref = new PrefStore(context);
			String storedValue = pref.getString(
					"PREF_CHECKONEDAY_VALUE", "");
			switch (view.getId()) {
			case R.id.img_popup_oneday_image:
				// Saves only when the box is ticked and the stored value is either empty or one
				// for which daysBetween is non-zero; a non-empty value with daysBetween 0 is left
				// as it is.
				if (checked && (AppUtils.daysBetween(todayDate, storedValue) != 0 || storedValue.isEmpty())) {
					pref.putString("PREF_CHECKONEDAY_VALUE",
							todayDate);
				}
				// The dialog is dismissed before the callback runs, so the listener sees the popup
				// already closed.
				dialog.dismiss();
				// 원데이 팝업 이미지 클릭 시
				if (listener != null)
					listener.onChoice("Y");

				break;
			case R.id.lnr_popup_oneday_no:
				// Same save rule as the image branch; only the reported choice differs.
				if (checked && (AppUtils.daysBetween(todayDate, storedValue) != 0 || storedValue.isEmpty())) {
					pref.putString("PREF_CHECKONEDAY_VALUE",
							todayDate);
				}
				dialog.dismiss();
				if (listener != null)
					listener.onChoice("N");
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	public void show() {

		dialog = new Dialog(context);

		scrollView = (ScrollView) layoutView
				.findViewById(R.id.activity_main_popup_oneday_scrollView);
		imageView = (ImageView) layoutView
				.findViewById(R.id.img_popup_oneday_image);
		LinearLayout noButton = (LinearLayout) layoutView
				.findViewById(R.id.lnr_popup_oneday_no);
		CheckBox checkBox = (CheckBox) layoutView
				.findViewById(R.id.chk_popup_oneday_);

		/** 창, 버튼 요소들에 대한 클릭 리스너 지정 */
		imageView.setOnClickListener(clickListener);
		noButton.setOnClickListener(clickListener);
		checkBox.setOnCheckedChangeListener(checkListener);

		// Taps outside the dialog do not close it, so the image and the no button are the views
		// that report a choice.
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A ColorDrawable of 0 is fully transparent, so the layout's own background is the only
		// one visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(layoutView);

		// Calendar.MONTH counts from 0, hence the increment below.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		month++;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String monthString = "";
		// Zero-padding keeps todayDate at eight digits: month 3 and day 5 give "03" and "05".
		if (month < 10) {
			monthString = "0" + String.valueOf(month);
		} else {
			monthString = String.valueOf(month);
		}

		String dayString = "";
		if (day < 10) {
			dayString = "0" + String.valueOf(day);
		} else {
			dayString = String.valueOf(day);
		}

		/** 오늘 날짜 구분 문자열을 저장. */
		todayDate = String.valueOf(year) + monthString + dayString;

		/** 앱 서버 설정된 onday 팝업 이미지를 로딩. */
		if (!AppConstants.settingsCache.get(AppConstants.popupImageKey).isEmpty()) {
			// The dialog is shown from every load callback, so it appears only after loading ends;
			// on success the scroll height is adjusted first.
			ImageLoader.getInstance().displayImage(
					AppConstants.settingsCache.get(AppConstants.popupImageKey),
					imageView, AppUtils.defaultImageOptions(),
					new ImageLoadCallback() {
						/** 로딩 시작 */
						@Override
						public void onStarted(String imageUri, View view) {

						}

						/** 로딩 성공 */
						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedImage) {
							adjustScrollHeight();
							dialog.show();
						}

						/** 로딩 도중 exception 발생. */
						@Override
						public void onFailed(String imageUri, View view,
								FailReason failReason) {
							dialog.show();
						}

						/** 로딩 취소 */
						@Override
						public void onCancelled(String imageUri, View view) {
							dialog.show();
						}
					});
		} else {
			dialog.show();
		}

	}

	/** 로딩 성공 후 사용자 디스플레이 픽셀에 따른 적정 fit 조정. */
	@SuppressLint("NewApi")
	public void adjustScrollHeight() {
		// Posted so that the code runs after layout, when getMeasuredHeight returns the image's
		// real height.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				/** 이미지 url 값이 없다면 동작하지 않음. */
				if (AppConstants.settingsCache.get(AppConstants.popupImageKey).isEmpty()) {
					return;
				}

				/** 현 뷰에서의 이미지 높이 저장 */
				imageHeight = imageView.getMeasuredHeight();

				Context context2 = context.getApplicationContext();
				Context context3 = context;

				/** 디스플레이 스크린 사이즈 얻어서 */
				WindowManager wm = (WindowManager) context2
						.getSystemService(Context.WINDOW_SERVICE);

				/** 설정 조건 파라미터 설정 */
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);

				// Worked case: with a 2000px display the cap is 1200; a 1500px image limits the
				// scroll view to 1200, while a 1000px image keeps WRAP_CONTENT.
				int deviceHeight = size.y;

				/** 이미지가 화면 높이의 60% 보다 크면 스크롤 영역 높이를 제한. */
				if (imageHeight > (deviceHeight * 0.6)) {
					params.height = (int) (deviceHeight * 0.6);
				}

				// Applied in every case, so the scroll view always gets WRAP_CONTENT width, even
				// when its height is not capped.
				scrollView.setLayoutParams(params);
			}
		});
	}
}
