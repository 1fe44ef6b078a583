/*
 * Phone menu for prepaid card operations. onCreateView inflates the menu layout. onResume sets the
 * toolbar title, makes the charging option open PrepaidCardChargingActivity, and hides that option
 * when the charging simulation service property is not active. The options menu always hides the
 * new-message action.
 */
package mz.co.bci.banking.Private.PrepaidCard;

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

public class PrepaidCardMenuFragment extends Fragment {
    protected final String TAG = "PrepaidCardMenuFragment";
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PrepaidCardMenuFragment onCreate");
        // Needed so the fragment's onPrepareOptionsMenu is called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PrepaidCardMenuFragment onCreateView");

        // A view kept from an earlier creation is detached from its old parent before a new one is
        // inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }

        // An inflation error is logged with the tag and then rethrown, so it still stops view
        // creation.
        try {
            fragmentView = inflater.inflate(R.layout.prepaid_card_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the prepaid card menu layout", e);
            throw e;
        }

        if(fragmentView == null) {
            return null;
        }else{
            return fragmentView;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "PrepaidCardMenuFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources()
                .getString(R.string.prepaid_card_title), null);

        LinearLayout optionCharging = (LinearLayout) fragmentView.findViewById(R.id.menuOption1);
        // If the layout has no menuOption1, nothing is wired or hidden.
        if (optionCharging != null) {
            optionCharging.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PrepaidCardChargingActivity.class);
                    startActivity(intent);
                }
            });

            // The listener is set before this check, so a hidden option keeps its listener. The
            // check runs on every resume, and nothing here makes the option visible again once it
            // is gone.
            if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/prepaid/card/charging/simul",
                    ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
                optionCharging.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action whenever the menu is prepared.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }
}
