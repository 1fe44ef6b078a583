/*
 * Shows the payments menu, with four options that each start their own activity. On every resume
 * it sets the toolbar title, rewires the option clicks and decides each option's visibility from
 * service properties. The commodity exchange option is also hidden for users of type 2 when the
 * corporate exchange status is "0". The TV payments option ends up hidden in every case. The
 * new-message action is removed from the options menu.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.app.Activity;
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

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.utils.ServicePropertiesHelper;

public class PaymentsMenuFragment extends Fragment {

    /**
     * Captured in onCreate and refreshed in onCreateView. onResume uses it both for the toolbar
     * and as the Intent context.
     */
    private Activity activity;
    protected final String TAG = "PaymentsMenuFragment";
    /**
     * Kept across onCreateView calls and detached from its old parent before a new view is
     * inflated. onResume looks up the options inside it.
     */
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "PaymentsMenuFragment onCreate");

        activity = getActivity();
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PaymentsMenuFragment onCreateView");

        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            activity = getActivity();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }

        // The failure is logged and then rethrown, so an inflation error still reaches the caller.
        try {
            fragmentView = inflater.inflate(R.layout.payments_menu_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the payments menu layout", e);
            throw e;
        }


        return fragmentView ==null ? null:fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "PaymentsMenuFragment onResume");
        super.onResume();
        // The host must be an AppCompatActivity for this cast to succeed.
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) activity, getString(R.string.service_payments_title), null);

        // Listeners are set again on each resume and replace the earlier ones. Each option is
        // reset to VISIBLE before its check, so an option whose service becomes active again
        // reappears on the next resume.
        LinearLayout menuOption1 = (LinearLayout) fragmentView.findViewById(R.id.menuOption1);
        menuOption1.setOnClickListener(view ->
                startActivity(new Intent(activity, ServicePaymentsActivity.class)));
        menuOption1.setVisibility(View.VISIBLE);
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/service/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))

            menuOption1.setVisibility(View.GONE);

        LinearLayout menuOption2 = (LinearLayout) fragmentView.findViewById(R.id.menuOption2);
        menuOption2.setOnClickListener(view ->
                startActivity(new Intent(activity, MultichoicePaymentsActivity.class)));
        menuOption2.setVisibility(View.VISIBLE);
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/mca/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))

            menuOption2.setVisibility(View.GONE);

        LinearLayout menuOption4 = (LinearLayout) fragmentView.findViewById(R.id.menuOption4);
        menuOption4.setOnClickListener(view ->
                startActivity(new Intent(activity, CommodityExchangeActivity.class)));
        menuOption4.setVisibility(View.VISIBLE);
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/commodity/exchange/request/lst", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))

            menuOption4.setVisibility(View.GONE);

        // This applies on top of the property check above: for a user of type 2, a corporate
        // exchange status of "0" hides the option even when its service is active.
        if (PersistentData.getSingleton().getUser().getType() == 2 &&
                ServiceInfoData.getCorporateExchangeStatus().equals("0"))
            menuOption4.setVisibility(View.GONE);

        LinearLayout menuOption3 = (LinearLayout) fragmentView.findViewById(R.id.menuOption3);
        menuOption3.setOnClickListener(view ->
                startActivity(new Intent(activity, TVPaymentsActivity.class)));
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/zaps/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))

            menuOption3.setVisibility(View.GONE);
        //A opção de pagamentos por TV fica sempre escondida
        menuOption3.setVisibility(View.GONE);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain menu_action_new_message, because findItem returns null otherwise
        // and setVisible would throw.
        MenuItem item = menu.findItem(R.id.menu_action_new_message);
        item.setVisible(false);
    }

}
