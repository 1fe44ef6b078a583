/*
 * Hosts the credit simulator in a child container, starting with the SimulatorFragment form.
 * Pressing submit validates the form, turns its request into a RequestCreditSimulation with Gson
 * and posts it to json/pub/credit/simulator. The loading state is set to pending first and
 * completed in both callbacks. A non-null response replaces the form with
 * SimulationConfirmationFragment and hides the submit button and disclaimer. currentFragment
 * tracks this step, so the host can call hasPreviousFragment and goBack to return to the form.
 */
package mz.co.bci.banking.Public;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.Public.data.AbstractUpdateDataFragment;
import mz.co.bci.banking.Public.simulator.SimulationConfirmationFragment;
import mz.co.bci.banking.Public.simulator.SimulatorFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class SimulatorContainerFragment extends Fragment {

    /**
     * Started in onCreateView and stopped in onDestroy, so it outlives any single view.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private Button submitButton;
    private RequestCreditSimulation requestCreditSimulation;
    /**
     * One form instance is kept; goBack shows this same instance again.
     */
    private SimulatorFragment simulatorFragment = new SimulatorFragment();
    /**
     * Set to the form when submit is pressed; the loading handler and both listener callbacks use
     * it.
     */
    private AbstractUpdateDataFragment simulatorFirstStepFragment;
    /**
     * 0 while the form is shown; a successful response raises it and goBack resets it.
     */
    private int currentFragment;
    private LinearLayout disclaimerLayout;
    /**
     * Root view from onCreateView; onResume finds the button and disclaimer in it.
     */
    private View fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up and the click listener is set again on every resume, and each new
        // listener replaces the old one.
        submitButton = (Button) fragment.findViewById(R.id.simulatorSubmitButton);
        disclaimerLayout = (LinearLayout) fragment.findViewById(R.id.disclaimer);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                simulatorFirstStepFragment = simulatorFragment;

                // An invalid form sends nothing and leaves the loading state untouched.
                if(simulatorFirstStepFragment.isValid()){

                    //execute service
                    requestCreditSimulation = new Gson()
                            .fromJson(simulatorFirstStepFragment.getRequest(),
                                    RequestCreditSimulation.class);

                    // A null parse result skips the request entirely.
                    if(requestCreditSimulation != null)
                    {
                        // Marks the form as loading; the COMPLETE update in both listener
                        // callbacks ends it.
                        LoadingFragmentHandler.handleProgress(
                                new RequestProgress(RequestStatus.PENDING),
                                simulatorFirstStepFragment);

                        BasePostSpiceRequest<ResponseCreditSimulation> spiceRequest = new BasePostSpiceRequest<>(
                                ResponseCreditSimulation.class, requestCreditSimulation,
                                getParentFragmentManager(), "json/pub/credit/simulator");

                        // No retry policy, so a failed call is reported once through
                        // onRequestFailure.
                        spiceRequest.setRetryPolicy(null);
                        spiceManager.execute(spiceRequest,new CreditSimulationListener());
                    }
                }

            }
        });


        //apply locale if changed
        FragmentActivity activity = getActivity();
        // The host is cast to BaseActivity to apply any language change on each resume.
        if(activity != null){
            ((BaseActivity) activity).changeLang();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_simulator_container, container, false);

        // Started only once, so a recreated view does not start it again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }

        return fragment;
    }

    private void onInit() {

        try {
            // A failure is logged and swallowed, leaving the child container empty.
            showFragment(simulatorFragment);

        } catch (Exception e) {
            Log.e("TAG", "Ocorreu um erro ao invocar o primeiro fragment");
        }

    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the view exists, so the child container id can be found for the first
        // transaction.
        onInit();

    }

    public final class CreditSimulationListener implements
            RequestListener<ResponseCreditSimulation>,
            RequestProgressListener {

        @Override
        public void onRequestFailure(SpiceException arg0) {

            //Progress Dialog Fragment Handler
            LoadingFragmentHandler.handleProgress(
                    new RequestProgress(RequestStatus.COMPLETE),
                    simulatorFirstStepFragment);

            // Reports the failure through the error handler for this fragment after the loading
            // state has been cleared.
            ErrorHandler.handlePrivateError(null,SimulatorContainerFragment.this, arg0);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress arg0) {
        }

        @Override
        public void onRequestSuccess(ResponseCreditSimulation response) {

            // A null response causes no navigation, but the loading state below is still
            // completed.
            if(response != null){

                //Show simulation summary based on user entries
                showFragment(new SimulationConfirmationFragment(response, requestCreditSimulation));
                // For example it goes from 0 to 1, which makes hasPreviousFragment return true
                // until goBack.
                currentFragment++;
                submitButton.setVisibility(View.GONE);
                disclaimerLayout.setVisibility(View.GONE);

            }

            //Progress Dialog Fragment Handler
            LoadingFragmentHandler.handleProgress(
                    new RequestProgress(RequestStatus.COMPLETE),
                    simulatorFirstStepFragment);
        }

    }

    /**
     * Each call adds a back stack entry named by the fragment; commitAllowingStateLoss lets it run
     * after state is saved, such as when a response arrives while paused, and such a transaction
     * can be lost on restore.
     */
    private void showFragment(AbstractUpdateDataFragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_simulator_container, fragment)
                .addToBackStack(fragment.getFragmentName()).commitAllowingStateLoss();

    }

    /**
     * True only while the confirmation step is shown.
     */
    public boolean hasPreviousFragment() {
        return currentFragment != 0;
    }

    public void goBack() {
        // Shows the form again as a new back stack entry rather than popping the confirmation;
        // currentFragment is reset and the form controls are shown again.
        showFragment(simulatorFragment);
        currentFragment = 0;
        submitButton.setVisibility(View.VISIBLE);
        disclaimerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the language menu item visible on this screen.
        MenuItem item = menu.findItem(R.id.menu_action_language);
        item.setVisible(true);
    }


    @Override
    public void onDestroy() {
        // Stopped only here, matching the single start in onCreateView.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
