/*
 * Tablet version of the biometry confirmation, built as a Fragment that must be hosted by
 * Private2Activity. The status is passed through the constructor and also saved in the arguments,
 * and onCreate takes it from the arguments. onCreateView inflates the same layout as the phone
 * screen and keeps its root. onViewCreated then styles the indicators, shows the matching message,
 * updates the user's stored entity when one exists, and wires the confirm button. onResume sets
 * the host's action bar title through the parent reference captured in onViewCreated.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.utils.EntitiesFactor;

public class BiometryDoneFragmentTablet extends Fragment {

    private View viewContainer;
    private Private2Activity parentActivity;
    private Context context;
    private FragmentActivity activity;
    private boolean biometryStatus;

    /**
     * Empty constructor used when the system re-creates the fragment; the status is then known
     * only from the restored arguments.
     */
    public BiometryDoneFragmentTablet() {
    }

    public BiometryDoneFragmentTablet(boolean fingerprintStatus) {

        biometryStatus = fingerprintStatus;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putBoolean("BiometryStatus", fingerprintStatus);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the value set by the constructor with the one in the arguments; getBoolean
        // returns false when the key is absent.
        biometryStatus = getArguments().getBoolean("BiometryStatus");
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is kept in viewContainer because formatTopMenu and onViewCreated find their
        // views through it. It is not attached here, since the fragment manager adds it to the
        // container.
        viewContainer = inflater.inflate(R.layout.biometry_done_fragment_layout, container, false);

        return viewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Depends on viewContainer, which onCreateView has already set.
        formatTopMenu();

        // The cast throws if the fragment is hosted by any other activity. The reference is used
        // later by the confirm button and by onResume.
        parentActivity = (Private2Activity) super.getActivity();
        context = getContext();
        activity = getActivity();

        TextView messageView = (TextView) viewContainer.findViewById(R.id.biometrySuccessMsg);

        /// Update the user's entity preferences
        User u = PersistentData.getSingleton().getUser();
        EntitiesFactor entitiesFactor = new EntitiesFactor(context);

        // True shows the activation message and stores true; false shows the deactivation message
        // and stores false.
        if (biometryStatus) {

            messageView.setText(getResources().getText(R.string.activate_biometry_success_message));

            if (entitiesFactor.getEntity(u.getUser()) != null) {
                entitiesFactor.updateState(u.getUser(), true);
            }

        } else {

            messageView.setText(getResources().getText(R.string.deactivate_biometry_success_message));

            if (entitiesFactor.getEntity(u.getUser()) != null) {
                entitiesFactor.updateState(u.getUser(), false);
            }
        }

        Button buttonConfirm = (Button) viewContainer.findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the phone screen, nothing is finished here; the workflow call only
                // receives the host activity as its context.
                ActivitiesWorkFlow.privateActivity(parentActivity);

            }
        });
    }

    private void formatTopMenu() {

        TextView textView = (TextView) viewContainer.findViewById(R.id.firstIndicator);
        textView.setBackgroundDrawable(null);

        textView = (TextView) viewContainer.findViewById(R.id.secondIndicator);
        textView.setBackgroundDrawable(null);

        textView = (TextView) viewContainer.findViewById(R.id.thirdIndicator);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        textView.setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    public void onResume() {
        super.onResume();

        // parentActivity is set in onViewCreated, which runs before onResume, so it is available
        // here.
        ActionBarTitle.setActionBarTitle(parentActivity, getResources().getString(R.string.biometry_completed), null);
    }
}
