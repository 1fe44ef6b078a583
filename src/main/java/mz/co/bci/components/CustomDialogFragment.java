/*
 * Confirmation dialog fragment with a title, a message and one confirm button, 300 dp wide with
 * height fitting its content. What the confirm button does is decided in onCreateView. When the
 * logout flag is set, it sends a logout request. Otherwise it runs a listener set earlier, or by
 * default clears and focuses an optional EditText and then dismisses. A SpiceManager is started in
 * onCreate and stopped in onDestroy for the logout request. On success or failure of that request
 * the stored user is set to null and the app goes to the public activity.
 */
package mz.co.bci.components;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class CustomDialogFragment extends DialogFragment {

    private Button dialogFragmentConfirmButton;
    private View.OnClickListener buttonConfirmListener = null;
    private String title;
    private String message;
    private EditText edittext; //edit text to clear activity
    private PersistentData persistentData;
    /**
     * Bound to the fragment's lifecycle: started in onCreate and stopped in onDestroy only if it
     * started.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Takes priority over buttonConfirmListener when onCreateView picks the button's behaviour.
     */
    private boolean addLogoutListener;


    /**
     * Constructor values live only in fields and not in arguments, so a fragment rebuilt through
     * the no-argument constructor shows no title or message.
     */
    public CustomDialogFragment(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public CustomDialogFragment(String title, String message, EditText edittext) {
        this.title = title;
        this.message = message;
        this.edittext = edittext;
    }

    public CustomDialogFragment() {
    }

    public CustomDialogFragment(String title, String message, boolean addLogoutListener) {
        this.title = title;
        this.message = message;
        this.addLogoutListener = addLogoutListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //start spiceManager
        spiceManager.start(getActivity());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogFragmentCompat);

        }
        persistentData = PersistentData.getSingleton();
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then the size is
        // left as it is.
        if (dialog == null) {
            return;
        }
        // 300 dp converted to pixels for the current screen density.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title feature must be requested before any content is added to the dialog.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        final View rowView = inflater.inflate(R.layout.custom_dialog_fragment_confirmation_layout, container);

        TextView titleView = rowView.findViewById(R.id.dialogFragmentTitle);
        TextView messageView = rowView.findViewById(R.id.dialogFragmentMessage);
        dialogFragmentConfirmButton = rowView.findViewById(R.id.dialogFragmentConfirmButton);

        titleView.setText(title);
        messageView.setText(message);


        if (addLogoutListener) {
            addLogoutListener();

        } else if (buttonConfirmListener == null) {
            dialogFragmentConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The optional EditText is cleared and focused before dismissing, so the user
                    // can type again at once.
                    if (edittext != null) {
                        edittext.setText("");
                        edittext.requestFocus();
                    }

                    dismiss();
                }
            });
        } else {
            // A listener given through setButtonConfirmOnClickListener is used as is, so it must
            // dismiss the dialog itself if that is wanted.
            dialogFragmentConfirmButton.setOnClickListener(buttonConfirmListener);
        }

        return rowView;
    }

    private void addLogoutListener() {
        dialogFragmentConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogout();

            }
        });
    }

    /**
     * Takes effect only when set before onCreateView runs, and is ignored when the logout flag is
     * set.
     */
    public void setButtonConfirmOnClickListener(View.OnClickListener listener) {
        buttonConfirmListener = listener;
    }

    private void doLogout() {
        Class<ResponseLogout> _inResponse = ResponseLogout.class;
        RequestLogout request = new RequestLogout();

        String uri = "json/priv/cust/lout";
        BasePostSpiceRequest mRequest = new BasePostSpiceRequest<>(_inResponse, request, getParentFragmentManager(), uri);
        // Passes a null retry policy, so the request does not use a retry policy.
        mRequest.setRetryPolicy(null);

        // The listener gets progress updates as well as the result, because it also implements
        // RequestProgressListener.
        spiceManager.execute(mRequest, new LogoutSpiceRequestListener());

    }

    private final class LogoutSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseLogout> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            //Logout even on error

            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(requireActivity());

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

            // Progress is passed on so the shared loading indicator follows the logout request.
            LoadingFragmentHandler.handleProgress(progress, getActivity());

        }

        @Override
        public void onRequestSuccess(ResponseLogout responseLogout) {


            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(getActivity());

        }
    }
}
