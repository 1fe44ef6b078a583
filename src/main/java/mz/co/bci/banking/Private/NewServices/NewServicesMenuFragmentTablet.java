/*
 * Shows a tablet menu with the same WhatsApp and fingerprint entries. Instead of opening an
 * activity, a tapped entry replaces the frameContent area with a tablet fragment and is
 * highlighted. onCreateView inflates the layout and calls setButtonsListeners, which sets the
 * title, wires and hides the entries and selects WhatsApp by default. select builds the fragment
 * transaction and records the choice in selected, and setSelected clears both highlights and then
 * marks the chosen entry. selected and releaseSelectedButton together decide whether a tap on the
 * current entry is ignored.
 */
package mz.co.bci.banking.Private.NewServices;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeUnsubscribeFragmentTablet;
import mz.co.bci.banking.Private.FingerprintDisable.FingerPrintDisableFragmentTablet;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberFragmentTablet;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.BiometryValidator;
import mz.co.bci.utils.ServicePropertiesHelper;
import mz.co.bci.widget.TypefacedTextView;

public class NewServicesMenuFragmentTablet extends Fragment {

    protected String tag = "NewSerMenuFragTablet";
    /**
     * These ids are shared by select and setSelected. None of them is 0, which is where selected
     * starts, so the first call to select always goes ahead.
     */
    private final int WHATSAPP_BANKING = 1;
    private final int FINGERPRINT = 2;
    private final int COMMODITY = 3;
    private LinearLayout menuWhatsAppBanking;
    private LinearLayout fingerPrintMenu;
    private LinearLayout fragmentView;
    /**
     * The label colours are taken before any highlighting, so setSelected can restore each label
     * to its original colours.
     */
    private ColorStateList menuWhatsAppLabelColors;
    private ColorStateList fingerPrintLabelColors;
    private int selected;
    /**
     * When this is true, select rebuilds even the entry that is already selected. select resets it
     * to false after every transaction it runs.
     */
    private boolean releaseSelectedButton = false;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(tag, "onCreate");

        spiceManager.start(getContext());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(tag, "onCreateView");

        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // The root is cast to LinearLayout because it is stored in a LinearLayout field and
            // searched for the menu entries.
            fragmentView = (LinearLayout) inflater.inflate(R.layout.new_services_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the new services menu layout", e);
            throw e;
        }
        fragmentView.findViewById(R.id.frameContent);

        if (fragmentView == null) {
            return null;
        }

        setButtonsListeners();

        return fragmentView;
    }

    /**
     * Sets the title, wires both entries, hides those whose service is off, then loads WhatsApp as
     * the default content when its entry is shown.
     */
    private void setButtonsListeners() {
        Log.d(tag, "onResume");

        super.onResume();

        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),
                getResources().getString(R.string.new_services_title), null);

        menuWhatsAppBanking = (LinearLayout) fragmentView.findViewById(R.id.menuWhatsAppBanking);
        // The entry's child at index 1 must be a TypefacedTextView label. Its colours are read
        // here, before the default select below changes them.
        menuWhatsAppLabelColors = ((TypefacedTextView) menuWhatsAppBanking.getChildAt(1)).getTextColors();
        menuWhatsAppBanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                select(WHATSAPP_BANKING);
            }
        });
        // As on the phone screen, the entry is hidden unless both the create and the simulation
        // services are active.
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/whtsapp/create",
                ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) ||
                !ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/whtsapp/create/simul",
                        ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {

            menuWhatsAppBanking.setVisibility(View.GONE);
        }

        fingerPrintMenu = (LinearLayout) fragmentView.findViewById(R.id.fingerprintMenu);
        fingerPrintLabelColors = ((TypefacedTextView) fingerPrintMenu.getChildAt(1)).getTextColors();
        fingerPrintMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                select(FINGERPRINT);
            }
        });

        BiometryValidator biometryValidator = new BiometryValidator();

        // The fingerprint entry is hidden whenever the returned result's status is false.
        if (!biometryValidator.verifyBiometry(getResources(), getActivity(), false).isStatus()) {
            fingerPrintMenu.setVisibility(View.GONE);
        }

        // WhatsApp content is loaded by default, unless its entry was hidden above.
        if (menuWhatsAppBanking.getVisibility() == View.VISIBLE) {
            select(WHATSAPP_BANKING);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The manager is stopped after super.onDestroy, and only if it is running.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    private void select(int menuSelected) {

        // For example, with selected set to 1, tapping WhatsApp again returns here without a
        // transaction, while tapping fingerprint (2) goes on.
        if (menuSelected == selected && !releaseSelectedButton) {
            return;
        }

        // Each case swaps the content area for a new fragment instance and pushes a named
        // back-stack entry, so Back returns to the previous content.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (menuSelected) {

            case WHATSAPP_BANKING:
                transaction.replace(R.id.frameContent, new WhatsappPhoneNumberFragmentTablet());
                transaction.addToBackStack("whatsappNumber");
                setSelected(WHATSAPP_BANKING);
                break;
            case FINGERPRINT:
                transaction.replace(R.id.frameContent, new FingerPrintDisableFragmentTablet());
                transaction.addToBackStack("Biometry");
                setSelected(FINGERPRINT);
                break;
            // setSelected has no case for this id, so choosing it leaves both entries
            // unhighlighted.
            case COMMODITY:
                transaction.replace(R.id.frameContent, new CommodityExchangeUnsubscribeFragmentTablet());
                transaction.addToBackStack("CommodityExchangeUnsubscribe");
                setSelected(COMMODITY);
                break;
        }
        transaction.commit();

        // selected takes the requested id even when the switch matched no case.
        selected = menuSelected;
        releaseSelectedButton = false;
    }

    private void setSelected(int menuSelected) {

        // Both entries are reset first, so at most one entry stays highlighted afterwards.
        menuWhatsAppBanking.setSelected(false);
        ((TypefacedTextView) menuWhatsAppBanking.getChildAt(1)).setTextColor(menuWhatsAppLabelColors);
        fingerPrintMenu.setSelected(false);
        ((TypefacedTextView) fingerPrintMenu.getChildAt(1)).setTextColor(fingerPrintLabelColors);

        switch (menuSelected) {

            case WHATSAPP_BANKING:
                menuWhatsAppBanking.setSelected(true);
                TypefacedTextView menuLabel = (TypefacedTextView) menuWhatsAppBanking.getChildAt(1);
                // The chosen label is drawn in gray_dark until the next reset puts back the
                // colours saved at setup.
                menuLabel.setTextColor(getResources().getColor(R.color.gray_dark));
                break;
            case FINGERPRINT:
                fingerPrintMenu.setSelected(true);
                menuLabel = (TypefacedTextView) fingerPrintMenu.getChildAt(1);
                menuLabel.setTextColor(getResources().getColor(R.color.gray_dark));
                break;
        }
    }

}
