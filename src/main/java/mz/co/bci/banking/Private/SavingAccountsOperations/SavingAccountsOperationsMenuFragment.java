/*
 * Phone menu for saving account operations, showing three options that each start their own
 * activity: subscription, reinforcement and mobilization. onCreateView inflates the menu layout;
 * onResume sets the toolbar title, wires a click listener to each option and hides any option
 * whose service property reports it inactive. The fragment takes part in the options menu so that
 * onPrepareOptionsMenu can hide the new-message action.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;

public class SavingAccountsOperationsMenuFragment extends Fragment {
    protected final String TAG = "TermOperationsMenuFragment";

    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TermOperationsMenuFragment onCreate");
        // Needed for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TermOperationsMenuFragment onCreateView");
        // A view kept from an earlier creation is detached from its old parent before a new one is
        // inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.saving_accounts_opr_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the saving accounts operations menu layout", e);
            throw e;
        }
        ;

        return fragmentView == null ? null : fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CardOperationsMenuFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.saving_account_opr_title), null);

        // Listeners and visibility are applied on every resume; an option is only ever set to GONE
        // here, so a hidden option stays hidden until the view is inflated again.
        if (fragmentView != null) {
            LinearLayout bt1 = (LinearLayout) fragmentView.findViewById(R.id.menuOption1Con);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent starts this class as an activity.
                    Intent myIntent = new Intent(getActivity(), SavingAccountsOperationsSubscriptionFragment.class);
                    SavingAccountsOperationsMenuFragment.this.startActivity(myIntent);
                }
            });
            // Each option is hidden when its service property, keyed by the service path, is not
            // active; its listener stays set but a GONE view cannot be clicked.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/subscribe/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                bt1.setVisibility(View.GONE);
            }

            LinearLayout bt2 = (LinearLayout) fragmentView.findViewById(R.id.menuOption2Rei);
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), SavingAccountsOperationsReinforcementFragment.class);
                    SavingAccountsOperationsMenuFragment.this.startActivity(myIntent);
                }
            });
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/reinforcement/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                bt2.setVisibility(View.GONE);
            }

            LinearLayout bt3 = (LinearLayout) fragmentView.findViewById(R.id.menuOption3Mob);
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), SavingAccountsOperationsMobilizationFragment.class);
                    SavingAccountsOperationsMenuFragment.this.startActivity(myIntent);
                }
            });
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/savings/liquidate/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                bt3.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain this item, since findItem returns null when it is absent.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

}
