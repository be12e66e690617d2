package cloud.ixmerio.sdk.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cloud.ixmerio.sdk.IxmeRio;
import cloud.ixmerio.sdk.IxmeRioPlayerData;
import cloud.ixmerio.sdk.IxmeRioPreviewData;
import cloud.ixmerio.sdk.common.IxmeRioCommonUser;

/**
 * The README's example of a host app calling the video SDK, as a screen the start command can run:
 * ./start -Dstart.activity=cloud.ixmerio.sdk.example.IxmeRioHostExampleActivity
 *         -Dstart.extras=ak=demo-ak,ck=demo-live,show=play   (or show=preview)
 * Not part of the app (nothing in the app calls the SDK); it lives with the tests.
 */
public class IxmeRioHostExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Video SDK host example");
        setContentView(text);

        String accessKey = getIntent().getStringExtra("ak");
        String campaignKey = getIntent().getStringExtra("ck");

        IxmeRio.init(getApplication());
        IxmeRio.setAccessKey(accessKey);
        IxmeRio.setUser(new IxmeRioCommonUser("user-1"));
        if ("preview".equals(getIntent().getStringExtra("show"))) {
            IxmeRio.showPreviewPopup(this, new IxmeRioPreviewData(this, campaignKey));
        } else {
            IxmeRio.play(this, new IxmeRioPlayerData(campaignKey));
        }
    }
}
