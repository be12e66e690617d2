/*
 * Holds one push history row as a plain object with public fields, plus a score and a benefit flag
 * that the table columns do not supply. The full constructor fills the nine row values; score
 * stays 0 and haveBenefit false until their setters run.
 */
package kr.co.velrolin.mobile.momq.database;

/**
 * <p>푸시데이터베이스 필드에서 사용될 클래스</p>
 */
public class PushInfo {

    // attributes
    public int pushId;
    public String msg;
    public String title;
    public String url;
    public String regDate;
    public String key;
    public String loadUrl;
    public String checkYn;
    public String silentYn;
    /**
     * Public and also reached through getScore and setScore, so direct writes and setter calls
     * change the same value.
     */
    public int score = 0;
    private boolean haveBenefit = false;

    // Constructor
    public PushInfo() {

    }

    public PushInfo(int pushId, String msg, String title, String url, String regDate, String key, String loadUrl, String checkYn, String silentYn) {
        this.pushId = pushId;
        this.msg = msg;
        this.title = title;
        this.url = url;
        this.regDate = regDate;
        this.key = key;
        this.loadUrl = loadUrl;
        this.checkYn = checkYn;
        this.silentYn = silentYn;
    }

    public int getScore() {
        return score;
    }

    public boolean isHaveBenefit() {
        return haveBenefit;
    }

    public void setHaveBenefit(boolean haveBenefit) {
        this.haveBenefit = haveBenefit;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // The text uses column-style labels such as regdate and check_yn, and it leaves out score.
        return "InfoClass [" +
                "_id=" + pushId +
                ", msg=" + msg +
                ", title=" + title +
                ", url=" + url +
                ", regdate=" + regDate +
                ", key=" + key +
                ", loadurl=" + loadUrl +
                ", check_yn=" + checkYn +
                ", isHaveBenefit=" + haveBenefit +
                ", silent_yn=" + silentYn +
                "]";
    }
}
