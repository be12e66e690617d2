/*
 * Carries one entry of the push list between the code that fills it and the adapter that draws it.
 * Besides plain getters and setters, a group of accessors returns existing fields under the
 * meanings the adapter expects. The coupon number and type are derived from key on each call
 * rather than stored.
 */
package kr.co.velrolin.mobile.momq.database;

public class PushDetail {

    // attributes
    private String msg;
    public String title;
    public String imageUrl;
    public String regDate;
    public String endDate;
    public String url;
    public String loadUrl;
    public String key;
    public String ctp;
    public int seq;
    /**
     * Starts at 0 and is also returned by getImageWidth, so an entry with no width set reports 0.
     */
    public int viewCount = 0;
    public int clickCount = 0;
    private boolean useYn;
    /**
     * bookmarked, checked, useYn and silent are false until their setters run.
     */
    private boolean bookmarked;
    private boolean silent;
    private boolean checked;
    // 푸시함 목록(PushAdapter)이 더 읽는 값: 날짜, 버튼 숨김 표시(Y/N), 로그인 여부
    private String date;
    private String hideDetail;
    private String hideZoom;
    /**
     * Set per entry by the caller and stays false until setLoggedIn is called.
     */
    private boolean loggedIn;

    public void setTitle(String title) {
        this.title = title;
    }

    // getters
    public String getKey() {
        return key;
    }
    public String getCtp() {
        return ctp;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isUseYn() {
        return useYn;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    // setters
    public void setKey(String key) {
        this.key = key;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setUseYn(boolean useYn) {
        this.useYn = useYn;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    // PushAdapter 가 읽는 값. PushHistoryActivity 와 같은 필드를 쓴다: 제목은 regDate, 본문은
    // imageUrl, 이미지 주소는 endDate, 링크 경로(homeUrl + "m/" 뒤)는 url, 이미지 크기는
    // viewCount/clickCount, 아직 받지 않은 혜택은 silent.
    public String getSummary() {
        return regDate;
    }

    public String getMessage() {
        return imageUrl;
    }

    public String getLinkPath() {
        return url;
    }

    public int getImageWidth() {
        return viewCount;
    }

    /**
     * Widens seq from int to long; there is no separate push id field.
     */
    public long getPushId() {
        return seq;
    }

    // 푸시 번호: key 의 "|" 앞 부분 ("123|makepowerapp" -> "123"), 위치 푸시는 "location"
    public String getCouponNumber() {
        // A null key, or one without "|", comes back unchanged, so the result may be null. Only
        // the text before the first "|" is kept, e.g. "7|a|b" gives "7".
        if (key == null || !key.contains("|"))
            return key;
        return key.substring(0, key.indexOf("|"));
    }

    public String getType() {
        // The constant is on the left, so a null coupon number yields "push" instead of throwing.
        return "location".equals(getCouponNumber()) ? "location" : "push";
    }

    // 혜택 버튼(상세 버튼)은 받을 혜택이 있을 때만, 혜택은 로그인해야 받는다
    public boolean isDetailAllowed() {
        // This and isLoginRequired return the same silent flag, so the detail button and the login
        // requirement always change together.
        return silent;
    }

    public boolean isLoginRequired() {
        return silent;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHideDetail() {
        return hideDetail;
    }

    public void setHideDetail(String hideDetail) {
        this.hideDetail = hideDetail;
    }

    public String getHideZoom() {
        return hideZoom;
    }

    public void setHideZoom(String hideZoom) {
        this.hideZoom = hideZoom;
    }
}
