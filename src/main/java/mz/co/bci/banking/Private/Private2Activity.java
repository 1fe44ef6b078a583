/*
 * Runs the logged-in area of the app: a navigation drawer driven by a NavController, a toolbar,
 * and a custom drawer header showing the user's name, a messages link and a logout button.
 * onCreate wires everything together. It starts the SpiceManager, reattaches any pending logout
 * request, builds the header and navigation setup, and hides drawer items according to the user
 * type and service properties. Drawer taps go through onNavigationItemSelected, which navigates,
 * stores the item title in the static fragmentTitle and keeps exactly one item checked. The header
 * messages link swaps fragments directly and sets wasMessageClicked so the drawer logic can tell
 * what happened.
 */
package mz.co.bci.banking.Private;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.HashMap;
import java.util.Map;

import mz.co.bci.R;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragment;
import mz.co.bci.banking.Private.Messages.MessagesComposeFragment;
import mz.co.bci.banking.Private.Messages.MessagesFragment;
import mz.co.bci.banking.Private.Messages.MessagesFragmentTablet;
import mz.co.bci.banking.Private.SatisfactionSurvey.SatisfactionSurveyFragment;
import mz.co.bci.banking.Public.ContactsFragment;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.ServicePropertiesHelper;

public class Private2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ContactsFragment.OnGoToLocationsListener {

    private DrawerLayout mDrawerLayout;
    private ActionBar actionBar;
    private AppBarConfiguration mAppBarConfiguration;
    private PersistentData persistentData;
    private TextView textViewTitle;
    /**
     * Static, so it is shared by every instance. onNavigationItemSelected writes it and
     * onCreateOptionsMenu reads it back to restore the toolbar title.
     */
    private static String fragmentTitle;
    private NavigationView navigationView;
    private NavController navController;
    /**
     * Becomes true once the header messages link is used, and nothing here sets it back. After
     * that, onNavigationItemSelected no longer ignores taps on an already checked item.
     */
    private boolean wasMessageClicked = false;

