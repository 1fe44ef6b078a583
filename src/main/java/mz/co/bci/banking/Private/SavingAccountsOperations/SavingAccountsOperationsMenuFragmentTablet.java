/*
 * Tablet menu for saving account operations that swaps the chosen operation's fragment into
 * content_frame_savings_operations. onCreateView inflates the menu and calls setButtonsListeners,
 * which wires the three options, hides those whose service property is inactive and selects the
 * first option to show. selectTransfer replaces the content fragment, updates the action bar and
 * highlights the chosen option through setSelectedTransfer, recording it in selectedTranfer. The
 * host can dim the other options with disableTransferButtons, restore them with
 * enableTransferButtons, and call releaseSelectedTransferButton so the next selection reloads even
 * the current option.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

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
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;
import mz.co.bci.widget.TypefacedTextView;

public class SavingAccountsOperationsMenuFragmentTablet extends Fragment {
    private final String TAG = "TransfersMenuFragmentTablet";

    private LinearLayout fragmentRootView;

    /**
     * Starts at 0, which matches no option constant, so the first selectTransfer call always loads
     * a fragment.
     */
    private int selectedTranfer;

    /**
     * When true, selectTransfer reloads an option even if it is already selected; cleared after
     * each load.
     */
    private boolean releaseSelectedTransferButton = false;
    private LinearLayout menuOption1;
    private LinearLayout menuOption2;
    private LinearLayout menuOption3;



    /**
     * Option codes passed to selectTransfer and stored in selectedTranfer.
     */
    protected static final int CONSTITUTION = 1;
    protected static final int REINFORCEMENT = 2;
    protected static final int MOBILIZATION = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersMenuFragmentTablet onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TransfersMenuFragmentTablet onCreateView");
        // Detaches a view kept from an earlier creation from its old parent before a new one is
        // inflated.
        if (fragmentRootView != null) {
            ViewGroup parent = (ViewGroup) fragmentRootView.getParent();
            if (parent != null)
                parent.removeView(fragmentRootView);
        }
        fragmentRootView = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_menu_fragment_layout, container, false);
        if (fragmentRootView == null) {
            return null;
        }

        // This title is replaced inside setButtonsListeners, first by its own title call and then
        // by selectTransfer for the chosen option.
        ActionBarTitle.setActionBarTitle((Private2Activity) getActivity(), getResources().getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_payment));

        // Runs here rather than in onResume, so selecting the first option and loading its
        // fragment happen once per created view.
        setButtonsListeners();

        return fragmentRootView;
    }

    private void setButtonsListeners() {
        Log.d(TAG, "TransfersMenuFragmentTablet onResume");
        super.onResume();

        ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.card_operations_title), null);

        // The three option ids must exist in the inflated layout; every later method dereferences
        // these fields.
        menuOption1 = (LinearLayout) fragmentRootView.findViewById(R.id.menuOption1Con);
        menuOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTransfer(CONSTITUTION);
            }
        });
        boolean subscribeActive = ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/subscribe/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE);
        // The first option to load falls back in order: subscription if active, otherwise
        // reinforcement for now.
        int firstServiceActived = !subscribeActive ? REINFORCEMENT : CONSTITUTION;
        if (!subscribeActive) {
            menuOption1.setVisibility(View.GONE);
        }

        menuOption2 = (LinearLayout) fragmentRootView.findViewById(R.id.menuOption2Rei);
        menuOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTransfer(REINFORCEMENT);
            }
        });

        boolean reinforcementActive = ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/reinforcement/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE);
        // If neither subscription nor reinforcement is active, mobilization is chosen whatever its
        // own property says. For example, subscribe off and reinforcement on gives REINFORCEMENT;
        // both off gives MOBILIZATION.
        firstServiceActived = reinforcementActive || subscribeActive ? firstServiceActived
                : MOBILIZATION;
        if (!reinforcementActive) {
            menuOption2.setVisibility(View.GONE);
        }


        menuOption3 = (LinearLayout) fragmentRootView.findViewById(R.id.menuOption3Mob);
        menuOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTransfer(MOBILIZATION);
            }
        });
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/liquidate/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
            menuOption3.setVisibility(View.GONE);
        }

        // Loads the chosen first option into the content frame at once.
        selectTransfer(firstServiceActived);
    }

    private void selectTransfer(int transfer) {
        // Skips the transaction when the same option is picked again, unless
        // releaseSelectedTransferButton has set the flag.
        if (transfer != selectedTranfer || releaseSelectedTransferButton) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            switch (transfer) {
                case CONSTITUTION:
                    // Each case replaces the content frame's fragment under a tag, sets the action
                    // bar subtitle to the option's name and highlights the option.
                    transaction.replace(R.id.content_frame_savings_operations, new SavingAccountsOperationsSubscriptionFragmentTablet(), SavingAccountsOperationsSubscriptionFragmentTablet.class.getName());
                    ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_constitution));
                    setSelectedTransfer(CONSTITUTION);
                    break;

                case REINFORCEMENT:
                    transaction.replace(R.id.content_frame_savings_operations, new SavingAccountsOperationsReinforcementFragmentTablet(), SavingAccountsOperationsSubscriptionFragmentTablet.class.getName());
                    ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
                    setSelectedTransfer(REINFORCEMENT);
                    break;

                case MOBILIZATION:
                    transaction.replace(R.id.content_frame_savings_operations, new SavingAccountsOperationsMobilizationFragmentTablet(), SavingAccountsOperationsMobilizationFragmentTablet.class.getName());
                    ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_mobilization));
                    setSelectedTransfer(MOBILIZATION);
                    break;

                default:
                    transaction.replace(R.id.content_frame, new SavingAccountsOperationsSubscriptionFragmentTablet());
                    break;
            }
            transaction
                    .commit();
            // The new option is recorded and the release flag spent, so a repeat pick of it is
            // ignored until released again.
            selectedTranfer = transfer;
            releaseSelectedTransferButton = false;
        }
    }

    private void setSelectedTransfer(int transfer) {
        // Marks only the given option as selected and gives it action_bar_background, the other
        // two text_field_background; child 1 of each option must be a TypefacedTextView for the
        // colour casts. A value matching no constant changes nothing.
        switch (transfer) {
            case CONSTITUTION:
                menuOption1.setSelected(true);
                menuOption2.setSelected(false);
                menuOption3.setSelected(false);
                ((TypefacedTextView) menuOption1.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) menuOption1.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                menuOption1.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                menuOption2.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                menuOption3.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;

            case REINFORCEMENT:
                menuOption1.setSelected(false);
                menuOption2.setSelected(true);
                menuOption3.setSelected(false);
                ((TypefacedTextView) menuOption2.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView) menuOption2.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                menuOption1.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                menuOption2.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                menuOption3.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;

            case MOBILIZATION:
                menuOption1.setSelected(false);
                menuOption2.setSelected(false);
                menuOption3.setSelected(true);
                ((TypefacedTextView) menuOption3.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView) menuOption3.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                menuOption1.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                menuOption2.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                menuOption3.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                break;
        }
    }

    /**
     * Re-enables all three options at full opacity, then reapplies the selected option's styling
     * that disableTransferButtons may have changed.
     */
    public void enableTransferButtons() {
        menuOption1.setEnabled(true);
        menuOption2.setEnabled(true);
        menuOption3.setEnabled(true);
        ((TypefacedTextView) menuOption1.getChildAt(1)).setAlpha(1f);
        ((TypefacedTextView) menuOption2.getChildAt(1)).setAlpha(1f);
        ((TypefacedTextView) menuOption3.getChildAt(1)).setAlpha(1f);
        setSelectedTransfer(selectedTranfer);
    }

    /**
     * Disables every option except the selected one, greying and half-dimming its label;
     * selectedTranfer decides which stays enabled. For example, with REINFORCEMENT selected,
     * options 1 and 3 are disabled.
     */
    public void disableTransferButtons() {
        if (selectedTranfer != CONSTITUTION) {
            menuOption1.setEnabled(false);
            ((TypefacedTextView) menuOption1.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView) menuOption1.getChildAt(1)).setAlpha(0.5f);
        }
        if (selectedTranfer != REINFORCEMENT) {
            menuOption2.setEnabled(false);
            ((TypefacedTextView) menuOption2.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView) menuOption2.getChildAt(1)).setAlpha(0.5f);
        }

        if (selectedTranfer != MOBILIZATION) {
            menuOption3.setEnabled(false);
            ((TypefacedTextView) menuOption3.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView) menuOption3.getChildAt(1)).setAlpha(0.5f);
        }
    }

    /**
     * Sets the flag read by selectTransfer, so the next pick loads a fresh fragment even for the
     * current option.
     */
    public void releaseSelectedTransferButton(){
        releaseSelectedTransferButton = true;
    }

}
