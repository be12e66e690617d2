package kr.co.velrolin.mobile.momq.database;

/**
 * Detail of one push. Most fields are public and also have accessors. msg and the four flags are
 * private and reachable only through accessors.
 */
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
     * The counters start at 0, and the flags start false, so a new detail is unused, unbookmarked,
     * not silent and unchecked until set.
     */
    public int viewCount = 0;
    public int clickCount = 0;
    private boolean useYn;
    private boolean bookmarked;
    private boolean silent;
    private boolean checked;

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

    /**
     * useYn is a boolean here, while the push history table stores use_yn as text defaulting to
     * 'Y'. This class does no conversion between them.
     */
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
}
