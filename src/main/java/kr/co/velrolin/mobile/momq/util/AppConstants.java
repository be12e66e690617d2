/*
 * Holds app-wide static values that are shared without any instance: compile-time switches, login,
 * push and network flags, default shop and server addresses, menu labels, and a long run of fixed
 * snake_case names under the existing Korean headings. The four final booleans are compile-time
 * constants, so they are copied into every class compiled against them, and changing them requires
 * rebuilding those classes. Every other field is public and non-final, so any class can reassign
 * it and the change is seen everywhere. settingsCache has no initializer and stays null until some
 * code assigns a map.
 */
package kr.co.velrolin.mobile.momq.util;

import java.util.HashMap;

/**
 * @brief 프로그램에서 사용하는 전역 상수 클래스.
 */
public class AppConstants {
    // 디버깅 모드
    public final static boolean debugMode = true;

    // 스테이징 서버 사용
    public final static boolean isStaging = false;
    // 데모 모드
    public final static boolean isDemo = false;

    // 로그 남김
    public final static boolean isLogEnabled = false;
    // 클라우드 메시지 사용 설정
    public static boolean isPushEnabled = false;
    // 네트워크 사용 여부
    public static boolean isNetworkChecked = false;
    // 로그인 여부
    public static boolean isLoggedIn = false;
    // 업체 정보
    public static String vendorName = "appbuilder";

    public static String secretKey = "YOUR_SECRET_KEY";

    /**
     * The three menu arrays hold two, two and one display labels. Arrays are mutable, so an
     * element replaced in place changes what every reader sees.
     */
    public static String memberMenuItems[] = {"알림수신", "회원정보수정"};
    public static String quickMenuItems[] = {"간편리뷰작성","간편배송조회"};
    public static String popupMenuItems[] = {"쇼핑몰 알림 메세지 보기"};

    // 비밀번호
    public static String appPassword = "YOUR_APP_PASSWORD";
    /**
     * backupPassword starts equal to appPassword but is a separate field, so reassigning one
     * leaves the other unchanged.
     */
    public static String backupPassword = "YOUR_APP_PASSWORD";

    /**
     * homeUrl ends with a slash, which DeviceInfoCollector depends on when it appends "m/" to form
     * the cookie URL.
     */
    public static String homeUrl = "https://www.shop.example/";
    /**
     * homeHost repeats the host of homeUrl without scheme or slash. The two are independent fields
     * and are kept in step only by hand.
     */
    public static String homeHost = "www.shop.example";

    /**
     * launchCount starts at 0 and lastVersion at the text "0". Both are plain statics, so their
     * values last only as long as the process.
     */
    public static int launchCount = 0;
    public static String lastVersion = "0";


    /**
     * This is a fixed address that is not derived from homeUrl or serverHost.
     */
    public static String appInfoUrl = "https://api.builder.example/appinfo/list.html";

    // 푸시 서버: 토큰 등록, 수신 여부 변경, 유입 경로 집계
    public static String tokenRegisterUrl = "https://pushapp.shop-builder.example/api/insert_token_new.html";
    /**
     * It uses a different host from tokenRegisterUrl, so moving the push server means editing both
     * fields.
     */
    public static String tokenUpdateUrl = "https://pushapp.storeplatform.example/api/update_token_new.html";
    public static String adPushCountUrl = "http://push.example/api/ad_push_cnt.html";

    // gcm 구글 메시지를 받기위한 senderId
    public static String gcmSenderId = "YOUR_GCM_SENDER_ID";
    // 암시적 broadcast - view 간에 메시지 전달을 위한 브로드케스트 수신 키
    public static String receivedAction = "com.example.shopapp.noti.RECEIVED";

    // 셋팅 저장
    public static HashMap<String, String> settingsCache;

    /**
     * serverHost is a bare host name like homeHost, with no scheme.
     */
    public static String serverHost = "www.builder.example";

