/*
 * Gathers the R ids of the app's tms_ resources into nested holder classes: views, layouts, a
 * style, colors, drawables and animations. Each field holds the value of one R entry, so callers
 * write names such as ResourceIds.Layout.basicLayout instead of reaching into R. The variant names
 * in Layout all resolve to a few shared files. These are the 28, 31, Dark, S and v31 suffixes and
 * the numbered big picture entries. Whichever variant a caller picks, it inflates the same file.
 * Pointing a name at a different resource is done here alone, without touching the code that looks
 * it up.
 */
package com.tms.sdk;

import kr.co.velrolin.mobile.momq.R;

/**
 * SDK 가 쓰는 리소스 id (앱 리소스의 tms_* 항목). 다크 모드(28) / API 31 변형과 높이별 big picture
 * 레이아웃은 같은 레이아웃을 쓴다.
 */
public final class ResourceIds {

	/**
	 * Holder only; nothing creates an instance of it.
	 */
	private ResourceIds() {
	}

	/**
	 * View ids for use with findViewById; looking one up in an inflated layout that lacks that
	 * view gives null rather than an error.
	 */
	public static final class Id {
		public static final int appLabel = R.id.tms_appLabel;
		public static final int bigPictureImage = R.id.tms_bigPictureImage;
		public static final int bottomContainer = R.id.tms_bottomContainer;
		public static final int centerCropImage = R.id.tms_centerCropImage;
		public static final int centerImage = R.id.tms_centerImage;
		public static final int centerInsideImage = R.id.tms_centerInsideImage;
		public static final int contentContainer = R.id.tms_contentContainer;
		public static final int contentText = R.id.tms_contentText;
		public static final int dialogContent = R.id.tms_dialogContent;
		public static final int dialogImage = R.id.tms_dialogImage;
		public static final int dialogImageContainer = R.id.tms_dialogImageContainer;
		public static final int dialogLayout = R.id.tms_dialogLayout;
		public static final int dialogLeftButton = R.id.tms_dialogLeftButton;
		public static final int dialogMessage = R.id.tms_dialogMessage;
		public static final int dialogOverlay = R.id.tms_dialogOverlay;
		public static final int dialogProgress = R.id.tms_dialogProgress;
		public static final int dialogRightButton = R.id.tms_dialogRightButton;
		public static final int dialogTitle = R.id.tms_dialogTitle;
		public static final int dialogWebView = R.id.tms_dialogWebView;
		public static final int expandIconView = R.id.tms_expandIconView;
		public static final int fitCenterImage = R.id.tms_fitCenterImage;
		public static final int fitEndImage = R.id.tms_fitEndImage;
		public static final int fitStartImage = R.id.tms_fitStartImage;
		public static final int fitXyImage = R.id.tms_fitXyImage;
		public static final int imageRect = R.id.tms_imageRect;
		public static final int imageSquare = R.id.tms_imageSquare;
		public static final int largeIconContainer = R.id.tms_largeIconContainer;
		public static final int largeIconView = R.id.tms_largeIconView;
		public static final int matrixImage = R.id.tms_matrixImage;
		public static final int pauseOrStartButton = R.id.tms_pauseOrStartButton;
		public static final int playIcon = R.id.tms_playIcon;
		public static final int rootBackground = R.id.tms_rootBackground;
		/**
		 * The three slide ids keep the snake_case of their resource names, unlike the camelCase
		 * ids around them, so they must be referenced exactly as written.
		 */
		public static final int slide_next = R.id.tms_slide_next;
		public static final int slide_prev = R.id.tms_slide_prev;
		public static final int slide_stop = R.id.tms_slide_stop;
		public static final int smallIconView = R.id.tms_smallIconView;
		public static final int stopButton = R.id.tms_stopButton;
		public static final int subText = R.id.tms_subText;
		public static final int timeText = R.id.tms_timeText;
		public static final int titleContainer = R.id.tms_titleContainer;
		public static final int titleText = R.id.tms_titleText;
	}

