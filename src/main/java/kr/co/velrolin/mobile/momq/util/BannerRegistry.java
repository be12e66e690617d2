package kr.co.velrolin.mobile.momq.util;

import java.util.Map;

/**
 * 앱 설정의 사용자 메뉴 버튼 이미지(슬롯 0~9 = custom_menu_1..10). 사용하지 않는 슬롯은 null.
 */
public class BannerRegistry {

    private static final BannerRegistry instance = new BannerRegistry();

    private final BannerItem[] items = new BannerItem[10];

    public static BannerRegistry getInstance() {
        return instance;
    }

    public BannerItem getItem(int index) {
        return items[index];
    }

    /** 설정값으로 슬롯을 채운다: use_custom_menu_N_btn 이 "Y" 이고 custom_menu_N_path 가 있는 슬롯만. */
    public void load(Map<String, String> settings) {
        for (int i = 0; i < items.length; i++) {
            String use = settings.get("use_custom_menu_" + (i + 1) + "_btn");
            String path = settings.get("custom_menu_" + (i + 1) + "_path");
            items[i] = "Y".equals(use) && path != null && path.length() > 0 ? new BannerItem(path) : null;
        }
    }

    public static class BannerItem {
        public String imageUrl;

        BannerItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
