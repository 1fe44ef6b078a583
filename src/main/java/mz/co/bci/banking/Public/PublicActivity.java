/*
 * Hosts the public (pre-login) screens as pages of a swipeable pager with a tab strip: login, data
 * update, security, exchange, locations and contacts. onCreate starts the RoboSpice manager. It
 * then either sends a logout request, when launched with the timeout extra, or clears the shared
 * cookie store. After that it shows pending login messages, builds the fragment list and wires it
 * into the pager. The static pager lets other code read the visible page, and the back key, the
 * contacts callback and the logout listener drive navigation or session cleanup through it and the
 * shared cookie manager.
 */
package mz.co.bci.banking.Public;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.Public.data.UpdateDataFragment;
import mz.co.bci.components.Adapters.PublicActivityViewPagerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

public class PublicActivity extends BaseActivity implements ContactsFragment.OnGoToLocationsListener {

    /**
     * Static so getCurrentItem can be called without an instance; it holds the pager of the most
     * recently created activity and stays null until initialisePaging assigns it.
     */
    private static ViewPager mPager;
    /**
     * Pager positions that match the add order in createFragments: 0 is login, 1 is data update
     * and 4 is locations.
     */
    private static final int LOGIN_FRAGMENT_INDEX = 0;
    private static final int DATA_UPDATE_FRAGMENT_INDEX = 1;
    private static final int LOCATIONS_FRAGMENT_INDEX = 4;
    private ArrayList<Fragment> fragments;
    private static String TAG = "PublicActivity";


    LoginFragment loginFragment;
    UpdateDataFragment updateDataFragment;
    ExchangesFragment exchangesFragment;
    LocationsFragment locationsFragment;
    ContactsFragment contactsFragment;
    SecurityFragment securityFragment;

    /**
     * Tied to the activity lifecycle: started in onCreate and stopped in onDestroy. Requests run
     * through an in-memory spice service.
     */
    private SpiceManager spiceManager =new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Throws NullPointerException if called before any PublicActivity has run initialisePaging.
     */
    public static int getCurrentItem()
    {
        return mPager.getCurrentItem();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"PublicActivity onCreate");
        setContentView(R.layout.public_activity_fragment_layout);
        ApplicationClass.initializeSSLContext(this);

        // init Robospice
        spiceManager.start(this);
        // Re-attaches a listener to a logout request still pending in the spice service, for
        // example one sent before the activity was recreated, so its cookie cleanup still runs;
        // null is the cache key.
        spiceManager.addListenerIfPending(ResponseLogout.class,null,new LogoutSpiceRequestListener());

