/*
 * Final screen of the loyalty flow: it highlights the third step indicator, records that loyalty
 * was asked in the "bbox" preferences, and on confirm opens the private area through
 * ActivitiesWorkFlow and closes itself. The shown code reads no intent extras.
 */
package mz.co.bci.banking.Private.Loyalty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

public class LoyaltyDoneFragment extends SessionActivity {
    protected String tag = "LoyaltyDoneFragment";
    /**
     * Started in onCreate and stopped in onDestroy, though this screen executes no requests.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
        setContentView(R.layout.loyalty_done_fragment_layout);

        formatTopMenu();

        // Stored as a boolean under "askedForLoyalty", unlike the string "S" under
        // "alreadyAskedForLoyalty" written by the confirmation screen; it is rewritten on every
        // creation.
        SharedPreferences mPrefs = Objects.requireNonNull(this).getSharedPreferences("bbox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("askedForLoyalty", true);
        editor.apply();

        Button confirmBtn = findViewById(R.id.buttonConfirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing right after starting the private area keeps this screen from staying
                // on the back stack.
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                finish();
            }
        });
    }

    /**
     * Only the third indicator gets the rounded highlight and white text; the other two lose their
     * backgrounds.
     */
    private void formatTopMenu() {
        TextView firstIndicator = findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);

        TextView secondIndicator = findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);

        TextView thirdIndicator = findViewById(R.id.thirdIndicator);
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.loyalty_operations_title), null);
    }

    @Override
    protected void onDestroy() {
        spiceManager.shouldStop();
        super.onDestroy();
    }
}
