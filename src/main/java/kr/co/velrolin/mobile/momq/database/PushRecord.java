/*
 * Plain holder for a push history row's id, message, title, urls, date and key; the no-argument
 * constructor leaves every field at its default, null or 0.
 */
package kr.co.velrolin.mobile.momq.database;

public class PushRecord {

    public int pushId;
    public String msg;
    public String title;
    public String url;
    public String regDate;
    public String key;
    public String loadUrl;

    public PushRecord() {

    }

    public PushRecord(int pushId, String msg, String title, String url, String regDate, String key, String loadUrl) {
        this.pushId = pushId;
        this.msg = msg;
        this.title = title;
        this.url = url;
        this.regDate = regDate;
        this.key = key;
        this.loadUrl = loadUrl;
    }

}
