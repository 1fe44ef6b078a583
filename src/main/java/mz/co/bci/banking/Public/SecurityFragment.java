/*
 * Shows the security page HTML in a WebView. On each resume it first displays the copy stored in
 * SecurityData, if there is one. It then fetches json/pub/gen/ucond and, on a successful response,
 * shows the new HTML and stores it for the next time. The spice manager runs between onStart and
 * onStop, and the last request made is cancelled in onDestroy.
 */
package mz.co.bci.banking.Public;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.db.SecurityData;
import mz.co.bci.jsonparser.RequestObjects.RequestUsageConditions;
import mz.co.bci.jsonparser.Responseobjs.ResponseUsageConditions;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

public class SecurityFragment extends Fragment {

    protected static final String TAG = "SecurityFragment";
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    /**
     * Looked up in onActivityCrtd before populateWebView is first called.
     */
    private WebView webView;

    /**
     * Holds the latest request so onDestroy can cancel it; each fetch replaces it.
     */
    private BasePostSpiceRequest<ResponseUsageConditions> spiceRequest;
    /**
     * Kept across onCreateView calls, so it has to be detached from its old parent before it is
     * replaced.
     */
    private View fragmentView;

    /**
     * Runs on every resume, so each return to the fragment shows the cached HTML and then fetches
     * it again.
     */
    private void onActivityCrtd() {
        webView = (WebView) fragmentView.findViewById(R.id.webViewSecurity);
        // With no stored row the view stays blank until the response arrives.
        if (SecurityData.getCount() > 0) {
            populateWebView(SecurityData.getSecurityHtml());
        }
        getUsageConditions();
    }

    /**
     * Casts the host to PublicActivity2 to reach its support action bar; a missing host or bar is
     * skipped.
     */
    private void setDisplayHomeAsUpEnabled(boolean value) {
        FragmentActivity activity = getActivity(); // Get the activity of the fragment
        if (activity != null) {
            ActionBar actionBar = ((PublicActivity2) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(value);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity(); // Get the activity of the fragment
        // Inside Private2Activity the toolbar gets the security title and hamburger icon; any
        // other host gets no options menu.
        if (activity instanceof Private2Activity) {
            String title = getResources().getString(R.string.title_tab_security);
            ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) activity, title, null);
        } else {
            // no options menu outside the private area
            setHasOptionsMenu(false);
        }

        // By now onStart has started the spice manager, so the request below can execute.
        onActivityCrtd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SecurityFragment onCreate");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_action_language);
        item.setVisible(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Reattaches a listener to a usage-conditions request still pending after a restart, so
        // its response still fills the view.
        spiceManager.addListenerIfPending(ResponseUsageConditions.class, null, new UsageConditionsRequestListener());
    }


    @Override
    public void onStop() {
        // Stopped on every onStop and started again in onStart.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Null if no fetch was made, for example when onResume never ran.
        if (spiceRequest != null) {
            spiceRequest.cancel();
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "SecurityFragment onCreateView");

        // fragmentView outlives the view hierarchy. It is detached from its old parent before a new
        // one is inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        try {
            fragmentView = inflater.inflate(R.layout.security_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the security layout", e);
            // Rethrown after logging, so an inflation failure still stops view creation.
            throw e;
        }

        if (fragmentView == null) {
            return null;
        }

        return fragmentView;
    }


    /**
     * populates the web view
     *
     * @param html
     *                to be loaded
     */
    private void populateWebView(String html) {
        // With a null base URL, relative links in the HTML have nothing to resolve against; the
        // text is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null,  html, "text/html", "utf-8", null);
    }


    /**
     * performs the request to get the security page html
     */
    private void getUsageConditions() {

        RequestUsageConditions request = new RequestUsageConditions();
        spiceRequest = new BasePostSpiceRequest<>(
                ResponseUsageConditions.class, request,
                getParentFragmentManager(), "json/pub/gen/ucond");
        // Priority 100 is set before execution, together with a single attempt and no retries.
        spiceRequest.setPriority(100);
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest,
                new UsageConditionsRequestListener());
    }


    public void onRequestUsageConditionsComplete(ResponseUsageConditions response) {

        if (response != null)  {

            // A null type marks success; a response with a type set is dropped without changing
            // the view or the store.
            if (response.getType() == null) {
                //success
                populateWebView(response.getUsageConditions());
                // push data to DB
                SecurityData.addSecurityHtml(response.getUsageConditions());
            }

        }
    }



    /**
     * Failures are ignored, so any cached HTML already shown stays on screen.
     */
    private final class UsageConditionsRequestListener implements RequestListener<ResponseUsageConditions> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            //Do nothing
        }

        @Override
        public void onRequestSuccess(ResponseUsageConditions result) {
            onRequestUsageConditionsComplete(result);
        }
    }


}