        // After a session timeout the server session is ended first, and the listener clears
        // cookies whether that call succeeds or fails. Otherwise cookies are dropped immediately
        // so no earlier session carries over.
        if (getIntent().getBooleanExtra(ActivitiesWorkFlow.TIMEOUT_TAG,false))
        {
            getLogout();
        }else{
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }


        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG,this);

        // The fragments must exist before initialisePaging, which hands this list to the adapter.
        createFragments();
        initialisePaging();
        //requestPermission for Write de external Storage
        requestPermissions();

        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.transparent_logo);
    }

    /**
     * Runtime permission checks only exist from API 23 (M) on; earlier versions grant
     * WRITE_EXTERNAL_STORAGE at install time. 101 is the request code reported back with the
     * user's answer.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }
        }
    }

    /**
     * Passes the result to every fragment attached to the support FragmentManager. Whichever
     * fragment started the request can pick it out by requestCode, and the others receive it as
     * well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()
             ) {
            fragment.onActivityResult(requestCode,resultCode,data);

        }
    }

    private void initialisePaging() {
        Log.d(TAG,"PublicActivity initialisePaging");
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                super.onPageSelected(position);
                mPager.setCurrentItem(position);

            }
        };

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOnPageChangeListener(onPageChangeListener);

        FragmentManager fm = getSupportFragmentManager();
        // Titles are positional: each string labels the fragment at the same index in fragments,
        // so the two lists must change together.
        PublicActivityViewPagerAdapter viewPagerAdapter =
                new PublicActivityViewPagerAdapter(
                        fm,
                        fragments,
                        this,
                        new String[]{getString(R.string.title_tab_login),
                                     getString(R.string.title_tab_info_update),
                                    getString(R.string.title_tab_security),
                                     getString(R.string.title_tab_exchange),
                                     getString(R.string.title_tab_locations),
                                     getString(R.string.title_tab_contacts)}
                );
        mPager.setAdapter(viewPagerAdapter);
        PagerTabStrip pagerTabStrip = (PagerTabStrip)
                findViewById(R.id.tabstrip);
        pagerTabStrip.setTabIndicatorColor(this
                .getResources().getColor(R.color.bci_orange));
        pagerTabStrip.setTextSize
                (TypedValue.COMPLEX_UNIT_SP, 14);
        // Applies the bundled font to the tab strip's title TextViews; each child loads its own
        // Typeface from assets.
        for (int i = 0; i < pagerTabStrip.getChildCount(); i++) {
            View nextChild = pagerTabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;

                textViewToConvert.setTypeface(Typeface.createFromAsset(this.getAssets(),
                        "fonts/font.ttf"));
            }
        }




    }
    /**
     * On the data update page, back first steps through that fragment's inner screens, and from
     * its first screen it returns to the login page instead of leaving. On every other page the
     * default back handling applies.
     */
    @Override
    public void onBackPressed() {
        Log.i("PublicActivity","onBackPressed");
        if (mPager.getCurrentItem()==DATA_UPDATE_FRAGMENT_INDEX) {
            if(updateDataFragment.hasPreviousFragment())
            {
                updateDataFragment.goBack();
            }else{
                mPager.setCurrentItem(LOGIN_FRAGMENT_INDEX);
            }

        }else{
            super.onBackPressed();
        }
    }

    /**
     * Stops the spice manager only if it was started, before the superclass tears down the
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // A null language is treated as Portuguese. The language icon shows the other language the
        // user can switch to: "pt" shows the English icon, and anything else shows the Portuguese
        // one.
        String language=ServiceInfoData.getLanguage();
        if (language==null)
        {
            language="pt";
        }


        if (language.equalsIgnoreCase("pt"))
        {
            menu.findItem(R.id.menu_action_language).setIcon(R.drawable.ic_eng_new);
        }else{
            menu.findItem(R.id.menu_action_language).setIcon(R.drawable.ic_pt_new);
        }

        return true;
    }

    /**
     * Keep this add order in step with the index constants and the title array in
     * initialisePaging.
     */
    private void createFragments() {
        Log.d(TAG,"PublicActivity createFragments");

        loginFragment=new LoginFragment();
        updateDataFragment=new UpdateDataFragment();
        exchangesFragment=new ExchangesFragment();
        locationsFragment=new LocationsFragment();
        contactsFragment=new ContactsFragment();
        securityFragment=new SecurityFragment();

        fragments=new ArrayList<Fragment>();
        fragments.add(loginFragment);
        fragments.add(updateDataFragment);
        fragments.add(securityFragment);
        fragments.add(exchangesFragment);
        fragments.add(locationsFragment);
        fragments.add(contactsFragment);



    }

    /**
     * Only switches the pager to the locations page; the coordinates are logged but not passed on
     * here.
     */
    @Override
    public void onGoToLocations(String locationsFragment, String latitude, String longitude) {
        Log.d(TAG,"PublicActivity onGoToLocations: "+latitude +", "+ longitude);
        mPager.setCurrentItem(LOCATIONS_FRAGMENT_INDEX);
    }




    /**
     * Clears the shared cookie store once logout finishes, on success and on failure alike, so no
     * session cookies survive; progress updates are ignored.
     */
    private final class LogoutSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseLogout> {

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

        }

        @Override
        public void onRequestFailure(SpiceException e) {
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        @Override
        public void onRequestSuccess(ResponseLogout responseLogout) {
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }
    }

    /**
     * Posts a new RequestLogout to json/priv/cust/lout with no retry policy, so a failed call goes
     * to the listener once and is not retried.
     */
    private void getLogout(){
        RequestLogout logout = new RequestLogout();


        BasePostSpiceRequest<ResponseLogout> request =
                new BasePostSpiceRequest<>(ResponseLogout.class,logout,getSupportFragmentManager(), "json/priv/cust/lout");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new LogoutSpiceRequestListener());


    }
}