    /**
     * Must be started before any execute call, which happens in onCreate, and stopped in
     * onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        persistentData = PersistentData.getSingleton();
        spiceManager.start(this);
        // Registered after start so that a logout request still pending under a null cache key,
        // for example across a recreation, reports to a fresh listener.
        spiceManager.addListenerIfPending(ResponseLogout.class, null, new LogoutSpiceRequestListener());
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The header is inflated on its own and added at the addHeaderView call, so its views are
        // looked up on headerView rather than on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.nav_header_private2, null);
        LinearLayout linearLayoutOut = headerView.findViewById(R.id.linearLayoutOut);
        LinearLayout linearLayoutMessages = headerView.findViewById(R.id.linear_layout_msg);
        User user = persistentData.getUser();
        TextView textViewUsername = headerView.findViewById(R.id.textViewUsername);
        TextView textViewMessage = headerView.findViewById(R.id.textViewMessage);
        // Assumes PersistentData holds a user, since user is dereferenced without a null check. A
        // null or empty name falls back to the noname string.
        if (textViewUsername != null) {
            if (user.isNewMsg()) {
                textViewMessage.setText(getString(R.string.side_menu_new_message));
            } else {
                textViewMessage.setText(getString(R.string.messages_title));
            }

            if (user.getName() != null && !user.getName().isEmpty()) {
                textViewUsername.setText(user.getName());
            } else {
                textViewUsername.setText(getString(R.string.noname));
            }
        } else {
            textViewMessage.setText(getString(R.string.messages_title));
        }
        linearLayoutOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestLogout requestLogout = new RequestLogout();
                // Each click builds a new POST of an empty RequestLogout to the cust/lout path.
                BasePostSpiceRequest<ResponseLogout> logoutSpiceRequest = new BasePostSpiceRequest<>(ResponseLogout.class, requestLogout, getSupportFragmentManager(), "json/priv/cust/lout");
                // A null retry policy means a failed logout is not retried and goes straight to
                // onRequestFailure.
                logoutSpiceRequest.setRetryPolicy(null);
                spiceManager.execute(logoutSpiceRequest, new Private2Activity.LogoutSpiceRequestListener());
            }
        });

        navigationView.addHeaderView(headerView);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // No top-level destination ids are given, only the drawer layout.
        mAppBarConfiguration = new AppBarConfiguration.Builder()
                .setDrawerLayout(mDrawerLayout)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        // setupWithNavController installs its own item listener, which the
        // setNavigationItemSelectedListener call below replaces. Drawer taps therefore reach
        // onNavigationItemSelected, which calls NavigationUI.onNavDestinationSelected itself.
        NavigationUI.setupWithNavController(navigationView, navController);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is replaced by a menu icon, and onOptionsItemSelected opens the drawer
            // for android.R.id.home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_toggle);
        }

        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setCheckedItem(0);
        navigationView.getMenu().getItem(0);

        // For users of type 1, the ninth entry (index 8) of the first group's submenu is hidden.
        // This needs that group to have a submenu with at least nine entries.
        if ((navigationView.getMenu().getItem(0) != null)
            && (navigationView.getMenu().getItem(0).getSubMenu().getItem(8) != null)
            && (user.getType() == 1))
            navigationView.getMenu().getItem(0).getSubMenu().getItem(8).setVisible(false);

        // Tablets show the tablet messages fragment, phones the phone one; both replace the nav
        // host content.
        final View.OnClickListener messageItemClickListener = new View.OnClickListener() {
            // Hold the fragments from the latest click. The current nav host fragment and the new
            // messages fragment go to ActivitiesWorkFlow.switchToFragment, outside the
            // NavController.
            Fragment fragment;
            Fragment messageFragment;

            @Override
            public void onClick(View view) {
                // If tablet view
                if (getResources().getBoolean(R.bool.isTablet)) {
                    fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    messageFragment = new MessagesFragmentTablet();
                } else {
                    fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    messageFragment = new MessagesFragment();
                }

                ActivitiesWorkFlow.switchToFragment(Private2Activity.this, fragment, messageFragment, null, false, null);

                wasMessageClicked = true;
                mDrawerLayout.closeDrawers();
                // Messages is not a drawer item, so every checked item is cleared to leave none
                // highlighted.
                disSelectIntegratedPositionMenuItem();
            }
        };

        linearLayoutMessages.setOnClickListener(messageItemClickListener);

        // Runs last, after the menu has been populated and the type-based hiding done.
        hideMenuItems();
    }

    /**
     * Reports logout progress and handles the logout result.
     */
    private final class LogoutSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseLogout> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed logout still clears the user and returns to the public area, so the session
            // ends locally whatever the server says.
            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(getBaseContext());
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, Private2Activity.this);
        }

        @Override
        public void onRequestSuccess(ResponseLogout responseLogout) {
            // When the response asks for the survey, the survey screen starts and the user is not
            // cleared here. In every other case, including a null response, the user is cleared
            // and the public area opens.
            if ((responseLogout != null) && responseLogout.isMustAnswerSurvey()) {
                Intent intent = new Intent(getApplicationContext(), SatisfactionSurveyFragment.class);
                startActivity(intent);
            } else {
                persistentData.setUser(null);
                ActivitiesWorkFlow.publicActivity(getApplicationContext());
            }
        }
    }

    /**
     * Only the submenus of first-level items are visited. Items missing from the state map keep
     * their current visibility. For example, the map {nav_satisfaction_survey: false} hides that
     * one item and leaves the rest untouched.
     */
    private void hideMenuItems() {
        // Obter estados (visible/invisible) dos items do menu
        final Map<Integer, Boolean> menuItemsState = getMenuItemsState();

        final Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                final SubMenu subMenu = menuItem.getSubMenu();
                if (subMenu != null) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        if (subMenuItem != null && menuItemsState.get(subMenuItem.getItemId()) != null)
                            subMenuItem.setVisible(Boolean.TRUE.equals(menuItemsState.get(subMenuItem.getItemId())));
                    }
                }
            }

        }
    }

    private Map<Integer, Boolean> getMenuItemsState() {
        Map<Integer, Boolean> menuItemsState = new HashMap<>();

        // The survey item is visible only when the service property for the survey answer endpoint
        // is marked active.
        final boolean surveyVisible = ServicePropertiesHelper.checkBooleanServiceProperty
                ("/json/priv/survey/answer", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE);
        menuItemsState.put(R.id.nav_satisfaction_survey, surveyVisible);

        return menuItemsState;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity; it only opens the drawer.
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.private2, menu);

            // Every first-level item is assumed to have a submenu, because getSubMenu() is
            // dereferenced without a check.
            int sizeItem = navigationView.getMenu().size();
            for (int j = 0; j < sizeItem; j++) {
                MenuItem menuItem = navigationView.getMenu().getItem(j);
                int sizeSubItem = menuItem.getSubMenu().size();
                for (int s = 0; s < sizeSubItem; s++) {
                    if (menuItem.getSubMenu().getItem(s).isChecked()) {
                        textViewTitle = findViewById(R.id.actionBarTitle);
                        // The title is replaced only when the toolbar currently shows the messages
                        // title and the checked item is not messages. For example, if the toolbar
                        // reads the messages title and the checked item is "X", the title becomes
                        // fragmentTitle, the title of the last selected item.
                        if (textViewTitle.getText().toString().equalsIgnoreCase(getString(R.string.messages_title))) {
                            //só para titulos que não sejam messagens altera senão permanece.
                            if (!menuItem.getSubMenu().getItem(s).getTitle().toString().equals(getString(R.string.messages_title))) {
                                textViewTitle.setText(fragmentTitle);
                            }
                        }
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Falls back to the default up handling when the NavController cannot go up.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs rather than a chain, and the method returns true for every
        // item, so the superclass never sees options items.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);
        }

        if (item.getItemId() == R.id.menu_action_filters) {
            // The filters layout exists only in some fragments. When present it toggles between
            // VISIBLE and GONE.
            LinearLayout linearLayout = findViewById(R.id.filtersMainLayout);
            if (linearLayout != null) {
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (item.getItemId() == R.id.menu_action_new_message) {
            Intent intent = new Intent(this, MessagesComposeFragment.class);
            startActivity(intent);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes first, so even an ignored tap closes it.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // Re-tapping the checked item does nothing and returns false, unless the messages link has
        // been used.
        if (item.isChecked() && !wasMessageClicked) {
            return false;
        }

        // Navigation happens before the title and check state are updated, and its result is what
        // the method returns.
        boolean returnValue = NavigationUI.onNavDestinationSelected(item, navController);

        fragmentTitle = item.getTitle().toString();

        // After the messages link, a home item swaps IntegratedPositionFragment in directly,
        // because the NavController did not track the messages fragment.
        if ((item.getItemId() == android.R.id.home) && wasMessageClicked) {
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment integratedPositionFragment = new IntegratedPositionFragment();
            ActivitiesWorkFlow.switchToFragment(Private2Activity.this, navHostFragment, integratedPositionFragment, null, false, null);
            mDrawerLayout.closeDrawers();
        }

        // Clears every submenu item and then checks the tapped one, so only one item across all
        // groups stays checked.
        int sizeItem = navigationView.getMenu().size();
        for (int j = 0; j < sizeItem; j++) {
            MenuItem menuItem = navigationView.getMenu().getItem(j);
            int sizeSubItem = menuItem.getSubMenu().size();
            for (int s = 0; s < sizeSubItem; s++) {
                menuItem.getSubMenu().getItem(s).setChecked(false);
            }
        }
        item.setChecked(true);
        return returnValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same clearing as in onNavigationItemSelected, but it tolerates null items and submenus and
     * checks nothing afterwards.
     */
    private void disSelectIntegratedPositionMenuItem() {
        int sizeItem = navigationView.getMenu().size();
        for (int j = 0; j < sizeItem; j++) {
            MenuItem menuItem = navigationView.getMenu().getItem(j);
            if ((menuItem != null) && (menuItem.getSubMenu() != null)) {
                for (int s = 0; s < menuItem.getSubMenu().size(); s++) {
                    if (menuItem.getSubMenu().getItem(s).isChecked()) {
                        menuItem.getSubMenu().getItem(s).setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, pairing with the start call in onCreate.
        spiceManager.shouldStop();
        super.onDestroy();
    }

    private void publicSatetus() {
    }

    @Override
    public void onGoToLocations(String s, String street, String city) {
    }
}
