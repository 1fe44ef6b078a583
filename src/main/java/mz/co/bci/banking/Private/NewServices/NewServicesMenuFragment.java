/*
 * Shows a phone menu of extra services, with a WhatsApp banking entry and a fingerprint entry,
 * each of which opens its own screen through an Intent. onCreate starts the spice manager and
 * turns on the options menu, and onCreateView inflates the layout into the fragmentView field.
 * onResume then sets the toolbar title, wires both entries and hides any entry whose service
 * properties are inactive or whose biometry check fails. onPrepareOptionsMenu hides the
 * new-message action, and onDestroy stops the spice manager if it was started.
 */
package mz.co.bci.banking.Private.NewServices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import mz.co.bci.R;
import mz.co.bci.banking.Private.FingerprintDisable.FingerPrintDisableFragment;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.BiometryValidator;
import mz.co.bci.utils.ServicePropertiesHelper;

public class NewServicesMenuFragment extends Fragment {

    protected String tag = "TransfersMenuFragment";
    /**
     * Created with the fragment and started in onCreate, so it runs from onCreate until onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(tag, "TransfersMenuFragment onCreate");

        spiceManager.start(getContext());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(tag, "TransfersMenuFragment onCreateView");

        // A view from an earlier onCreateView may still be attached to an old parent, so it is
        // detached before the field is overwritten by a fresh inflation.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.new_services_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the new services menu layout", e);
            // The exception is rethrown after logging, so a broken layout still fails the fragment
            // instead of leaving it without a view.
            throw e;
        }

        return fragmentView != null ? fragmentView : null;
    }

    @Override
    public void onResume() {

        Log.d(tag, "TransfersMenuFragment onResume");

        super.onResume();

        // With no view, there is nothing to find or wire, so the title and the listeners are
        // skipped as well.
        if (fragmentView == null) {
            return;
        }

        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),
                getResources().getString(R.string.new_services_title), null);

        LinearLayout whatsAppLayout = (LinearLayout) fragmentView.findViewById(R.id.whatsAppBankingMenu);
        // This runs on every resume, and each new listener replaces the previous one on the same
        // view.
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WhatsappPhoneNumberFragment.class);
                startActivity(i);
            }
        });
        // The entry stays visible only when both the create and the simulation services are
        // active. If either one is off, for example the create service is active but the
        // simulation service is not, the entry is hidden.
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/whtsapp/create",
                ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) ||
                !ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/whtsapp/create/simul",
                        ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {

            whatsAppLayout.setVisibility(View.GONE);
        }

        LinearLayout fingerprintLayout = (LinearLayout) fragmentView.findViewById(R.id.fingerprintMenu);
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), FingerPrintDisableFragment.class);
                startActivity(i);
            }
        });

        BiometryValidator biometryValidator = new BiometryValidator();

        // The fingerprint entry is hidden whenever the returned result's status is false.
        if (!biometryValidator.verifyBiometry(getResources(), getActivity(), false).isStatus()) {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This fragment never offers the new-message action, so it is hidden each time the menu is
        // prepared.
        MenuItem item = menu.findItem(R.id.menu_action_new_message);
        item.setVisible(false);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a manager that is running.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }
}
