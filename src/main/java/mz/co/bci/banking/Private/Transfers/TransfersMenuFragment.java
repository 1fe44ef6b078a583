/*
 * Shows the transfers menu, with one row for each transfer kind that opens its own screen through
 * an Intent. In onResume, each row is hidden unless the server reports both its execution and
 * simulation services as active. onResume also wipes the transferTypeContext preferences. The
 * options-menu hooks hide the new-message action.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;

public class TransfersMenuFragment extends Fragment {

    protected final String TAG = "TransfersMenuFragment";

    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "TransfersMenuFragment onCreate");

        // Needed so the host calls onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TransfersMenuFragment onCreateView");

        // Detach the previously inflated view from its parent, if any
        if (fragmentView!=null){
            ViewGroup parentViewGroup = (ViewGroup) fragmentView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(fragmentView);
            }
        }

        try {
            // The inflated view is kept in a field, which onResume reads when it binds the rows.
            fragmentView = inflater.inflate(R.layout.transfers_menu_fragment_layout, container, false);

        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the transfers menu layout", e);
            // Rethrown after logging, so the host still fails on a broken layout.
            throw e;
        }

        if(fragmentView == null)
            return null;

        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersMenuFragment onResume");

        super.onResume();

        // Skips every binding below when no view exists.
        if(fragmentView == null)
            return;

        //configure action params
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity)getActivity(),
                getResources().getString(R.string.transfers_menu_title),
                null);

        LinearLayout sameBank= fragmentView.findViewById(R.id.transfersMenuSameBank);
        sameBank.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),TransfersSameBankFragment.class);
                startActivity(intent);
            }
        });

        // hide the option if its services are not active
        if(!( ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/internal/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) &&
                ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/internal/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
            ))
        {
            sameBank.setVisibility(View.GONE);
        }

        LinearLayout interBancary= fragmentView.findViewById(R.id.transfersMenuInterbancary);
        interBancary.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),TransfersExternalFragment.class);
                startActivity(intent);
            }
        });

        // hide the option if its services are not active
        if(!( ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) &&
                ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
            ))
        {
            interBancary.setVisibility(View.GONE);
        }

        LinearLayout currencyConversion= fragmentView.findViewById(R.id.transfersMenuCurrencyConversion);
        currencyConversion.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),TransfersForeignCurrencyFragment.class);
                startActivity(intent);
            }
        });

        // hide the option if its services are not active
        if(!(ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/foreigncur/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) &&
                ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/foreigncur/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
            ))
        {
            currencyConversion.setVisibility(View.GONE);
        }

        LinearLayout mobilePhone= fragmentView.findViewById(R.id.transfersMenuMobilePhone);
        mobilePhone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),TransfersMobilePhoneFragment.class);
                startActivity(intent);
            }
        });

        // hide the option if its services are not active
        if(!( ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE) &&
                ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
            ))
        {
            mobilePhone.setVisibility(View.GONE);
        }

        // clear the transfer type context each time this screen is resumed
        SharedPreferences settings = getContext().getSharedPreferences("transferTypeContext", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the in-memory preferences are cleared
        // immediately.
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The menu must contain menu_action_new_message; findItem returns null otherwise, and the next
     * line would throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        //hide these actions
        MenuItem newMessage = menu.findItem(R.id.menu_action_new_message);
        newMessage.setVisible(false);
    }
}
