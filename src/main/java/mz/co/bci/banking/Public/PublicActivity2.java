/*
 * Hosts the public (pre-login) screens in a ViewPager linked to a Material TabLayout with seven
 * icon tabs: login, data update, credit simulator, exchange, security, locations and contacts.
 * onCreate builds the fragments through getFragments, attaches the adapter, and labels and tints
 * each tab. It then starts RoboSpice and either sends a logout, when launched with the timeout
 * extra, or clears the shared cookie store. The tab listener restyles the strip on each selection
 * and sets the toolbar title. Back handling walks the inner steps of the data update and simulator
 * pages before leaving.
 */
package mz.co.bci.banking.Public;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.Private.SatisfactionSurvey.SatisfactionSurveyFragment;
import mz.co.bci.banking.Public.data.UpdateDataFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.main.SectionsPagerAdapter;

public class PublicActivity2 extends BaseActivity implements ContactsFragment.OnGoToLocationsListener {

    /**
     * Static so getCurrentItem works without an instance. onDestroy clears it only while it still
     * points at this activity's pager, so a newer instance's pager is kept.
     */
    private static ViewPager viewPager;
    /**
     * Pager indices used by back handling. LOCATIONS_FRAGMENT_INDEX is public for other classes,
     * while this class navigates to locations through locationMenuPosition.
     */
    private static final int LOGIN_FRAGMENT_INDEX = 0;
    private static final int DATA_UPDATE_FRAGMENT_INDEX = 1;
    private static final int SIMULATE_CREDIT_FRAGMENT_INDEX = 2;
    public static final int LOCATIONS_FRAGMENT_INDEX = 4;
    private static String TAG = "PublicActivity";
    /**
     * Tab positions that match the add order in getFragments: the tab at index n shows the
     * fragment added n-th.
     */
    private final int loginMenuPosition = 0;
    private final int dataUpdateMenuPosition = 1;
    private final int creditSimulatorMenuPosition = 2;
    private final int exchangeMenuPosition = 3;
    private final int securityMenuPosition = 4;
    private final int locationMenuPosition = 5;
    private final int callMenuPosition = 6;
    private TabLayout tabs;
    private ColorFilter colorFilter;
    LoginFragment loginFragment;
    UpdateDataFragment updateDataFragment;
    ExchangesFragment exchangesFragment;
    LocationsFragment locationsFragment;
    ContactsFragment contactsFragment;
    SecurityFragment securityFragment;
    SimulatorContainerFragment simulatorFragment;
    /**
     * Tracks whether the login tab's orange background is showing; it is read when the icons are
     * tinted in onCreate.
     */
    private boolean isOrangeTabSelected = false;

    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Throws NullPointerException when no pager is set, for example before onCreate or after
     * onDestroy has cleared it.
     */
    public static int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbarlayout_tool_bar);
        setSupportActionBar(toolbar);
        getWindow().setStatusBarColor(getResources().getColor(R.color.bci_yellow));


        // getFragments must run here because it also fills the fragment fields that
        // initHeaderTitle and onBackPressed use later.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this,
                getSupportFragmentManager(), getFragments());


        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's pages, so the getTabAt calls below
        // rely on the adapter exposing all seven fragments.
        tabs.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);

        // Tablets are locked to landscape, decided by a resource boolean.
        final boolean tablet = getResources().getBoolean(R.bool.isTablet);
        if (tablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppBarLayout tabLayoutAppBar = (AppBarLayout) toolbar.findViewById(R.id.appBarLayout);


        // Each tab event hides the soft keyboard from whichever view has focus, so input opened on
        // one page doesn't stay up over another.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View view = getCurrentFocus();
                if (view != null)
                    hiddenKeyboard(view);

                int position = tab.getPosition();
                Drawable icon = tab.getIcon();
                // All icons are first reset to opaque white; the non-login branch then overrides
                // them with opaque gray (105,105,105).
                initColors(new int[]{255,255,255,255});

                // The login tab gets an orange strip with white text. Any other tab gets a white
                // strip with gray labels and an orange label for the selected tab.
                if (position == 0) {

                    tabs.setBackground(getDrawable(R.drawable.activity_main_orange_bg));
                    isOrangeTabSelected = true;
                    tabs.setTabTextColors(getColor(R.color.white), getColor(R.color.white));
                } else {
                    tabs.setBackground(getDrawable(R.drawable.activity_main_white_bg));
                    isOrangeTabSelected = false;
                    initColors(new int[]{255,105,105,105});
                    tabs.setTabTextColors(getColor(R.color.gray_color), getColor(R.color.bci_orange));
                }

                // The selected icon is tinted orange (255,163,2) and its earlier filter is kept in
                // colorFilter. mutate gives the drawable its own state so the tint doesn't spread
                // to other users of the same resource.
                if (icon != null) {

                    colorFilter = icon.getColorFilter();
                    icon.mutate().setColorFilter(Color.argb(255, 255, 163, 2), PorterDuff.Mode.SRC_IN);
                    tabs.getTabAt(position).setIcon(icon);
                }


                // initHeaderTitle skips the title change until the login fragment is attached.
                initHeaderTitle(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View view = getCurrentFocus();
                if (view != null)
                    hiddenKeyboard(view);

                int position = tab.getPosition();
                Drawable icon = tab.getIcon();

                // An unselected icon returns to near-white (251,251,251), the same tint used at
                // startup.
                int color = Color.argb(255, 251, 251, 251);

                if (icon != null) {
                    icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    tabs.getTabAt(position).setIcon(icon);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                View view = getCurrentFocus();
                if (view != null)
                    hiddenKeyboard(view);
            }
        });

        // Labels and icons are set by position constant, so they must follow the getFragments
        // order (for example, tab 2 is the simulator and tab 4 is security).
        tabs.getTabAt(loginMenuPosition).setIcon(R.drawable.ic_home_2);
        tabs.getTabAt(loginMenuPosition).setText(R.string.title_tab_init);
        tabs.getTabAt(securityMenuPosition).setIcon(R.drawable.padlock);
        tabs.getTabAt(securityMenuPosition).setText(R.string.title_tab_security);
        tabs.getTabAt(exchangeMenuPosition).setIcon(R.drawable.shuffle);
        tabs.getTabAt(exchangeMenuPosition).setText(R.string.title_tab_exchange);
        tabs.getTabAt(locationMenuPosition).setIcon(R.drawable.pin);
        tabs.getTabAt(locationMenuPosition).setText(R.string.title_tab_locations);
        tabs.getTabAt(dataUpdateMenuPosition).setIcon(R.drawable.person_search);
        tabs.getTabAt(dataUpdateMenuPosition).setText(R.string.title_tab_info_update);
        tabs.getTabAt(callMenuPosition).setIcon(R.drawable.call);
        tabs.getTabAt(callMenuPosition).setText(R.string.title_tab_contacts);
        tabs.getTabAt(creditSimulatorMenuPosition).setIcon(R.drawable.ic_simulator_3);
        tabs.getTabAt(creditSimulatorMenuPosition).setText(R.string.credit_simulator_title);

        // Initial tint for all seven tabs: near-white (251) unless the orange flag is already set,
        // in which case pure white. getIcon is dereferenced directly, so each tab needs the icon
        // set above.
        for (int c = 0; c <= callMenuPosition; c++) {

            if (tabs.getTabAt(c) != null) {

                int color = Color.argb(255, 255, 255, 255);
                if (!isOrangeTabSelected) {

                    color = Color.argb(255, 251, 251, 251);
                }
                tabs.getTabAt(c).getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);


            }

        }


        // init Robospice
        spiceManager.start(this);
        // Re-attaches the logout listener to a logout request still pending in the spice service,
        // for example one started before recreation; null is the cache key. The manager has to be
        // started first.
        spiceManager.addListenerIfPending(ResponseLogout.class, null, new LogoutSpiceRequestListener());

        // With the timeout extra the server logout runs and the listener decides what happens to
        // the cookies; otherwise the cookie store is cleared at once.
        if (getIntent().getBooleanExtra(ActivitiesWorkFlow.TIMEOUT_TAG, false)) {
            getLogout();
        } else {
            CommunicationCenter.msCookieManager.getCookieStore().removeAll();
        }

        requestPermissions();


        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG, this);
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));

        // Tab 0's icon gets a translucent (alpha 100) light-gray tint on top of the startup tint;
        // both setIcon calls target the same tab.
        TabLayout.Tab tab = tabs.getTabAt(0);
        if (tab != null) {
            Drawable tabIcon = tab.getIcon();
            if (tabIcon != null) {
                tabIcon.mutate().setColorFilter(Color.argb(100, 240, 240, 240), PorterDuff.Mode.SRC_IN);
                tab.setIcon(tabIcon);
                tabs.getTabAt(0).setIcon(tabIcon);
            }

        }

    }

    /**
     * Stops the spice manager if it was started, and drops the static pager reference when it
     * belongs to this activity, so the destroyed view isn't held.
     */
    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        if (viewPager != null && viewPager == findViewById(R.id.view_pager)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    /**
     * arr holds alpha, red, green and blue in that order; for example, {255,105,105,105} gives
     * opaque gray. requireNonNull makes a tab without an icon throw NullPointerException instead
     * of being skipped.
     */
    private void initColors(int[] arr) {

        for (int c = 0; c <= callMenuPosition; c++) {

            if (tabs.getTabAt(c) != null) {

                int color = Color.argb(arr[0], arr[1], arr[2], arr[3]);
                Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(c)).getIcon()).mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }


    /**
     * Uses the login fragment's activity as the toolbar host and returns without a title while
     * that fragment is unattached. The cases follow the tab positions; a position outside 0..6
     * leaves the title unchanged.
     */
    private void initHeaderTitle(int position) {

        FragmentActivity activity = loginFragment.getActivity();

        if (null == activity) return;

        switch (position) {
            case 0:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.title_tab_login));
                break;

            case 1:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.update_data_title));
                break;
            case 2:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.credit_simulator_title));
                break;
            case 3:

                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.side_menu_section4_3));

                break;
            case 4:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.side_menu_section4_4));

                break;
            case 5:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.side_menu_section4_1));

                break;

            case 6:
                ActionBarTitle.setPublicToolBarTitle((AppCompatActivity) activity,
                        getResources().getString(R.string.side_menu_section4_2));

                break;


        }


    }

    /**
     * Looks the pager up again in this activity's layout when the static field is null, for
     * example after onDestroy cleared it.
     */
    public ViewPager getViewPager() {

        if (viewPager == null) {

            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }

        return viewPager;
    }

    /**
     * Uses the focused view only for its window token; flag 0 places no restriction, so the
     * keyboard is hidden however it was opened.
     */
    private void hiddenKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // A null language falls back to "pt". The language icon shows the other language: "pt"
        // shows the English icon, anything else the Portuguese one.
        String language = ServiceInfoData.getLanguage();
        if (language == null) {

            language = "pt";
        }


        if (language.equalsIgnoreCase("pt")) {

            menu.findItem(R.id.menu_action_language).setIcon(R.drawable.ic_eng_new);
        } else {

            menu.findItem(R.id.menu_action_language).setIcon(R.drawable.ic_pt_new);
        }

        return true;
    }

    /**
     * Creates fresh fragments and keeps references in the fields. The list order defines tab
     * positions 0 to 6: login, data update, simulator, exchange, security, locations, contacts.
     */
    private ArrayList<Fragment> getFragments() {

        loginFragment = new LoginFragment();
        updateDataFragment = new UpdateDataFragment();
        simulatorFragment = new SimulatorContainerFragment();
        securityFragment = new SecurityFragment();
        exchangesFragment = new ExchangesFragment();
        locationsFragment = new LocationsFragment();
        contactsFragment = new ContactsFragment();

        ArrayList<Fragment> list = new ArrayList<>();

        list.add(loginFragment);
        list.add(updateDataFragment);
        list.add(simulatorFragment);
        list.add(exchangesFragment);
        list.add(securityFragment);
        list.add(locationsFragment);
        list.add(contactsFragment);

        return list;
    }

    /**
     * Switches to position 5, where getFragments placed the locations fragment; the coordinates
     * are only logged.
     */
    @Override
    public void onGoToLocations(String locationsFragment, String latitude, String longitude) {
        Log.d(TAG, "PublicActivity onGoToLocations: " + latitude + ", " + longitude);
        viewPager.setCurrentItem(locationMenuPosition);
    }

    /**
     * Example traces. On data update (1) with inner history, goBack runs and the page stays 1, so
     * the later checks neither enter the simulator branch nor call super. On data update without
     * history, the pager jumps to login and returns. On the simulator (2) with history, goBack
     * keeps page 2. On the simulator without history, the pager moves to 1, and because the final
     * check reads the new page, super is skipped too. Only other pages reach the default back
     * action.
     */
    @Override
    public void onBackPressed() {
        Log.i("PublicActivity", "onBackPressed");
        if (viewPager.getCurrentItem() == DATA_UPDATE_FRAGMENT_INDEX) {
            if (updateDataFragment.hasPreviousFragment()) {
                updateDataFragment.goBack();
            } else {
                viewPager.setCurrentItem(LOGIN_FRAGMENT_INDEX);
                return;
            }
        }

        if (viewPager.getCurrentItem() == SIMULATE_CREDIT_FRAGMENT_INDEX) {

            if (simulatorFragment.hasPreviousFragment()) {

                simulatorFragment.goBack();
            } else {

                viewPager.setCurrentItem(DATA_UPDATE_FRAGMENT_INDEX);
            }

        }

        if (viewPager.getCurrentItem() != DATA_UPDATE_FRAGMENT_INDEX &&
                viewPager.getCurrentItem() != SIMULATE_CREDIT_FRAGMENT_INDEX) {

            super.onBackPressed();
        }
    }


    /**
     * Progress updates are ignored, and a failure always clears the cookies.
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

            // When the server requires a satisfaction survey, an Intent naming
            // SatisfactionSurveyFragment is started and the session cookies are left in place;
            // otherwise they are cleared.
            if (responseLogout.isMustAnswerSurvey()) {

                Intent intent = new Intent(getApplicationContext(), SatisfactionSurveyFragment.class);
                startActivity(intent);
            } else {
                CommunicationCenter.msCookieManager.getCookieStore().removeAll();
            }
        }
    }

    /**
     * Posts a RequestLogout to json/priv/cust/lout with no retry policy, so a single failure goes
     * straight to the listener.
     */
    private void getLogout() {

        RequestLogout logout = new RequestLogout();
        BasePostSpiceRequest<ResponseLogout> request =
                new BasePostSpiceRequest<>(ResponseLogout.class,
                        logout, getSupportFragmentManager(), "json/priv/cust/lout");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new LogoutSpiceRequestListener());
    }

    /**
     * Asks for external storage write access whenever it is not granted, using request code 101.
     * No SDK check is made here; ContextCompat and ActivityCompat handle versions from before
     * runtime permissions.
     */
    private void requestPermissions() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }
    }












}
