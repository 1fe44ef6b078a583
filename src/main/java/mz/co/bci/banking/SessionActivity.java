/*
 * Base for activities that run inside a session. onCreate loads the shared SessionTimeout from
 * PersistentData and marks activity at creation, and every touch is marked again before it is
 * dispatched. onResume first shows pending error dialogs and then a timeout error if the session
 * has pending timeouts. Key presses go to a replaceable OnKeyDownListener; the default one maps
 * the back key to fragment navigation or a logout prompt inside PrivateActivity. onCreate also
 * calls initSmsListeners.
 */
package mz.co.bci.banking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragment;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragmentTablet;
import mz.co.bci.banking.Private.PrivateActivity;
import mz.co.bci.banking.Private.ServicePayments.MultichoicePaymentsFragment;
import mz.co.bci.banking.Private.ServicePayments.PaymentsMenuFragment;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsFragment;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;

public abstract class SessionActivity extends BaseActivity {

    /**
     * Assigned in onCreate; onResume and dispatchTouchEvent both use it.
     */
    private SessionTimeout currentSession;
    /**
     * Must not be null, because onKeyDown calls it unchecked; subclasses can swap it and restore
     * the default.
     */
    private OnKeyDownListener currentOnKeyDownListner;

    /**
     * Handles only the back key, and only in a PrivateActivity. PaymentsMenu goes to
     * IntegratedPosition, and ServicePayments or Multichoice go to PaymentsMenu.
     * IntegratedPosition or its tablet variant asks to confirm logoff, and anything else goes to
     * IntegratedPosition, picking the tablet variant by isTablet. Returning true consumes the key,
     * so the system back action does not run.
     */
    private OnKeyDownListener defaultOnKeyDownListner = new OnKeyDownListener() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (SessionActivity.this instanceof PrivateActivity)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof PaymentsMenuFragment) {
                    Fragment fragmentToPresent = new IntegratedPositionFragment();
                    ActivitiesWorkFlow.switchFragment(SessionActivity.this, fragment, fragmentToPresent, null, getResources().getString(R.string.side_menu_section1_1), null, true, null);
                } else if (fragment instanceof ServicePaymentsFragment || fragment instanceof MultichoicePaymentsFragment) {
                    Fragment fragmentToPresent = new PaymentsMenuFragment();
                    ActivitiesWorkFlow.switchFragment(SessionActivity.this, fragment, fragmentToPresent, null, getResources().getString(R.string.side_menu_section2_2), null, true, null);
                } else if (fragment instanceof IntegratedPositionFragment || fragment instanceof IntegratedPositionFragmentTablet) {
                    CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(getResources().getString(R.string.confirmation), getResources().getString(R.string.logoff_confirmation_message));
                    customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PrivateActivity) SessionActivity.this).getLogout();
                            customDialogFragment.dismiss();
                        }
                    });
                    customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
                } else {
                    Fragment fragmentToPresent;
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        fragmentToPresent = new IntegratedPositionFragmentTablet();
                    } else {
                        fragmentToPresent = new IntegratedPositionFragment();
                    }
                    ActivitiesWorkFlow.switchFragment(SessionActivity.this, fragment, fragmentToPresent, null, getResources().getString(R.string.side_menu_section1_1), null, false, null);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Load session
        currentSession = PersistentData.getSingleton().getSessionTimeout();
        //Start session
        currentSession.setLastEventTime(this);
        //Set default OnKeyDown
        this.currentOnKeyDownListner = defaultOnKeyDownListner;
        // BaseActivity's onCreate does not call this, so session activities with qualifying names
        // start listening for SMS here.
        initSmsListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ErrorHandler.showPendingDialogs(getSupportFragmentManager());

        //Show server timeout error if occurred
        if (currentSession.hasPendingTimeouts()) {
            // Runs after the pending dialogs, so a timeout error follows any other queued errors.
            ErrorHandler.showTimeoutError(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //Manage session timeout on touch event
        currentSession.setLastEventTime(this);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener gets the key first; when it returns false, normal activity key handling
        // follows.
        if (this.currentOnKeyDownListner.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pass a non-null listener, since onKeyDown calls it without a check.
     */
    public void setOnKeyDownListner(OnKeyDownListener listner) {
        this.currentOnKeyDownListner = listner;
    }

    public void restoreDefaultOnKeyDownListner() {
        this.currentOnKeyDownListner = defaultOnKeyDownListner;
    }


    /**
     * Return true to consume the key event, or false to let SessionActivity pass it to the default
     * activity handling.
     */
    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
