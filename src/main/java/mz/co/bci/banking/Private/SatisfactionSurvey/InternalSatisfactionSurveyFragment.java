/*
 * An activity that collects a satisfaction rating from 1 to 3 and an optional comment, then posts
 * them to the survey endpoint. Each onResume looks up the views, wires the click handlers and
 * clears any selection. The three face handlers switch between an off and an on image and keep
 * `rate` in step, so at most one face is lit at a time. The send handler rejects a zero rating;
 * otherwise it builds the request from the stored user's default group and runs it on the
 * SpiceManager started in onCreate. The nested listener resets the form on both outcomes and, on
 * success, shows a dialog that leads to the private area.
 */
package mz.co.bci.banking.Private.SatisfactionSurvey;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestSatisfactionSurvey;
import mz.co.bci.jsonparser.Responseobjs.ResponseSatisfactionSurvey;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class InternalSatisfactionSurveyFragment extends SessionActivity {

    private SpiceManager spiceManager;
    private Context context;
    private ImageView satisfiedSvgOn;
    private ImageView normalSvgOn;
    private ImageView sadSvgOn;
    private ImageView satisfiedSvg;
    private ImageView normalSvg;
    private ImageView sadSvg;
    private EditText editText;
    // 0 = nothing chosen, 1 = sad, 2 = normal, 3 = satisfied
    private int rate = 0;

    public InternalSatisfactionSurveyFragment() {
        // Created here so the field exists before onCreate starts it; onDestroy stops it again.
        spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be started before the send button can execute a request through it.
        spiceManager.start(this);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Both limits must hold: a 360x640dp screen gets the regular layout because 640 is above
        // 616, while 360x600dp gets the adaptive one.
        if (isSmallDisplayScreen()) {
            setContentView(R.layout.fragment_satisfaction_survey_adaptive);
        } else {
            setContentView(R.layout.fragment_satisfaction_survey);
        }
    }

    private boolean isSmallDisplayScreen() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.satisfaction_survey_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // initFields must run first because restartComponents reads the view fields it assigns.
        // Both run on every resume, so a chosen face and a typed comment are cleared whenever the
        // activity comes back to the foreground.
        initFields();
        restartComponents();
    }

    /**
     * Puts the form in its "nothing chosen" state: every face shows its off image, the comment is
     * empty and rate is 0. The request listener also calls this after both success and failure.
     */
    private void restartComponents() {
        satisfiedSvgOn.setVisibility(View.GONE);
        normalSvgOn.setVisibility(View.GONE);
        sadSvgOn.setVisibility(View.GONE);

        satisfiedSvg.setVisibility(View.VISIBLE);
        normalSvg.setVisibility(View.VISIBLE);
        sadSvg.setVisibility(View.VISIBLE);

        editText.setText("");
        rate = 0;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping happens only if the manager was actually started.
        if(spiceManager.isStarted()){
            spiceManager.shouldStop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, but only home
        // closes the activity.
        return true;
    }

    private void initFields() {
        LinearLayout satisfiedEmoj = findViewById(R.id.satisfied_emoj);

        LinearLayout normalEmoj = findViewById(R.id.normal_emoj);
        LinearLayout sadEmoj =  findViewById(R.id.sad_emoj);
        satisfiedSvg = findViewById(R.id.satisfied_emoj_svg);
        satisfiedSvgOn = findViewById(R.id.satisfied_emoj_svg_on);
        normalSvg = findViewById(R.id.normal_emoj_svg);
        normalSvgOn = findViewById(R.id.normal_emoj_svg_on);
        sadSvg = findViewById(R.id.sad_emoj_svg);
        sadSvgOn = findViewById(R.id.sad_emoj_svg_on);

        editText = findViewById(R.id.comment);
        Button sendButton = findViewById(R.id.buttonSend);

        TextView notNowTextView = findViewById(R.id.notNowTextView);
        LinearLayout checkBoxLayout = findViewById(R.id.checkboxLayout);
        // The checkbox row is always hidden on this screen.
        checkBoxLayout.setVisibility(View.GONE);

        // Kept for the dialogs, which are built later inside listeners where `this` is the
        // listener.
        context = this;

       satisfiedEmoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // rate is set before the toggle, and the else branch sets it back to 0. Tapping
                // this face once gives rate 3 with the on image showing; tapping it again gives
                // rate 0 with the off image. The other two faces are then always turned off, so
                // only one face can be lit.
                rate = 3;
                if(satisfiedSvg.getVisibility() == View.VISIBLE)
                {
                    satisfiedSvg.setVisibility(View.GONE);
                    satisfiedSvgOn.setVisibility(View.VISIBLE);
                }
                else{
                    rate = 0;
                    satisfiedSvg.setVisibility(View.VISIBLE);
                    satisfiedSvgOn.setVisibility(View.GONE);
                }

                normalSvg.setVisibility(View.VISIBLE);
                sadSvg.setVisibility(View.VISIBLE);

                normalSvgOn.setVisibility(View.GONE);
                sadSvgOn.setVisibility(View.GONE);
            }
        });

        normalEmoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the satisfied face, using rate 2.
                rate = 2;
                if(normalSvg.getVisibility() == View.VISIBLE)
                {
                    normalSvg.setVisibility(View.GONE);
                    normalSvgOn.setVisibility(View.VISIBLE);
                }
                else{
                    rate = 0;
                    normalSvg.setVisibility(View.VISIBLE);
                    normalSvgOn.setVisibility(View.GONE);
                }

                satisfiedSvg.setVisibility(View.VISIBLE);
                sadSvg.setVisibility(View.VISIBLE);

                satisfiedSvgOn.setVisibility(View.GONE);
                sadSvgOn.setVisibility(View.GONE);
            }
        });

        sadEmoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle, using rate 1.
                rate = 1;
                if(sadSvg.getVisibility() == View.VISIBLE)
                {
                    sadSvg.setVisibility(View.GONE);
                    sadSvgOn.setVisibility(View.VISIBLE);
                }
                else{
                    rate = 0;
                    sadSvg.setVisibility(View.VISIBLE);
                    sadSvgOn.setVisibility(View.GONE);
                }

                normalSvg.setVisibility(View.VISIBLE);
                satisfiedSvg.setVisibility(View.VISIBLE);

                normalSvgOn.setVisibility(View.GONE);
                satisfiedSvgOn.setVisibility(View.GONE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rate of 0 means no face is lit, so an error dialog is shown and nothing is
                // sent.
                if(rate == 0) {
                    ApplicationClass.isBackground = false;
                    ErrorHandler.presentErrorDialog(getString(R.string.fill_satisfaction_survey_error), context);
                }
                else
                {
                    String comment = editText.getText().toString();
                    User user = PersistentData.getSingleton().getUser();
                    // Long.parseLong throws NumberFormatException if the user's default group is
                    // not numeric. The comment is sent even when it is empty.
                    RequestSatisfactionSurvey requestSatisfactionSurvey= new RequestSatisfactionSurvey(Long.parseLong(user.getDefaultGroup()),rate,comment,true);
                    BasePostSpiceRequest<ResponseSatisfactionSurvey> request = new BasePostSpiceRequest<ResponseSatisfactionSurvey>(ResponseSatisfactionSurvey.class, requestSatisfactionSurvey, getSupportFragmentManager(), "json/priv/survey/answer");
                    // Without a retry policy RoboSpice does not retry, so a failed post goes
                    // straight to onRequestFailure.
                    request.setRetryPolicy(null);
                    InternalSatisfactionSurveyFragment.this.spiceManager.execute(request, new SatisfactionSurveyRequestListener());
                }
            }
        });

        notNowTextView.setVisibility(View.GONE);

    }

    /**
     * One object handles both the result callbacks and progress updates for the post.
     */
    private final class SatisfactionSurveyRequestListener implements RequestProgressListener,
            RequestListener<ResponseSatisfactionSurvey> {
        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, InternalSatisfactionSurveyFragment.this, e);
            // The form is cleared after the error is handled, so the user must pick a face again
            // before resending.
            restartComponents();

        }

        @Override
        public void onRequestSuccess(final ResponseSatisfactionSurvey responseObject) {
            restartComponents();
            // The dialog's close button cancels it and then navigates to the private activity.
            // Dismissing the dialog any other way leaves the user on this screen with the form
            // already reset.
            AlertDialog closeAppDialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(getString(R.string.fill_satisfaction_survey_mc))
                    .setMessage(getString(R.string.satisfaction_survey_comment_sent))
                    .setPositiveButton(context.getResources().getText(R.string.close), (dialog, which) -> {
                        dialog.cancel();
                        ActivitiesWorkFlow.privateActivity(getApplicationContext());
                    }).create();
            closeAppDialog.show();
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            // Progress is forwarded so the loading indicator follows the request.
            LoadingFragmentHandler.handleProgress(progress, InternalSatisfactionSurveyFragment.this);
        }
    }
}
