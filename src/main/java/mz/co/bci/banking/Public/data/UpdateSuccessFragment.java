/*
 * Final wizard step: it labels the shared confirm button as done, and pressing the button makes
 * isValid recreate the host activity and return false, so the parent never moves past this step.
 */
package mz.co.bci.banking.Public.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import mz.co.bci.R;

public class UpdateSuccessFragment extends AbstractUpdateDataFragment {
    /**
     * Captured in onCreateView because onViewCreated and isValid use it later.
     */
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        return inflater.inflate(R.layout.update_data_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button buttonUserDataConfirm = activity.findViewById(R.id.buttonUserDataConfirm);
        buttonUserDataConfirm.setText(getResources().getString(R.string.update_data_done));
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.update_data_confirm_data_title);
    }

    @Override
    public String getFragmentName() {
        // A null name makes the parent add this step to the back stack without a name.
        return null;
    }

    @Override
    public boolean isValid() {
        activity.recreate();
        return false;
    }

    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    @Override
    public void sendRequest() {

    }
}
