package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 화면 없는 작업용 Activity: 알람(AlarmScheduler)이 여는 대상이고, FileUploader.uploadFromBlank 의 업로드 상태를 둔다.
 */
public class BlankActivity extends Activity {

    public enum UploadState {
        FILE_UPLOAD,
        COMPLETE
    }

    private UploadState uploadState;

    public void setUploadState(UploadState state) {
        this.uploadState = state;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    /** 업로드 결과: what 1, obj 는 서버 응답 */
    public static class UploadHandler extends Handler {
        public UploadHandler() {
            super(Looper.getMainLooper());
        }
    }
}
