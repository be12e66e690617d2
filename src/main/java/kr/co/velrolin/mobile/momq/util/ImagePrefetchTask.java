/*
 * Runs in the background to download a fixed set of configured image URLs and save each one as a
 * PNG-named file in the app's files directory. doInBackground gathers URLs from
 * AppConstants.settingsCache, the optional folder settings and the first ten BannerRegistry slots.
 * For many of them it also stores the extracted file name in PrefStore under a matching key, so
 * other code can find the cached file later. onPreExecute shows a blocking dialog, and
 * onPostExecute dismisses it and signals the DeferredHandler, so the caller learns when the
 * prefetch has ended.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 이미지 프리페치 백그라운드 태스크
 *
 * AsyncTask를 사용하여 백그라운드에서 HTTP로 이미지를 다운로드하고
 * internal storage에 mellelix 프리픽스 파일명으로 캐싱.
 */
public class ImagePrefetchTask extends AsyncTask<String, Void, Void> {

    /**
     * Used both as the Context for PrefStore and getFilesDir, and as the owner of the progress
     * dialog.
     */
    private Activity _activity;
    /**
     * Notified once in onPostExecute, after the background work returns, whether or not the
     * downloads succeeded.
     */
    private MainActivity.DeferredHandler _handler;
    /**
     * Set in onPreExecute and dismissed in onPostExecute, so it is only non-null while the task is
     * running.
     */
    private MessageDialog progressDialog;

    /**
     * The activity and handler are kept for the whole run, and the handler is used without a null
     * check when the task ends.
     */
    public ImagePrefetchTask(Activity activity, MainActivity.DeferredHandler handler) {
        this._activity = activity;
        this._handler = handler;
    }

