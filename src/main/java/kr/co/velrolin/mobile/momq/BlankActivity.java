package kr.co.velrolin.mobile.momq;

import android.app.Activity;

/**
 * 매일 알람이 여는 빈 화면
 */
public class BlankActivity extends Activity {
}
