/*
 * Hosts a six-step data-update wizard in a child fragment container, keeping every step instance
 * in a list and an index to the one shown. Its confirm button, which the steps also find and
 * relabel through the activity, calls the current step's isValid. When that returns true, it calls
 * the step's sendRequest, moves the index forward and shows the next step. Going back lowers the
 * index, and returning to the first step makes the next forward move rebuild all later steps. Each
 * switch updates a five-item step indicator and adds the transaction to the child back stack.
 */
package mz.co.bci.banking.Public.data;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;

public class UpdateDataFragment extends Fragment {

    /**
     * Steps in display order: index 0 is entity validation and index 5 the success screen.
     */
    private List<AbstractUpdateDataFragment> fragments;
    private int currentFragment = 0;
    /**
     * True when the next forward move should rebuild the later steps; it is set again when going
     * back to step 0.
     */
    private boolean firstTime = true;
    private View view;
    private final String TAG = "UpdateDataFragment";
    private LinearLayout stepIndicator;
    private FragmentActivity fragmentActivity;

    /**
     * All six steps are created up front; later ones may be swapped for fresh instances by
     * resetData.
     */
    public UpdateDataFragment() {
        fragments = new ArrayList<>();
        fragments.add(new UpdateDataEntityFragment());
        fragments.add(new UpdatePersonalDataFragment());
        fragments.add(new UpdateAddressDataFragment());
        fragments.add(new UpdateIncomeDataFragment());
        fragments.add(new UpdateDataConfirmationFragment());
        fragments.add(new UpdateSuccessFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "UpdateDataFragment onCreateView");
        view = inflater.inflate(R.layout.update_data_fragment, container, false);
        stepIndicator = view.findViewById(R.id.item_data_update_top_page_indicator);

        fragmentActivity = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "UpdateDataFragment onResume");

        Button buttonUserDataConfirm = view.findViewById(R.id.buttonUserDataConfirm);
        // Set on each resume; any exception from a step change is logged and swallowed, leaving
        // the current step shown.
        buttonUserDataConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendDataAndReplaceFragment();
                } catch (Exception e) {
                    Log.e(TAG, "UpdateDataFragment Ocorreu um erro ao invocar ao trocar a fragment", e);
                }
            }
        });

        ((BaseActivity) fragmentActivity).changeLang();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu must contain the language item, otherwise findItem returns null.
        MenuItem item = menu.findItem(R.id.menu_action_language);
        item.setVisible(true);
    }


    private void onInit() {
        try {
            // Shows step 0 on creation; failures are only logged.
            showFragment(getCurrentFragment());
        } catch (Exception e) {
            Log.e(TAG, "UpdateDataFragment Ocorreu um erro ao invocar a primeira fragment");
        }
    }

    private void sendDataAndReplaceFragment() {
        AbstractUpdateDataFragment fragment = getCurrentFragment();
        Log.d(TAG, MessageFormat.format("CurrentFragment ={0}, Erros ={1}", fragment, fragment.getErrors()));
        // A step can hold the move back: the entity step returns false while its server check
        // runs, and the success step returns false after recreating the activity, so the index
        // never passes the last step.
        if (fragment.isValid()) {
            fragment.sendRequest();
            showFragment(getNextFragment());
        }
    }

    public void goBack() {
        AbstractUpdateDataFragment fragment = getCurrentFragment();
        Log.d(TAG, MessageFormat.format("CurrentFragment ={0}, Erros ={1}", fragment, fragment.getErrors()));
        // Moves back only before the success step; at index 5 nothing happens.
        if (currentFragment < (fragments.size() - 1)) {
            showFragment(getPreviousFragment());
        }
    }

    private void showFragment(AbstractUpdateDataFragment fragment) {
        Log.d(TAG, MessageFormat.format("Alterar para a Fragment ={0}", fragment));
        // Callers change the index before this call, so the indicator reflects the step about to
        // be shown.
        updateStep(currentFragment);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getFragmentName())
                .commit();
    }

    private AbstractUpdateDataFragment getCurrentFragment() {
        return fragments.get(currentFragment);
    }

    private AbstractUpdateDataFragment getNextFragment() {
        //reset personal data fragments...
        if (firstTime) {
            resetData();
            firstTime = false;
        }

        // Assumes a next step exists; of the shown steps only index 5 has none, and its isValid
        // returns false.
        currentFragment++;
        return fragments.get(currentFragment);
    }

    private void resetData() {
        for (int i = currentFragment + 1; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof UpdatePersonalDataFragment) {
                fragments.set(i, new UpdatePersonalDataFragment());
            }
            if (fragments.get(i) instanceof UpdateAddressDataFragment) {
                fragments.set(i, new UpdateAddressDataFragment());
            }
            if (fragments.get(i) instanceof UpdateIncomeDataFragment) {
                fragments.set(i, new UpdateIncomeDataFragment());
            }
            if (fragments.get(i) instanceof UpdateDataConfirmationFragment) {
                fragments.set(i, new UpdateDataConfirmationFragment());
            }
            if (fragments.get(i) instanceof UpdateSuccessFragment) {
                fragments.set(i, new UpdateSuccessFragment());
            }
        }
    }

    private AbstractUpdateDataFragment getPreviousFragment() {
        AbstractUpdateDataFragment fragment;
        // At step 0 the index stays put and the same step is returned, so showFragment redisplays
        // it.
        if (currentFragment == 0) {
            fragment = fragments.get(0);
        } else if (currentFragment == 1) {
            // Leaving step 1 for step 0 makes the next forward move rebuild the later steps again.
            firstTime = true;
            fragment = fragments.get(currentFragment - 1);
            currentFragment--;
        } else {
            fragment = fragments.get(currentFragment - 1);
            currentFragment--;
        }
        return fragment;
    }

    /**
     * False only at step 0.
     */
    public boolean hasPreviousFragment() {
        return currentFragment != 0;
    }

    @Override
    public String toString() {
        return MessageFormat.format("CurrentFragment ={0}, Fragment={1}", currentFragment, fragments.get(currentFragment));
    }

    private void updateStep(int step) {
        TextView currentTextView = stepIndicator.findViewById(R.id.firstIndicator);

        TextView firstIndicator = stepIndicator.findViewById(R.id.firstIndicator);
        TextView secondIndicator = stepIndicator.findViewById(R.id.secondIndicator);
        TextView thirdIndicator = stepIndicator.findViewById(R.id.thirdIndicator);
        TextView fourthIndicator = stepIndicator.findViewById(R.id.fourthIndicator);
        TextView fifthIndicator = stepIndicator.findViewById(R.id.fifthIndicator);

        ArrayList<TextView> textViewArrayList = new ArrayList<>();
        textViewArrayList.add(firstIndicator);
        textViewArrayList.add(secondIndicator);
        textViewArrayList.add(thirdIndicator);
        textViewArrayList.add(fourthIndicator);
        textViewArrayList.add(fifthIndicator);

        int index = 0;
        for (TextView textView : textViewArrayList) {
            // Indicators cover steps 0 to 4; at step 5 none matches, so every background is
            // cleared.
            if (index == step) {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundDrawable(null);
            }
            index++;
        }
    }

}
