/*
 * Shows, as a full activity, the confirmation screen reached after biometric login has been
 * switched on or off. On creation it reads the boolean "BiometryStatus" extra and picks the
 * activation or deactivation success message. If the current user already has a stored entity, it
 * writes the same status into that entity. The step indicators are restyled so the third one is
 * highlighted, the toolbar title is set on each resume, and the confirm button opens the private
 * area and closes this screen.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.utils.EntitiesFactor;

public class BiometryDoneFragment extends SessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.biometry_done_fragment_layout);


        formatTopMenu();

        TextView textView = (TextView) findViewById(R.id.biometrySuccessMsg);

        /// Update the user's entity preferences
        User u = PersistentData.getSingleton().getUser();
        EntitiesFactor entitiesFactor = new EntitiesFactor(getApplicationContext());

        // An intent without the extra yields false, so it is handled as a deactivation: the
        // deactivation message is shown and false is stored.
        boolean fingerprintStatus = this.getIntent().getBooleanExtra("BiometryStatus", false);

        if (fingerprintStatus) {

            textView.setText(getResources().getText(R.string.activate_biometry_success_message));

            // The state is changed only when getEntity finds a record for the user's login; no
            // record is created here when none exists.
            if(entitiesFactor.getEntity(u.getUser()) != null){
                entitiesFactor.updateState(u.getUser(), true);
            }

        } else {

            textView.setText(getResources().getText(R.string.deactivate_biometry_success_message));

            if(entitiesFactor.getEntity(u.getUser()) != null){
                entitiesFactor.updateState(u.getUser(), false);
            }

        }


        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivitiesWorkFlow.privateActivity(getApplicationContext());

                // Finishing removes this confirmation from the back stack, so pressing back from
                // the private area does not return to it.
                finish();
            }
        });


    }

    /**
     * Marks the third of three step indicators as current. The first two lose their background,
     * and the third gets the rounded shape with white text. It looks views up in the content view,
     * so it must run after setContentView.
     */
    private void formatTopMenu() {

        TextView textView = (TextView) findViewById(R.id.firstIndicator);
        textView.setBackgroundDrawable(null);

        textView = (TextView) findViewById(R.id.secondIndicator);
        textView.setBackgroundDrawable(null);

        textView = (TextView) findViewById(R.id.thirdIndicator);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        textView.setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the title is restored after returning to this screen.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.biometry_completed), null);
    }
}
