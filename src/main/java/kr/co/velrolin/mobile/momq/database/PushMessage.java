/*
 * Holds one row for the push or bookmark lists: title, url, regDate and position, plus a checked
 * flag for selection. Bookmark rows reuse the same four fields through differently named setters.
 */
package kr.co.velrolin.mobile.momq.database;

public class PushMessage {

    // attributes
    public String title;
    public String url;
    public String regDate;
    public int position;
    private boolean checked;

    // getter
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRegDate() {
        return regDate;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    // setter
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // 북마크 행: BookMarkAdapter/BookMarkActivity 는 id 를 position 으로, 제목을 url 로,
    // 북마크 주소를 regDate 로, 썸네일 주소를 title 로 읽는다.
    public void setId(int id) {
        // setId and setPosition write the same field, as do setBookmarkTitle and setUrl,
        // setBookmarkUrl and setRegDate, and setImageUrl and setTitle, so whichever is called last
        // wins.
        this.position = id;
    }

    public void setBookmarkTitle(String bookmarkTitle) {
        this.url = bookmarkTitle;
    }

    public void setBookmarkUrl(String bookmarkUrl) {
        this.regDate = bookmarkUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.title = imageUrl;
    }
}
