/*
 * A fragment for an intro screen whose rate button starts the InternalSatisfactionSurveyFragment
 * activity. onCreateView detaches any view left from an earlier call and inflates a new one into
 * fragmentView. onResume sets the toolbar title and binds the button on that view. The options
 * menu always shows the language item.
 */
package mz.co.bci.banking.Private.SatisfactionSurvey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;

public class IntroSatisfactionSurveyFragment extends Fragment {

    private View fragmentView;

    public IntroSatisfactionSurveyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A view from an earlier onCreateView call is removed from its old parent before the field
        // is replaced.
        if (fragmentView != null) {
            final ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.fragment_intro_satisfaction_survey, container, false);

        } catch (InflateException e) {
            Log.e("IntroSatisfactionSurveyFragment", "Could not inflate the intro satisfaction survey layout", e);
            // The failure is logged and then rethrown, so it still propagates to the caller.
            throw e;
        }
        return fragmentView == null ? null : fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.satisfaction_survey_feedback), null);
        initFields();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFields() {
        // Depends on onCreateView having set fragmentView, which happens before onResume.
        Button rateButton = fragmentView.findViewById(R.id.buttonRate);
        rateButton.setOnClickListener(view ->
        {
            Intent intent = new Intent(getContext(), InternalSatisfactionSurveyFragment.class);
            startActivity(intent);
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain the language item, or findItem returns null and this line throws.
        menu.findItem(R.id.menu_action_language).setVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
