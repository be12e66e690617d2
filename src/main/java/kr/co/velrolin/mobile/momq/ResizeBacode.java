/*
 * Shows a barcode bitmap received in the launching intent's "bitmap" extra, locked to landscape,
 * together with the user id stored in preferences.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.velrolin.mobile.momq.util.PrefStore;

public class ResizeBacode extends Activity{
	private ImageView barcodeImage;
	private TextView userIdText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_zoom_barcode);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		barcodeImage = (ImageView)findViewById(R.id.img_barcode);
		userIdText = (TextView)findViewById(R.id.txt_barcode_user_id);
		
		PrefStore pref = new PrefStore(this);
		String userId = pref.getString("PREF_USER_ID", "");
		userIdText.setText(userId);
		
		// If the extra is missing, null reaches setImageBitmap and the image view shows nothing.
		Bitmap bmpBarcode = (Bitmap)getIntent().getParcelableExtra("bitmap");
		barcodeImage.setImageBitmap(bmpBarcode);
	}
}