	/**
	 * Several names share one layout file here. Every basic and expanded variant is
	 * tms_noti_basic, and every big picture name is tms_noti_big_picture. Code that branches on
	 * dark mode, API level or image size still inflates the same views in each branch.
	 */
	public static final class Layout {
		public static final int basicLayout = R.layout.tms_noti_basic;
		public static final int basicLayout28 = R.layout.tms_noti_basic;
		public static final int basicLayout31 = R.layout.tms_noti_basic;
		public static final int expandedLayout = R.layout.tms_noti_basic;
		public static final int expandedLayout28 = R.layout.tms_noti_basic;
		public static final int expandedLayout31 = R.layout.tms_noti_basic;
		public static final int bigPictureBaseLayout = R.layout.tms_noti_big_picture;
		public static final int bigPictureBaseLayout28 = R.layout.tms_noti_big_picture;
		public static final int bigPictureBaseLayout31 = R.layout.tms_noti_big_picture;
		public static final int fullImageLayout = R.layout.tms_noti_full_image;
		public static final int fullImageLayout28 = R.layout.tms_noti_full_image;
		public static final int fullImageLayout31 = R.layout.tms_noti_full_image;
		public static final int youtubeLayout = R.layout.tms_noti_youtube;
		public static final int youtubeLayout28 = R.layout.tms_noti_youtube;
		public static final int youtubeLayout31 = R.layout.tms_noti_youtube;
		/**
		 * All fifteen numbered entries point at tms_noti_big_picture, the same file as
		 * bigPictureBaseLayout, so a caller choosing entry 1 or entry 15 gets identical views.
		 */
		public static final int bigPictureLayout1 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout2 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout3 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout4 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout5 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout6 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout7 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout8 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout9 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout10 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout11 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout12 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout13 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout14 = R.layout.tms_noti_big_picture;
		public static final int bigPictureLayout15 = R.layout.tms_noti_big_picture;
		public static final int defaultDialog = R.layout.tms_default_dialog;
		/**
		 * Light, dark and S variants of the animated layout are all tms_noti_animated.
		 */
		public static final int notificationAnimated = R.layout.tms_noti_animated;
		public static final int notificationAnimatedDark = R.layout.tms_noti_animated;
		public static final int notificationAnimatedS = R.layout.tms_noti_animated;
		/**
		 * Default, dark and v31 slide variants are all tms_noti_slide.
		 */
		public static final int notification_slide = R.layout.tms_noti_slide;
		public static final int notification_slide_dark = R.layout.tms_noti_slide;
		public static final int notification_slide_v31 = R.layout.tms_noti_slide;
	}

	public static final class Style {
		public static final int textAppearanceNotification = R.style.tms_TextAppearanceNotification;
	}

	/**
	 * These are color resource ids, not ARGB values; a caller must resolve them through Resources
	 * or ContextCompat before setting them on a view or notification.
	 */
	public static final class Colors {
		public static final int backgroundColor = R.color.tms_background_color;
		public static final int appLabelColor = R.color.tms_app_label_color;
		public static final int timeColor = R.color.tms_time_color;
		public static final int titleColor = R.color.tms_title_color;
		public static final int contentColor = R.color.tms_content_color;
	}

	/**
	 * Drawable ids for the expanded and collapsed arrows, the fallback small icon, and a rounded
	 * and a square dialog background.
	 */
	public static final class Drawable2 {
		public static final int expandedArrow = R.drawable.tms_expanded_arrow;
		public static final int collapsedArrow = R.drawable.tms_collapsed_arrow;
		public static final int defaultSmallIcon = R.drawable.tms_default_small_icon;
		public static final int dialogRoundedBackground = R.drawable.tms_dialog_rounded_background;
		public static final int dialogSquareBackground = R.drawable.tms_dialog_square_background;
	}

	/**
	 * Animation resource ids; being anim resources, they are loaded with
	 * AnimationUtils.loadAnimation or passed to overridePendingTransition.
	 */
	public static final class Anim {
		public static final int dialogEnter = R.anim.tms_dialog_enter;
		public static final int dialogExit = R.anim.tms_dialog_exit;
		public static final int dialogHold = R.anim.tms_dialog_hold;
	}
}