    /**
     * From here the String fields hold fixed snake_case names. The value, not the field name, is
     * the text any comparison or lookup sees, so match values exactly.
     */
    public static String barcodeKey = "bacode";
    public static String reviewKey = "review";
    public static String pushColorKey = "pushcolor";
    public static String applyDayKey = "apply_day";
    public static String popupKey = "popup";
    public static String popupImageKey = "popup_image";
    public static String popupLinkKey = "popup_link";
    public static String introAndroidKey = "intro_android";
    public static String useIntroImageKey = "use_intro_image";
    public static String pushBenefitKey = "push_benefit";
    public static String invitationBenefitKey = "invitation_benefit";
    public static String isInvitationKey = "is_invitation";
    public static String serverKey = "server";
    // 쇼핑몰의 현재 도메인 (바뀌면 새 도메인 안내)
    public static String domainKey = "domain";
    public static String isJoinKey = "is_join";
    public static String backPathKey = "back_path";
    public static String forwardPathKey = "forward_path";
    public static String deliveryPathKey = "delivery_path";
    public static String invitePathKey = "invite_path";
    public static String reviewPathKey = "review_path";
    public static String pushPathKey = "push_path";
    public static String menuPathKey = "menu_path";
    public static String passwordRule = "password_rule";
    public static String updateDateKey = "update_date";
    public static String homePathKey = "home_path";
    public static String categoryPathKey = "category_path";
    public static String mypagePathKey = "mypage_path";
    public static String basketPathKey = "basket_path";
    /**
     * Each use_X_btn name from back through menu has a matching X_path name above, for example
     * use_back_btn and back_path. Refresh and scrap follow the same pairing further down.
     */
    public static String useBackBtn = "use_back_btn";
    public static String useForwardBtn = "use_forward_btn";
    public static String useHomeBtn = "use_home_btn";
    public static String useCategoryBtn = "use_category_btn";
    public static String useMypageBtn = "use_mypage_btn";
    public static String useBasketBtn = "use_basket_btn";
    public static String useDeliveryBtn = "use_delivery_btn";
    public static String useInviteBtn = "use_invite_btn";
    public static String useReviewBtn = "use_review_btn";
    public static String usePushBtn = "use_push_btn";
    public static String useMenuBtn = "use_menu_btn";
    /**
     * Some values drop the underscore (enddate, shopname, cartfree, accesskey, campaignkey), so
     * spell them exactly as written.
     */
    public static String endDate = "enddate";
    public static String authType = "auth_type";
    public static String menuColor = "menu_color";
    public static String shopName = "shopname";
    public static String androidVersionKey = "android_version";
    public static String freeShopKey = "free_shop";
    public static String useJoin = "use_join";
    public static String useInvitation = "use_invitation";
    public static String blankText = "";
    public static String pushAgreeKey = "push_agree";
    /**
     * boardUploadHost holds a bare host, not a snake_case name, even though it sits among the
     * names.
     */
    public static String boardUploadHost = "boardupload.builder.example";
    public static String useSimpleJoin = "use_simple_join";
    public static String useCustomMenuBtn = "use_custom_menu_btn";
    public static String useOfflinePush = "use_offline_push";
    /**
     * The ten numbered custom menu groups (use button, name, link, path) run from 1 to 10, with N
     * written as decimal digits in custom_N_... or custom_menu_N_....
     */
    public static String useCustomMenu1Btn = "use_custom_menu_1_btn";
    public static String useCustomMenu2Btn = "use_custom_menu_2_btn";
    public static String useCustomMenu3Btn = "use_custom_menu_3_btn";
    public static String useCustomMenu4Btn = "use_custom_menu_4_btn";
    public static String useCustomMenu5Btn = "use_custom_menu_5_btn";
    public static String useCustomMenu6Btn = "use_custom_menu_6_btn";
    public static String useCustomMenu7Btn = "use_custom_menu_7_btn";
    public static String useCustomMenu8Btn = "use_custom_menu_8_btn";
    public static String useCustomMenu9Btn = "use_custom_menu_9_btn";
    public static String useCustomMenu10Btn = "use_custom_menu_10_btn";
    public static String custom1Name = "custom_1_name";
    public static String custom2Name = "custom_2_name";
    public static String custom3Name = "custom_3_name";
    public static String custom4Name = "custom_4_name";
    public static String custom5Name = "custom_5_name";
    public static String custom6Name = "custom_6_name";
    public static String custom7Name = "custom_7_name";
    public static String custom8Name = "custom_8_name";
    public static String custom9Name = "custom_9_name";
    public static String custom10Name = "custom_10_name";
    public static String custom1Link = "custom_1_link";
    public static String custom2Link = "custom_2_link";
    public static String custom3Link = "custom_3_link";
    public static String custom4Link = "custom_4_link";
    public static String custom5Link = "custom_5_link";
    public static String custom6Link = "custom_6_link";
    public static String custom7Link = "custom_7_link";
    public static String custom8Link = "custom_8_link";
    public static String custom9Link = "custom_9_link";
    public static String custom10Link = "custom_10_link";
    /**
     * These values read custom_menu_N_path, unlike custom1PathKey below, whose value reads
     * custom1_path with no underscore before the number.
     */
    public static String customMenu1Path = "custom_menu_1_path";
    public static String customMenu2Path = "custom_menu_2_path";
    public static String customMenu3Path = "custom_menu_3_path";
    public static String customMenu4Path = "custom_menu_4_path";
    public static String customMenu5Path = "custom_menu_5_path";
    public static String customMenu6Path = "custom_menu_6_path";
    public static String customMenu7Path = "custom_menu_7_path";
    public static String customMenu8Path = "custom_menu_8_path";
    public static String customMenu9Path = "custom_menu_9_path";
    public static String customMenu10Path = "custom_menu_10_path";
    public static String snsFacebook = "sns_facebook";
    public static String snsNaver = "sns_naver";
    public static String snsKakao = "sns_kakao";
    public static String useRefreshBtn = "use_refresh_btn";
    public static String refreshPath = "refresh_path";
    public static String bottomDisplay = "bottom_display";
    public static String useScrapBtn = "use_scrap_btn";
    public static String scrapPath = "scrap_path";
    public static String kakaoJsKey = "kakao_js_key";

