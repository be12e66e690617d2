/*
 * Shows the open-source notice as a single text view built from string resources.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 *
 * 오픈 소스 관련 정보를 화면에 표시
 * 
 */
public class OpenSourceActivity extends Activity {
	private TextView licenseText;
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.opensource_main);     
        licenseText = (TextView) findViewById(R.id.licenseText);

        // Joins the header and five body strings with newlines and ends with a trailing newline.
        licenseText.setText(getString(R.string.opensource_header)
				+ "\n" + getString(R.string.opensource_body1)
				+ "\n" + getString(R.string.opensource_body2)
				+ "\n" + getString(R.string.opensource_body3)
				+ "\n" + getString(R.string.opensource_body4)
				+ "\n" + getString(R.string.opensource_body5)
				+ "\n");
	}
}
