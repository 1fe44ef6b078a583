/*
 * Tablet menu for prepaid card operations, with the menu on one side and the chosen operation
 * shown in content_frame_prepaid_card. onCreateView inflates the shared menu layout, sets the
 * action bar title and calls setButtonsListeners. That wires the charging button and loads
 * PrepaidCardChargingFragment straight away. selectedPrepaidOper and the release flag decide
 * whether a later tap replaces the content again. The public enable, disable and release methods
 * let other code change the button's state.
 */
package mz.co.bci.banking.Private.PrepaidCard;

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
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.widget.TypefacedTextView;

public class PrepaidCardMenuFragmentTablet extends Fragment {
    private final String TAG = "PrepaidCardMenuFragmentTablet";
    /**
     * The only selection id handled by name. selectedPrepaidOper starts at 0, so the first
     * selection never matches it.
     */
    protected static final int PREPAID_CARD_CHARGING = 1;
    private LinearLayout fragmentRootView;
    private LinearLayout prepaidCardButtonLl;
    private int selectedPrepaidOper;
    /**
     * When true, the next selectTransfer replaces the content even if the same option is already
     * selected. Every replacement resets it to false.
     */
    private boolean releaseselectedPrepaidOperButton = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PrepaidCardMenuFragmentTablet onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PrepaidCardMenuFragmentTablet onCreateView");

        if (fragmentRootView != null) {
            ViewGroup parent = (ViewGroup) fragmentRootView.getParent();
            if (parent != null)
                parent.removeView(fragmentRootView);
        }

        fragmentRootView = (LinearLayout) inflater.inflate(R.layout.prepaid_card_menu_fragment_layout, container, false);
        if (fragmentRootView == null) {
            return null;
        }
        ActionBarTitle.setActionBarTitle((Private2Activity) getActivity(),
                getResources().getString(R.string.prepaid_card_title), getResources().getString(R.string.prepaid_card_title));

        setButtonsListeners();

        return fragmentRootView;
    }

    private void setButtonsListeners() {
        Log.d(TAG, "PrepaidCardMenuFragmentTablet onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources()
                .getString(R.string.prepaid_card_title), null);

        prepaidCardButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.prepaid_card_operations_menu_charging_button);

        prepaidCardButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTransfer(PREPAID_CARD_CHARGING);
            }
        });

        // Setting the flag first forces the initial load, even when a kept instance already has
        // selectedPrepaidOper equal to PREPAID_CARD_CHARGING from an earlier view.
        releaseselectedPrepaidOperButton = true;
        selectTransfer(PREPAID_CARD_CHARGING);
    }

    private void selectTransfer(int newSelection) {
        // Example: after the initial load, selectedPrepaidOper is 1 and the flag is false, so
        // tapping charging returns here. After releaseselectedPrepaidOperButton() the same tap
        // replaces the fragment again.
        if (newSelection == selectedPrepaidOper && !releaseselectedPrepaidOperButton) {
            return;
        }

        // The transaction runs on the activity's fragment manager, not a child manager, so the
        // content frame must be in the activity layout.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (newSelection) {
            case PREPAID_CARD_CHARGING:
                // The charging fragment is added under the ServicePaymentsFragment class name as
                // its tag.
                fragmentTransaction.replace(R.id.content_frame_prepaid_card, new PrepaidCardChargingFragment(), ServicePaymentsFragment.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(),
                        getResources().getString(R.string.prepaid_card_title), getResources().getString(R.string.prepaid_card_title));
                setSelectedTransfer(PREPAID_CARD_CHARGING);
                break;
            default:
                fragmentTransaction.replace(R.id.content_frame_transfers, new ServicePaymentsFragment());
                break;
        }
        fragmentTransaction.commit();

        selectedPrepaidOper = newSelection;
        releaseselectedPrepaidOperButton = false;
    }

    private void setSelectedTransfer(int selectedItem) {
        switch (selectedItem) {
            case PREPAID_CARD_CHARGING:
                // Child 1 of the button layout is cast to TypefacedTextView, which expects the
                // label there. Dark grey text marks the selected option.
                prepaidCardButtonLl.setSelected(true);
                ((TypefacedTextView) prepaidCardButtonLl.getChildAt(1)).setTextColor(prepaidCardButtonLl.getResources().getColor(R.color.gray_dark));
                break;
        }
    }

    /**
     * Enables the button, restores the label to full opacity and reapplies the selection styling
     * for the current choice.
     */
    public void enableTransferButtons() {
        prepaidCardButtonLl.setEnabled(true);
        ((TypefacedTextView) prepaidCardButtonLl.getChildAt(1)).setAlpha(1);

        setSelectedTransfer(selectedPrepaidOper);
    }

    public void disableTransferButtons() {
        // The button is disabled only when the current selection is not charging; its label is
        // then drawn black at half opacity.
        if (selectedPrepaidOper != PREPAID_CARD_CHARGING) {
            prepaidCardButtonLl.setEnabled(false);
            ((TypefacedTextView) prepaidCardButtonLl.getChildAt(1)).setTextColor(prepaidCardButtonLl.getResources().getColor(R.color.black));
            ((TypefacedTextView) prepaidCardButtonLl.getChildAt(1)).setAlpha((float) 0.5);
        }
    }

    /**
     * Lets other code allow the next tap on the current option to reload its fragment.
     */
    public void releaseselectedPrepaidOperButton() {
        releaseselectedPrepaidOperButton = true;
    }
}