    public static String useShareFb = "use_share_fb";
    public static String useShareTw = "use_share_tw";
    public static String useShareKa = "use_share_ka";
    public static String useShareKs = "use_share_ks";
    public static String useShareIn = "use_share_in";
    public static String adultType = "adult_type";
    public static String logUrl = "log_url";

    public static String slideColor = "slide_color";
    public static String menuUserInfo = "menu_user_info";
    public static String slideType = "slide_type";

    public static String shopCategory = "shop_category";
    public static String blankText2 = "";

    // 광고 서버
    public static String reeketAd = "reeket_ad";
    /**
     * Both ad URLs end with an empty domain query parameter, so any text appended becomes that
     * parameter's value. stagingAdUrl and adUrl differ only in host.
     */
    public static String stagingAdUrl = "http://ad-test.example/app/links.html?domain=";
    public static String adUrl = "http://ad.example/app/links.html?domain=";

    public static String useKeyword = "use_keyword";

    public static String useIntroTime = "use_intro_time";
    public static String useIntroEffect = "use_intro_effect";

    public static String slideTInfo = "slide_T_info";
    public static String colorKey = "color";
    public static String alignKey = "align";
    /**
     * defaultFlag is a boxed Boolean, so unlike the primitive flags it can be set to null, and
     * unboxing a null throws NullPointerException.
     */
    public static Boolean defaultFlag = false;

    public static String blankText3 = "";
    /**
     * appVersion is a fixed string, separate from the package versionName that DeviceInfoCollector
     * reads from PackageManager.
     */
    public static String appVersion = "1.0.0";
    public static String blankText4 = "";


    // 로컬 체크
    public static String androidAuthCode = "android_authcode";

    // 얼럿온
    public static String useAlerton = "use_alerton";
    public static String alertonDay = "alerton_day";
    public static String alertonTime = "alerton_time";
    public static String alertonCouponNum ="alerton_couponnum";
    public static String alertonPageUrl = "alerton_page_url";

    // 폴더
    public static String folderYn = "folder_yn";
    public static String folderType = "folder_type";
    public static String mellelixFOpenImg = "mellelix_f_open_img";
    public static String mellelixFCloseImg = "mellelix_f_close_img";
    public static String folderRending = "folder_rending";
    public static String folderColor = "folder_color";
    public static String folderOpacity = "folder_opacity";

    //폴더 추가 메뉴
    public static String folderCustomMenuBtn = "folder_custom_menu_btn";
    /**
     * These five carry unnumbered names such as custom_name, distinct from the numbered
     * custom_N_name entries above.
     */
    public static String customName = "custom_name";
    public static String customLink = "custom_link";
    public static String customImg = "custom_img";
    public static String customUse = "custom_use";
    public static String customRank = "custom_rank";
    /**
     * Six bare item names follow, and each is paired below with the same text plus _path, for
     * example tel and tel_path.
     */
    public static String sns = "sns";
    public static String delivery = "delivery";
    public static String tel = "tel";
    public static String product = "product";
    public static String cartFree = "cartfree";
    public static String bookmark = "bookmark";
    public static String snsPath = "sns_path";
    /**
     * deliveryPath has the same value, delivery_path, as deliveryPathKey above. They are separate
     * fields, so changing one does not change the other.
     */
    public static String deliveryPath = "delivery_path";
    public static String telPath = "tel_path";
    public static String productPath = "product_path";
    public static String cartFreePath = "cartfree_path";
    public static String bookmarkPath = "bookmark_path";

    //메뉴 순서
    public static String custom1Key = "custom_1";
    /**
     * custom1Key to custom14Key run to 14, four more than the numbered custom menu groups above,
     * which stop at 10.
     */
    public static String custom2Key = "custom_2";
    public static String custom3Key = "custom_3";
    public static String custom4Key = "custom_4";
    public static String custom5Key = "custom_5";
    public static String custom6Key = "custom_6";
    public static String custom7Key = "custom_7";
    public static String custom8Key = "custom_8";
    public static String custom9Key = "custom_9";
    public static String custom10Key = "custom_10";
    public static String custom11Key = "custom_11";
    public static String custom12Key = "custom_12";
    public static String custom13Key = "custom_13";
    public static String custom14Key = "custom_14";
    /**
     * These pair by number with custom1Key to custom14Key, and their values omit the underscore
     * between custom and the number.
     */
    public static String custom1PathKey = "custom1_path";
    public static String custom2PathKey = "custom2_path";
    public static String custom3PathKey = "custom3_path";
    public static String custom4PathKey = "custom4_path";
    public static String custom5PathKey = "custom5_path";
    public static String custom6PathKey = "custom6_path";
    public static String custom7PathKey = "custom7_path";
    public static String custom8PathKey = "custom8_path";
    public static String custom9PathKey = "custom9_path";
    public static String custom10PathKey = "custom10_path";
    public static String custom11PathKey = "custom11_path";
    public static String custom12PathKey = "custom12_path";
    public static String custom13PathKey = "custom13_path";
    public static String custom14PathKey = "custom14_path";

    //SA
    public static String appNotiClick = "app_noti_click";
    public static String appIconClick = "app_icon_click";

    public static String accessKey = "accesskey";


    public static String campaignKey = "campaignkey";


}