    @Override
    protected void onPreExecute() {
        // Dismisses any dialog left from an earlier call before a new one replaces the reference.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Shows a dialog with an empty title and message; what the two boolean flags do is defined
        // by MessageDialog.
        this.progressDialog = MessageDialog.showDialog(this._activity, "", "", true, false, null);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Every extracted image name is written here under a fixed key, before any download
        // starts, so a key can be updated even if its download later fails.
        PrefStore ps = new PrefStore(_activity);

        // Any exception not handled further in, such as a JSON parse error or an I/O error other
        // than FileNotFoundException, ends the whole method here, and the remaining URLs are not
        // downloaded.
        try {
            // URLs are downloaded in the order they are added: the twelve fixed settings first,
            // then the folder images, the custom menu images, the scrap image and the banners.
            ArrayList<String> arr_url = new ArrayList<>();
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.backPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.forwardPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.deliveryPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.invitePathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.reviewPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.pushPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.menuPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.homePathKey));

            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.categoryPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.mypagePathKey));

            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.basketPathKey));
            arr_url.add((String) AppConstants.settingsCache.get(AppConstants.refreshPath));
            String folder_yn = AppConstants.settingsCache.get(AppConstants.folderYn);
            // Folder images and custom menu buttons are prefetched only when the flag is exactly
            // "Y"; any other value or a missing value skips this whole block.
            if (folder_yn != null && folder_yn.equals("Y")) {
                String folder_type_str = (String) AppConstants.settingsCache.get(AppConstants.folderType);

                if (folder_type_str != null) {
                    // This inner try confines a malformed folder type JSON or a missing "url_open"
                    // or "url_close" key to this block, so the custom menu buttons below are still
                    // processed.
                    try {
                        JSONObject folder_type_json = new JSONObject(folder_type_str);
                        String url_open = folder_type_json.getString("url_open");
                        String url_close = folder_type_json.getString("url_close");

                        // Empty URLs are neither downloaded nor recorded, so the preference keeps
                        // its earlier value.
                        if (url_open != null && !url_open.isEmpty()) {
                            arr_url.add(url_open);
                            String fileName = extractImageName(url_open);
                            ps.putString(AppConstants.mellelixFOpenImg, fileName);
                        }
                        if (url_close != null && !url_close.isEmpty()) {
                            arr_url.add(url_close);
                            String fileName = extractImageName(url_close);
                            ps.putString(AppConstants.mellelixFCloseImg, fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // Unlike the folder type above, a parse error in this array or a missing key in an
                // element is caught only by the outer handler, which stops the whole prefetch.
                String folder_custom_menu_str = (String) AppConstants.settingsCache.get(AppConstants.folderCustomMenuBtn);
                if (folder_custom_menu_str != null) {
                    JSONArray folder_type_json = new JSONArray(folder_custom_menu_str);
                    // Each element is expected to carry both "custom_name" and "custom_img"; the
                    // name selects the preference key that receives the image name.
                    for (int i = 0; i < folder_type_json.length(); i++) {
                        JSONObject currentReaservationInfo = folder_type_json.getJSONObject(i);
                        String custom_name = currentReaservationInfo.getString("custom_name");
                        String custom_img = currentReaservationInfo.getString("custom_img");

                        // A name matching none of the branches below adds nothing and stores
                        // nothing.
                        if (custom_name == null)
                            continue;

                        // Each branch does the same thing with a different key pair: it queues
                        // custom_img for download and stores its extracted name under that name's
                        // path key. Since the names are compared in order, only the first matching
                        // branch runs.
                        if (custom_name.equals(AppConstants.sns)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.snsPath, fileName);
                        }
                        //택배 배송
                        else if (custom_name.equals(AppConstants.delivery)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.deliveryPath, fileName);

                        }
                        //고객센터
                        else if (custom_name.equals(AppConstants.tel)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.telPath, fileName);

                        }

                        //상품
                        else if (custom_name.equals(AppConstants.product)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.productPath, fileName);

                        } else if (custom_name.equals(AppConstants.cartFree)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.cartFreePath, fileName);

                        } else if (custom_name.equals(AppConstants.bookmark)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.bookmarkPath, fileName);

                        } else if (custom_name.equals(AppConstants.custom1Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom1PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom2Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom2PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom3Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom3PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom4Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom4PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom5Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom5PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom6Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom6PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom7Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom7PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom8Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom8PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom9Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom9PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom10Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom10PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom11Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom11PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom12Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom12PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom13Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom13PathKey, fileName);

                        } else if (custom_name.equals(AppConstants.custom14Key)) {
                            arr_url.add(custom_img);
                            String fileName = extractImageName(custom_img);
                            ps.putString(AppConstants.custom14PathKey, fileName);

                        }
                    }
                }
            }
            // The scrap image is optional: it is only added when a value is present, and no
            // preference is written for it.
            if (AppConstants.settingsCache.get(AppConstants.scrapPath) != null)
                arr_url.add((String) AppConstants.settingsCache.get(AppConstants.scrapPath));

            // Banner slots 0 to 9 map to customMenu1Path through customMenu10Path; an empty slot
            // adds no URL and leaves its preference as it was.
            BannerRegistry m = BannerRegistry.getInstance();
            BannerRegistry.BannerItem custom1_b = m.getItem(0);
            if (custom1_b != null) {
                arr_url.add(custom1_b.imageUrl);
                ps.putString(AppConstants.customMenu1Path, extractImageName(custom1_b.imageUrl));
            }
            BannerRegistry.BannerItem custom2_b = m.getItem(1);
            if (custom2_b != null) {
                arr_url.add(custom2_b.imageUrl);
                ps.putString(AppConstants.customMenu2Path, extractImageName(custom2_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom3_b= m.getItem(2);
            if (custom3_b != null) {
                arr_url.add(custom3_b.imageUrl);
                ps.putString(AppConstants.customMenu3Path, extractImageName(custom3_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom4_b= m.getItem(3);
            if (custom4_b != null) {
                arr_url.add(custom4_b.imageUrl);
                ps.putString(AppConstants.customMenu4Path, extractImageName(custom4_b.imageUrl));
            }

            BannerRegistry.BannerItem  custom5_b= m.getItem(4);
            if (custom5_b != null) {
                arr_url.add(custom5_b.imageUrl);
                ps.putString(AppConstants.customMenu5Path, extractImageName(custom5_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom6_b= m.getItem(5);
            if (custom6_b != null) {
                arr_url.add(custom6_b.imageUrl);
                ps.putString(AppConstants.customMenu6Path, extractImageName(custom6_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom7_b= m.getItem(6);
            if (custom7_b != null) {
                arr_url.add(custom7_b.imageUrl);
                ps.putString(AppConstants.customMenu7Path, extractImageName(custom7_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom8_b= m.getItem(7);
            if (custom8_b != null) {
                arr_url.add(custom8_b.imageUrl);
                ps.putString(AppConstants.customMenu8Path, extractImageName(custom8_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom9_b= m.getItem(8);
            if (custom9_b != null) {
                arr_url.add(custom9_b.imageUrl);
                ps.putString(AppConstants.customMenu9Path, extractImageName(custom9_b.imageUrl));
            }
            BannerRegistry.BannerItem  custom10_b= m.getItem(9);
            if (custom10_b != null) {
                arr_url.add(custom10_b.imageUrl);
                ps.putString(AppConstants.customMenu10Path, extractImageName(custom10_b.imageUrl));
            }

            // HTTP로 이미지 다운로드 및 internal storage 캐싱
            OutputStream stream = null;

            // The file name comes from the same extractImageName rule, so the cached file matches
            // the name stored in preferences, plus the extension.
            for (int i = 0; i < arr_url.size(); ++i) {
                String newFileName = extractImageName(arr_url.get(i).trim());
                // Names taken from the last path segment get the prefix here, for example
                // ".../menu.gif" gives "menu.gif" and is saved as "mellelix_menu.gif.png".
                if (newFileName.indexOf("mellelix_") == -1)
                    newFileName = "mellelix_" + newFileName;

                // Preferences hold the name without an extension, and only the cached file carries
                // ".png". For example, ".../mellelix_abcd1234.png" is saved as
                // <filesDir>/mellelix_abcd1234.png.
                String file_path = this._activity.getFilesDir() + "/" + newFileName + ".png";

                // A FileNotFoundException, which HttpURLConnection raises for error responses such
                // as 404, skips only this URL and the loop moves on to the next one.
                try {
                    // HTTP로 이미지 다운로드
                    InputStream inStream = (InputStream) new URL(arr_url.get(i)).openStream();
                    // openStream either returns a stream or throws, so the download always goes
                    // through this branch.
                    if (inStream != null) {
                        try {
                            // 파일로 저장
                            File file = new File(file_path);
                            // Opening a FileOutputStream on an existing path truncates it, so a
                            // new download replaces the earlier cached copy.
                            stream = new FileOutputStream(file);
                            // Both finally blocks close the file first and the network stream
                            // second, even when the copy throws.
                            try {
                                copyStream(inStream, stream);
                            } catch (FileNotFoundException s) {
                            } finally {
                                // Closing here flushes the file for each URL; the shared variable
                                // then still refers to the last closed stream.
                                stream.close();
                            }
                        } finally {
                            inStream.close();
                        }
                    }
                } catch (FileNotFoundException s) {
                }
            }
            // Runs after the loop, when the shared variable holds the stream of the last file
            // written.
            stream.close();
        } catch (Exception e) {
            // Errors are only printed, so onPostExecute still runs and the handler is signaled as
            // on success.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * InputStream → OutputStream 복사
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        // Holds one byte as 0 to 255, or -1 at end of stream, so the end can be told apart from a
        // zero byte.
        int c;

        // Copies a single byte per call without a buffer and stops only at end of stream.
        while ((c = is.read()) != -1) {
            os.write(c);
        }
        // Flushes so that any buffering in the output stream reaches the file before the caller
        // closes it.
        os.flush();
    }


    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns, including when it ended early
        // through the outer catch.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Sends message code 0 with no payload, whatever the outcome, so the handler cannot tell
        // full success from partial failure.
        _handler.sendEmptyMessage(0);
    }

    /**
     * URL에서 이미지 파일명 추출
     * 예: "http://...mellelix_abcd1234.png" → "mellelix_abcd1234"
     * "mellelix_" 가 없으면 마지막 "/" 뒤부터, ".png" 가 없으면 끝까지 자른다 (예: ".../menu.gif" → "menu.gif").
     */
    private String extractImageName(String url) {
        int start = url.trim().indexOf("mellelix_"), end = url.trim().indexOf(".png");
        String imagePath = url.trim().substring(
                start != -1 ? start : url.trim().lastIndexOf("/") + 1, end != -1 ? end : url.trim().length());
        return imagePath;
    }
}
