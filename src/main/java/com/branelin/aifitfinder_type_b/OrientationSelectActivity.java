/*
 * Entry screen of the fitting flow. On creation it copies the session extras from the launching
 * intent into AppUtils. The user then picks a portrait or landscape card, and the next button
 * launches CameraXActivity with the matching orientation extra. A RESULT_OK or RESULT_FIRST_USER
 * coming back from the camera is passed on unchanged to this activity's own caller, and the
 * activity finishes. The close button finishes with RESULT_CANCELED, and the onboarding button
 * swaps an OnboardingFragment into the fragment container.
 */
package com.branelin.aifitfinder_type_b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branelin.aifitfinder_type_b.view.OrientationCard;

import java.util.Objects;

public class OrientationSelectActivity extends AppCompatActivity {
    private OrientationCard portraitCard;
    private OrientationCard landscapeCard;
    private Button confirmButton;

    /**
     * NONE means no card has been tapped yet; HORIZONTAL is sent to the camera as
     * ORIENTATION_LANDSCAPE.
     */
    enum Orientation {
        NONE,
        PORTRAIT,
        HORIZONTAL
    }

    Orientation selectedOrientation = Orientation.NONE;

    private void launchCamera(boolean isPortrait) {
        Intent intent = new Intent(this, CameraXActivity.class);
        intent.putExtra(CameraXActivity.ORIENTATION_EXTRA_KEY,
                isPortrait ? CameraXActivity.ORIENTATION_PORTRAIT : CameraXActivity.ORIENTATION_LANDSCAPE);

        resultLauncher.launch(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation_select);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // Throws NullPointerException if setSupportActionBar left no action bar; the Up arrow
            // is deliberately not shown.
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(false);
        }

        // Onboarding
        findViewById(R.id.onboarding_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new fragment that replaces whatever is in
                // fragment_container. The transaction is not added to the back stack, so Back does
                // not pop it.
                OnboardingFragment fragment = new OnboardingFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
                // The tooltip is hidden either by opening onboarding or by tapping the tooltip
                // itself.
                findViewById(R.id.onboarding_tooltip).setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.onboarding_tooltip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.onboarding_tooltip).setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        confirmButton = findViewById(R.id.next_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selectedOrientation is still NONE, the press does nothing.
                if (selectedOrientation == Orientation.PORTRAIT) {
                    launchCamera(true);
                } else if (selectedOrientation == Orientation.HORIZONTAL) {
                    launchCamera(false);
                }
            }
        });

        portraitCard = findViewById(R.id.portrait_card);
        portraitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card handler selects its own card and deselects the other, so only the last
                // tapped card is selected. selectedOrientation follows the same rule.
                portraitCard.setSelected(true);
                landscapeCard.setDeselected(true);
                selectedOrientation = Orientation.PORTRAIT;
            }
        });

        landscapeCard = findViewById(R.id.landscape_card);
        landscapeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscapeCard.setSelected(true);
                portraitCard.setDeselected(true);
                selectedOrientation = Orientation.HORIZONTAL;
            }
        });

        // --------------------------- 인텐트에 포함된 session 값 읽는다.
        Intent inIntent = getIntent();
        // Absent extras fall back to false, 0 and null, and all five values are passed to AppUtils
        // on every onCreate. So a relaunch without extras passes those defaults and does not leave
        // earlier values alone.
        boolean agree = inIntent.getBooleanExtra("aifitfinder_agree", false);
        int stage = inIntent.getIntExtra("aifitfinder_stage", 0);
        String session = inIntent.getStringExtra("aifitfinder_session");
        String userId = inIntent.getStringExtra("aifitfinder_user_id");
        String uuid = inIntent.getStringExtra("aifitfinder_uuid");

        AppUtils.setAgreed(this, agree);
        AppUtils.setStage(this, stage);
        AppUtils.setSession(this, session);
        AppUtils.setUserId(this, userId);
        AppUtils.setUuid(this, uuid);
    }

    /**
     * Only RESULT_OK and RESULT_FIRST_USER end this screen; a cancel or Back from the camera
     * returns the user here to choose again.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                setResult(Activity.RESULT_OK, result.getData());
                                finish();
                            } else if (result.getResultCode() == Activity.RESULT_FIRST_USER) {
                                setResult(Activity.RESULT_FIRST_USER, result.getData());
                                finish();
                            }
                        }
                    });

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
