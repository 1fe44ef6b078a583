/*
 * Shows the card operations menu and opens a separate screen for each of its four options. An
 * option is hidden when ServicePropertiesHelper reports its service path inactive. The view is
 * inflated in onCreateView, while the click listeners and the visibility checks run in onResume,
 * so they are reapplied each time the fragment comes back to the foreground. setHasOptionsMenu in
 * onCreate makes onPrepareOptionsMenu run for this fragment.
 */
package mz.co.bci.banking.Private.CardOperations;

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

public class CardOperationsMenuFragment extends Fragment {

    protected final String TAG = "CardOperationsMenuFragment";

    /**
     * Last inflated menu view, reused by onResume to find the option rows.
     */
    private View fragmentView;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "CardOperationsMenuFragment onCreate");
        // We add this to control the options menu in this fragment
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "CardOperationsMenuFragment onCreateView");
        // A view left from an earlier onCreateView is detached from its old parent before a new
        // one is inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }

        // The inflation error is logged and then rethrown, so view creation still fails with the
        // original exception.
        try {
            fragmentView =  inflater.inflate(
                    R.layout.card_operations_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the card operations menu layout", e);
            throw e;
        }

        if (fragmentView == null) {
            return null;
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CardOperationsMenuFragment onResume");
        super.onResume();

        // The title is set on every resume so it is restored after returning from an opened
        // screen.
        ActionBarTitle.setToolBarTitleAndHamburgerIcon(
                (AppCompatActivity) getActivity(), getResources().getString(
                        R.string.card_operations_title), null);

        // Option rows are wired only when a view exists.
        if (fragmentView != null) {
            // The card account payment, reached as the tablet menu's payment button reaches it.
            LinearLayout menuOption1 = (LinearLayout) fragmentView
                    .findViewById(R.id.menuOption1);

            menuOption1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),
                            CardAccountPaymentFragment.class);

                    startActivity(intent);
                }
            });

            // GONE removes the row from layout, leaving no gap, when the payment execution path is
            // not active; its listener stays attached.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/cardacc/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                menuOption1.setVisibility(View.GONE);
            }

            LinearLayout menuOption2 = (LinearLayout) fragmentView
                    .findViewById(R.id.menuOption2);

            menuOption2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),
                            CardAccountChangePaymentMethodFragment.class);

                    startActivity(intent);
                }
            });

            // This option depends on the payment method change execution path.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/card/cacpm/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                menuOption2.setVisibility(View.GONE);
            }


            LinearLayout menuOption3 = (LinearLayout) fragmentView
                    .findViewById(R.id.menuOption3);

            menuOption3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),
                            CashAdvanceFragment.class);

                    startActivity(intent);
                }
            });

            // Cash advance visibility depends on its simulation path, not an execution path.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/chad/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                menuOption3.setVisibility(View.GONE);
            }


            LinearLayout menuOption4 = (LinearLayout) fragmentView
                    .findViewById(R.id.menuOption4);

            menuOption4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),
                            ReinforcementPaymentFragment.class);

                    startActivity(intent);
                }
            });

            // Reinforcement payment also depends on its simulation path.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/cardr/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                menuOption4.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called before the menu is shown while this fragment has its options menu enabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // hide the new message option from the menu
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }


}
