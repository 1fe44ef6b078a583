/*
 * Shows a tablet payments menu with two option buttons, hides each button whose service property
 * is not active, and loads the matching payment fragment into a content frame when a button is
 * pressed. onCreateView inflates the layout and calls setButtonsListeners, which picks a starting
 * choice and passes it to selectTransfer. selectTransfer replaces the fragment, sets the title and
 * calls setSelectedTransfer to restyle both buttons. selectedTranfer and
 * releaseSelectedTransferButton are shared state that decide whether picking a choice reloads the
 * fragment or only restyles. The public enable, disable and release methods let other code lock or
 * reopen the menu around the current choice.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;
import mz.co.bci.widget.TypefacedTextView;

public class PaymentsMenuFragmentTablet extends Fragment {
    private final String TAG = PaymentsMenuFragmentTablet.class.getSimpleName();

    private LinearLayout fragmentRootView;
    private LinearLayout servicepaymentButtonLl;
    private LinearLayout multichoicepaymentButtonLl;
    /**
     * Starts at 0, which matches neither constant, so the first selectTransfer call always goes
     * down the replace path.
     */
    private int selectedTranfer;
    /**
     * When true, the next selectTransfer call reloads the fragment even if its choice is already
     * selected; it is cleared after each commit.
     */
    private boolean releaseSelectedTransferButton = false;

    protected static final int SERVICE_PAYMENT = 1;
    protected static final int MULTICHOICE_PAYMENT = 2;

    public PaymentsMenuFragmentTablet() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PaymentsMenuFragmentTablet onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Log.d(TAG, "PaymentsMenuFragmentTablet onCreateView");

        // A fragment whose view is rebuilt may still hold its old root, so that root is detached
        // from its former parent before a new one is inflated.
        if (this.fragmentRootView != null) {
            ViewGroup parent = (ViewGroup) this.fragmentRootView.getParent();
            if (parent != null)
                parent.removeView(this.fragmentRootView);
        }

        this.fragmentRootView = (LinearLayout)
                layoutInflater.inflate(R.layout.payments_menu_fragment_layout, viewGroup, false);
        // Returning null leaves the fragment without a view; setButtonsListeners is skipped
        // because it needs the root to find the buttons.
        if (this.fragmentRootView == null) return null;

        setButtonsListeners();

        return this.fragmentRootView;
    }

    private void setButtonsListeners() {
        Log.d(TAG, "PaymentsMenuFragmentTablet onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.payments_title), null);

        /* service payment button */
        this.servicepaymentButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_service_payment_button);
        this.servicepaymentButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(SERVICE_PAYMENT);
            }
        });

        // Service payment is the default; it changes to multichoice only when the service payment
        // property is inactive. If both properties are inactive, both buttons are hidden and
        // multichoice is still loaded.
        int transferChoosed = SERVICE_PAYMENT;

        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/service/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
            this.servicepaymentButtonLl.setVisibility(View.GONE);
            transferChoosed = MULTICHOICE_PAYMENT;
        }

        this.multichoicepaymentButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_multichoice_payment_button);
        this.multichoicepaymentButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(MULTICHOICE_PAYMENT);
            }
        });

        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/mca/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
            this.multichoicepaymentButtonLl.setVisibility(View.GONE);
        }

        // On first creation selectedTranfer is 0, so this call always commits a fragment. On a
        // later view rebuild with the same choice, it only restyles.
        selectTransfer(transferChoosed);
    }

    private void selectTransfer(int transferType) {
        // Choosing the current choice again only restyles the buttons unless
        // releaseSelectedTransferButton() was called first. selectedTranfer lives on the fragment,
        // not the view, so it keeps its value when the view is created again.
        if (transferType == this.selectedTranfer && !releaseSelectedTransferButton) {
            setSelectedTransfer(transferType);
            return;
        }

        // Uses the activity's fragment manager, so getActivity() must be non-null here. The
        // replaced fragment lives in the activity's container, not in this fragment's children.
        FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();

        switch (transferType) {
            case SERVICE_PAYMENT:
                fragmentTransaction.replace(R.id.content_frame_card_payments, new ServicePaymentsFragment(),ServicePaymentsFragment.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.service_payments_title), getResources().getString(R.string.service_payments_title));
                setSelectedTransfer(SERVICE_PAYMENT);
                break;
            case MULTICHOICE_PAYMENT:
                fragmentTransaction.replace(R.id.content_frame_card_payments, new MultichoicePaymentsFragment(),MultichoicePaymentsFragment.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.service_payments_title), getResources().getString(R.string.multichoice_payments_title));
                setSelectedTransfer(MULTICHOICE_PAYMENT);
                break;
            default:
                // Any value other than the two constants loads ServicePaymentsFragment into
                // content_frame_transfers and leaves the button styles unchanged.
                fragmentTransaction.replace(R.id.content_frame_transfers, new ServicePaymentsFragment());
                break;
        }

        fragmentTransaction.commit();
        // The choice is recorded after the commit. Clearing the flag means a repeat of the same
        // choice only restyles until releaseSelectedTransferButton() is called again.
        this.selectedTranfer = transferType;
        releaseSelectedTransferButton = false;
    }

    /* Set transfer button selection mode */
    private void setSelectedTransfer(int transferNumber) {
        // Each button's second child must be a TypefacedTextView, or the casts below throw. The
        // selected button gets gray_dark text and action_bar_background, and the other gets black
        // text and text_field_background. Any other value changes nothing.
        switch (transferNumber) {
            case SERVICE_PAYMENT:
                servicepaymentButtonLl.setSelected(true);
                multichoicepaymentButtonLl.setSelected(false);
                ((TypefacedTextView) servicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView) multichoicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                servicepaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                multichoicepaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case MULTICHOICE_PAYMENT:
                servicepaymentButtonLl.setSelected(false);
                multichoicepaymentButtonLl.setSelected(true);
                ((TypefacedTextView) servicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) multichoicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                servicepaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                multichoicepaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                break;
        }
    }

    /* To enable the buttons */
    public void enableTransferButtons(){
        // Restores full alpha and then reapplies the selection styling, which undoes the gray_dark
        // text that disableTransferButtons set on the unselected button.
        servicepaymentButtonLl.setEnabled(true);
        multichoicepaymentButtonLl.setEnabled(true);
        ((TypefacedTextView) servicepaymentButtonLl.getChildAt(1)).setAlpha(1.0f);
        ((TypefacedTextView) multichoicepaymentButtonLl.getChildAt(1)).setAlpha(1.0f);
        setSelectedTransfer(selectedTranfer);
    }

    /* To disable the buttons */
    public void disableTransferButtons(){
        // Only the button that is not currently selected is disabled and dimmed to half alpha, so
        // the active choice stays usable. For example, with selectedTranfer 2, only the service
        // payment button is disabled.
        if(this.selectedTranfer != SERVICE_PAYMENT) {
            servicepaymentButtonLl.setEnabled(false);
            ((TypefacedTextView) servicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView) servicepaymentButtonLl.getChildAt(1)).setAlpha(0.5f);

        }
        if(this.selectedTranfer != MULTICHOICE_PAYMENT) {
            multichoicepaymentButtonLl.setEnabled(false);
            ((TypefacedTextView) multichoicepaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView) multichoicepaymentButtonLl.getChildAt(1)).setAlpha(0.5f);

        }
    }

    // lets the currently selected button be chosen again
    public void releaseSelectedTransferButton() {
        // The flag is read and cleared in selectTransfer, so it affects only the next selection.
        releaseSelectedTransferButton = true;
    }
}
