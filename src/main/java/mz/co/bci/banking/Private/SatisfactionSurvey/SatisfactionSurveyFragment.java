/*
 * Collects a one-of-three face rating and an optional comment, then posts it to the survey answer
 * endpoint on a single SpiceManager that is started in onCreate and stopped in onDestroy. Each
 * resume looks up the views, wires their click handlers and clears the selection, so the shared
 * rate field starts again at 0. The send button posts the rating, the comment and the inverted "do
 * not ask" checkbox, while the "not now" link posts an empty request flagged as refused. Every
 * successful answer clears the cookie store, and a normal success can lead to forceLogout
 * re-posting the stored request with the refused and force-logout flags set.
 */
package mz.co.bci.banking.Private.SatisfactionSurvey;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestSatisfactionSurvey;
import mz.co.bci.jsonparser.Responseobjs.ResponseSatisfactionSurvey;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.main.DialogPopup;

public class SatisfactionSurveyFragment extends SessionActivity {

    /**
     * Last request built by a button handler; forceLogout and refused mutate and re-post this same
     * object, so it must be assigned before either runs.
     */
    private RequestSatisfactionSurvey request;
    /**
     * The manager must be started before any execute call; onCreate starts it, and the handlers
     * that execute are only attached later, in onResume.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    private ImageView satisfiedSvg;
    private ImageView satisfiedSvgOn;
    private ImageView normalSvg;
    private ImageView normalSvgOn;
    private ImageView sadSvg;
    private ImageView sadSvgOn;
    private EditText editText;
    private Context context;

    /**
     * Selected rating: 0 for none, 1 for the sad face, 2 for the normal face and 3 for the
     * satisfied face, as set by the click handlers below.
     */
    private int rate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);

        // Tablets are locked to landscape before the layout is inflated.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // small screens get a compact layout
        if (isSmallDisplayScreen()) {
            setContentView(R.layout.fragment_satisfaction_survey_adaptive);
        } else {
            setContentView(R.layout.fragment_satisfaction_survey);
        }
    }

    private boolean isSmallDisplayScreen() {
        Configuration configuration = getResources().getConfiguration();
        // Both limits must hold, so a 600dp by 360dp screen gets the compact layout but a 600dp by
        // 400dp screen does not.
        return (configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the inherited msg field to the survey title string on every resume.
        msg = getString(R.string.fill_satisfaction_survey_mc);
        // initFields must run first, because restartComponents dereferences the image and text
        // fields that it assigns.
        initFields();
        restartComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shouldStop is only called when the manager was actually started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Also runs after a failed send, so the user must pick a face again and retype the comment.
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

    private void initFields() {
        LinearLayout satisfied = (LinearLayout) findViewById(R.id.satisfied_emoj);
        LinearLayout normal = (LinearLayout) findViewById(R.id.normal_emoj);
        LinearLayout sad = (LinearLayout) findViewById(R.id.sad_emoj);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        satisfiedSvg = (ImageView) findViewById(R.id.satisfied_emoj_svg);
        satisfiedSvgOn = (ImageView) findViewById(R.id.satisfied_emoj_svg_on);
        normalSvg = (ImageView) findViewById(R.id.normal_emoj_svg);
        normalSvgOn = (ImageView) findViewById(R.id.normal_emoj_svg_on);
        sadSvg = (ImageView) findViewById(R.id.sad_emoj_svg);
        sadSvgOn = (ImageView) findViewById(R.id.sad_emoj_svg_on);

        editText = (EditText) findViewById(R.id.comment);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.doNotAskCheckbox);
        Button button = (Button) findViewById(R.id.buttonSend);
        TextView notNowTextView = (TextView) findViewById(R.id.notNowTextView);
        // Kept for the error dialog and the listeners' dialogs, which run inside anonymous and
        // inner classes.
        context = this;

        satisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is set on every tap, and cleared again by a tap that switches this
                // face back to its unselected look.
                rate = 3;
                // Visibility acts as the toggle state: the first tap on a face shows its
                // highlighted image, and a second tap restores the plain image and resets rate
                // from 3 to 0.
                if (satisfiedSvg.getVisibility() == View.VISIBLE) {
                    satisfiedSvg.setVisibility(View.GONE);
                    satisfiedSvgOn.setVisibility(View.VISIBLE);
                } else {
                    satisfiedSvg.setVisibility(View.VISIBLE);
                    satisfiedSvgOn.setVisibility(View.GONE);
                    rate = 0;
                }

                // The other two faces are always reset, so at most one face is highlighted and it
                // matches the single rate value.
                normalSvg.setVisibility(View.VISIBLE);
                sadSvg.setVisibility(View.VISIBLE);
                normalSvgOn.setVisibility(View.GONE);
                sadSvgOn.setVisibility(View.GONE);

            }
        });

        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the satisfied face, with a rating of 2.
                rate = 2;
                if (normalSvg.getVisibility() == View.VISIBLE) {
                    normalSvg.setVisibility(View.GONE);
                    normalSvgOn.setVisibility(View.VISIBLE);
                } else {
                    normalSvg.setVisibility(View.VISIBLE);
                    normalSvgOn.setVisibility(View.GONE);
                    rate = 0;
                }

                satisfiedSvg.setVisibility(View.VISIBLE);
                sadSvg.setVisibility(View.VISIBLE);
                satisfiedSvgOn.setVisibility(View.GONE);
                sadSvgOn.setVisibility(View.GONE);

            }
        });

        sad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle again, with a rating of 1.
                rate = 1;
                if (sadSvg.getVisibility() == View.VISIBLE) {
                    sadSvg.setVisibility(View.GONE);
                    sadSvgOn.setVisibility(View.VISIBLE);
                } else {
                    sadSvg.setVisibility(View.VISIBLE);
                    sadSvgOn.setVisibility(View.GONE);
                    rate = 0;
                }

                normalSvg.setVisibility(View.VISIBLE);
                satisfiedSvg.setVisibility(View.VISIBLE);
                normalSvgOn.setVisibility(View.GONE);
                satisfiedSvgOn.setVisibility(View.GONE);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox means "do not ask again", so a checked box sends askAgain as false.
                boolean askAgain = !checkBox.isChecked();

                // A missing rating is only rejected while the survey may be asked again; with the
                // box checked and no face chosen, a request with rate 0 and askAgain false is
                // still sent.
                if (rate == 0 && askAgain) {
                    ApplicationClass.isBackground = false;
                    ErrorHandler.presentErrorDialog(getString(R.string.fill_satisfaction_survey_error), context);
                } else {
                    String comment = editText.getText().toString();
                    User user = PersistentData.getSingleton().getUser();
                    // The default group string is parsed as a long, so a non-numeric value throws
                    // NumberFormatException here and nothing is sent.
                    request = new RequestSatisfactionSurvey(Long.parseLong(user.getDefaultGroup()), rate, comment, askAgain);

                    BasePostSpiceRequest req = new BasePostSpiceRequest<ResponseSatisfactionSurvey>(
                            ResponseSatisfactionSurvey.class, request, getSupportFragmentManager(), "json/priv/survey/answer");
                    // A null retry policy in RoboSpice disables automatic retries, so a failed
                    // post is reported once through onRequestFailure.
                    req.setRetryPolicy(null);
                    spiceManager.execute(req, new SatisfactionSurveyRequestListener());
                }
            }
        });

        notNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A no-argument request carries no rating or comment; refused then marks it as a
                // refusal with forced logout.
                request = new RequestSatisfactionSurvey();
                refused();
            }
        });
    }

    private void refused() {
        BasePostSpiceRequest req = new BasePostSpiceRequest<ResponseSatisfactionSurvey>(
                ResponseSatisfactionSurvey.class, request, getSupportFragmentManager(), "json/priv/survey/answer");
        // Both flags are set on the shared object before execute is called.
        request.setRefusedToAnswer(true);
        request.setForceLogout(true);
        req.setRetryPolicy(null);
        spiceManager.execute(req, new RefusedSatisfactionSurveyRequestListener());
    }

    /**
     * Re-posts whatever request was last built, keeping its rating and comment but setting the
     * refused and force-logout flags. It uses the normal listener, so that listener's success
     * handling runs a second time for this call.
     */
    private void forceLogout() {
        BasePostSpiceRequest req = new BasePostSpiceRequest<ResponseSatisfactionSurvey>(
                ResponseSatisfactionSurvey.class, request, getSupportFragmentManager(), "json/priv/survey/answer");
        request.setRefusedToAnswer(true);
        request.setForceLogout(true);
        req.setRetryPolicy(null);
        spiceManager.execute(req, new SatisfactionSurveyRequestListener());
    }

    private final class RefusedSatisfactionSurveyRequestListener implements RequestProgressListener, RequestListener<ResponseSatisfactionSurvey> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // No success work is done on failure: the shared error handler reports the exception
            // and the user stays on the survey.
            ErrorHandler.handlePrivateError(null, SatisfactionSurveyFragment.this, exception);
        }

        @Override
        public void onRequestSuccess(ResponseSatisfactionSurvey result) {
            // A successful refusal signs the user off and then empties the shared cookie store.
            new DialogPopup(SatisfactionSurveyFragment.this).signOff();
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SatisfactionSurveyFragment.this);
        }
    }

    private final class SatisfactionSurveyRequestListener implements RequestProgressListener, RequestListener<ResponseSatisfactionSurvey> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // After the error is reported, the selection and comment are cleared for a fresh
            // attempt.
            ErrorHandler.handlePrivateError(null, SatisfactionSurveyFragment.this, exception);
            restartComponents();
        }

        @Override
        public void onRequestSuccess(ResponseSatisfactionSurvey result) {
            // When the server reports the session as already logged out, only an informational
            // popup is shown and forceLogout is not called.
            if (result.isLoggedOut()) {
                DialogPopup popup = new DialogPopup(SatisfactionSurveyFragment.this, getSupportFragmentManager());
                popup.showDialog(context, getString(R.string.fill_satisfaction_survey_mc), getString(R.string.update_data_success), true);
            } else {
                // The first argument is shown as the message and the second as the title, which
                // matches the parameter order of dialogThenRedirect.
                dialogThenRedirect(getString(R.string.fill_satisfaction_survey_mc),
                        getString(R.string.satisfaction_survey_comment_sent));
            }
            // Cookies are cleared on both branches, after the dialog has been created.
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SatisfactionSurveyFragment.this);
        }

        public void dialogThenRedirect(String msg, String title) {
            // A one-element array lets both lambdas share a mutable flag. Pressing OK also
            // dismisses the dialog, so both listeners fire, and the flag keeps forceLogout to a
            // single call.
            final boolean[] logoutSent = {false};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SatisfactionSurveyFragment.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(context.getResources().getText(R.string.ok),
                            (dialog, which) -> {
                                if (!logoutSent[0]) {
                                    logoutSent[0] = true;
                                    forceLogout();
                                }
                            });

            // Dismissing the dialog without pressing OK also triggers the logout request, once.
            builder.setOnDismissListener(dialog -> {
                if (!logoutSent[0]) {
                    logoutSent[0] = true;
                    forceLogout();
                }
            });
            // The dialog is created and shown directly, with no separate cancel path, so every way
            // of closing it goes through the dismiss listener.
            androidx.appcompat.app.AlertDialog show = builder.create();
            show.show();
        }
    }
}
