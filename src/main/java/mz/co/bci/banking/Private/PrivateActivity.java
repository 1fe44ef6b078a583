/*
 * Runs the signed-in banking screen: a side drawer of service entries, a content frame that shows
 * one fragment at a time, and a logout request. onCreate starts the SpiceManager, builds the
 * drawer through initNavDrawerBar and initMenu, then chooses the first fragment from the launching
 * intent. A drawer click maps the list position to a phone or tablet fragment and hands it to
 * ActivitiesWorkFlow.switchFragment, with a title string and sometimes a tag that
 * onPrepareOptionsMenu later reads to trim the action bar. Logout, whether it succeeds or fails,
 * clears the stored user and passes control to ActivitiesWorkFlow.publicActivity. The drawer views
 * and adapter sit in static fields, so onDestroy clears them only when they belong to the instance
 * being destroyed.
 */
package mz.co.bci.banking.Private;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mz.co.bci.Private.PrePaidCard.Details.PrePaidCardsDetailsFragment;
import mz.co.bci.Private.PrePaidCard.Details.PrePaidCardsDetailsFragmentTablet;
import mz.co.bci.R;
import mz.co.bci.banking.Private.CardAccounts.CardAccountsFragment;
import mz.co.bci.banking.Private.CardAccounts.CardAccountsFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CardOperationsMenuFragment;
import mz.co.bci.banking.Private.CardOperations.CardOperationsMenuFragmentTablet;
import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountsFragment;
import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountsFragmentTablet;
import mz.co.bci.banking.Private.DebitCards.DebitCardsFragment;
import mz.co.bci.banking.Private.DebitCards.DebitCardsFragmentTablet;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragment;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragmentTablet;
import mz.co.bci.banking.Private.Messages.MessagesFragment;
import mz.co.bci.banking.Private.Messages.MessagesFragmentTablet;
import mz.co.bci.banking.Private.NewServices.NewServicesMenuFragment;
import mz.co.bci.banking.Private.NewServices.NewServicesMenuFragmentTablet;
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricFragment;
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricFragmentTablet;
import mz.co.bci.banking.Private.PendingOperations.ConfirmExtensionPendingOperationsFragmentTablet;
import mz.co.bci.banking.Private.PendingOperations.PendingOperationsFragment;
import mz.co.bci.banking.Private.Personalization.ChangeConfirmationCodeFragment;
import mz.co.bci.banking.Private.Personalization.ChangePasswordFragment;
import mz.co.bci.banking.Private.Personalization.ManageBeneficiariesFragment;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardMenuFragment;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardMenuFragmentTablet;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragment;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragmentTablet;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsMenuFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsMenuFragmentTablet;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsFragment;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsFragmentTablet;
import mz.co.bci.banking.Private.ServicePayments.PaymentsMenuFragment;
import mz.co.bci.banking.Private.ServicePayments.PaymentsMenuFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersMenuFragment;
import mz.co.bci.banking.Private.Transfers.TransfersMenuFragmentTablet;
import mz.co.bci.banking.Private.Vouchers.VoucherPurchaseFragment;
import mz.co.bci.banking.Public.ContactsFragment;
import mz.co.bci.banking.Public.ExchangesFragment;
import mz.co.bci.banking.Public.LocationsFragment;
import mz.co.bci.banking.Public.SecurityFragment;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.Adapters.SideMenuAdapter;
import mz.co.bci.components.Object.SideMenuItem;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.RequestObjects.RequestLogout;
import mz.co.bci.jsonparser.Responseobjs.ResponseLogout;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.ServicePropertiesHelper;

/**
 * Builds on SessionActivity. The drawer state is static, so selectItem can be called without an
 * instance, as long as some live instance has run initNavDrawerBar.
 */
public class PrivateActivity extends SessionActivity {

	private final static String           TAG          = "PrivateActivity";
    /**
     * Reassigned by each addSectionMenu call, so once initMenu finishes it holds only the keys of
     * the last section added.
     */
    private String[]                      menuItems;
    /**
     * These drawer fields are static, so they are shared by every instance and hold whatever the
     * latest initNavDrawerBar call set, until that instance is destroyed. The static selectItem
     * depends on that call having run.
     */
    private static LinearLayout           mDrawerListLayout;
    private static DrawerLayout           mDrawerLayout;
    private static ListView               mDrawerList;
    private static SideMenuAdapter        mAdapter;
    /**
     * The shared PersistentData singleton, assigned in onCreate before initNavDrawerBar reads the
     * user from it.
     */
    private PersistentData                persistentData;
    /**
     * Static, and reassigned from persistentData on each onCreate, so all instances see the latest
     * map.
     */
    private static HashMap<String, HashMap<String, String>> serviceProperties;
    /**
     * Cached from R.bool.isTablet in onCreate and read by the drawer click handler; onCreate and
     * the messages click read the resource directly instead.
     */
    private boolean                       tabletSize;
    /**
     * One manager per activity instance. Requests run only between start in onCreate and
     * shouldStop in onDestroy.
     */
    private final SpiceManager            spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "PrivateActivity onCreate");

        spiceManager.start(this);
        // The manager must be started before this call. It reattaches a listener to a logout
        // request still pending from an earlier instance, matched by ResponseLogout and a null
        // cache key, so that its result still clears the user and leaves the screen.
        spiceManager.addListenerIfPending(ResponseLogout.class, null, new LogoutSpiceRequestListener());

        tabletSize     = getResources().getBoolean(R.bool.isTablet);

        // The layout must be set before initNavDrawerBar and the findViewById calls below, or they
        // would find no views.
        setContentView(R.layout.private_activity_fragment_layout);

        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        persistentData   = PersistentData.getSingleton();
        // Read after the singleton is fetched; initNavDrawerBar then reads the user from the same
        // object.
        serviceProperties= persistentData.getServiceProperties();

        // Has to run before the messages click listener below can fire, since that listener uses
        // the static mAdapter and mDrawerLayout that this call assigns.
        initNavDrawerBar();

        Intent i = getIntent();

		if(i != null){
			// Only presence matters. Any non-null extra, even an empty string, opens the
			// operations history; a null extra opens the integrated position.
			final String integratedPositionTag = i.getStringExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_TAG);

			final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);

			// Clears whatever views the frame already holds before a fragment is put into it.
			frameLayout.removeAllViews();

			if(integratedPositionTag == null) {
				Fragment fragment;

				if (getResources().getBoolean(R.bool.isTablet)) {
					fragment = new IntegratedPositionFragmentTablet();
					Log.d(TAG, "TABLET");
				} else {
					fragment = new IntegratedPositionFragment();
					Log.d(TAG, "PHONE");
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Replaced with no tag, so onPrepareOptionsMenu sees a null tag and hides every
				// action item.
				fragmentTransaction.replace(R.id.content_frame, fragment);
				fragmentTransaction.commit();
			}
			else {
				// Unlike the drawer entry for the same screen, this path always uses the phone
				// fragment, whatever the form factor.
				OperationsHistoricFragment operationsHistoricFragment = new OperationsHistoricFragment();

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, operationsHistoricFragment);
				fragmentTransaction.commit();
			}
		}

		LinearLayout sideMenuUser = (LinearLayout)findViewById(R.id.sideMenuUser);
		sideMenuUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout mailBoxUser = (LinearLayout) findViewById(R.id.linearLayoutSideMenuMessages);
		mailBoxUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The fragment now in the frame is passed along so switchFragment knows which
				// screen it is replacing.
				Fragment currentFragment   = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				Fragment messagesFragment;

                if(getResources().getBoolean(R.bool.isTablet))
                    messagesFragment = new MessagesFragmentTablet();
                else
                    messagesFragment = new MessagesFragment();

				// The messages screen is tagged MESSAGES_TAG, so onPrepareOptionsMenu keeps the
				// new message action and hides only filters.
				ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, messagesFragment, ActivitiesWorkFlow.MESSAGES_TAG,
						                          getResources().getString(R.string.messages_title), null, false, null);

				// Messages is not a row in the drawer list, so -1 clears the highlighted position
				// before the drawer closes.
				mAdapter.setPosition(-1);
				mDrawerLayout.closeDrawers();
			}
		});


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.v(TAG, "PrivateActivity onPrepareOptionsMenu");

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The content frame is empty when onCreate had no intent and placed no fragment; that case
		// is treated as an untagged screen.
		String fragmentTag = fragment != null ? fragment.getTag() : null;

		// Tags are matched case-insensitively. Messages hides only the filters action, account
		// statements hides only new message, and every other screen, including untagged ones and
		// an empty frame, hides all items.
		if(fragmentTag != null && fragmentTag.equalsIgnoreCase(ActivitiesWorkFlow.MESSAGES_TAG))
			menu.findItem(R.id.menu_action_filters).setVisible(false);
		else if(fragmentTag != null && fragmentTag.equalsIgnoreCase(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG))
			menu.findItem(R.id.menu_action_new_message).setVisible(false);
		else
			hideAllActionItems(menu);
		return true;
	}

    /**
     * Shows or hides the home/up control, which onOptionsItemSelected uses to toggle the drawer.
     */
    public void enableMenuBtn(boolean optionValue) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(optionValue);
    }

    /**
     * LOCKED_CLOSED keeps the user from swiping the drawer open. The static mDrawerLayout must
     * already be set by initNavDrawerBar.
     */
    public void enableNavigationDrawer(boolean value){
        if(value)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates every item of R.menu.main; onPrepareOptionsMenu then decides which stay visible
        // for the current fragment.
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home) {
            // Opens the drawer when it is closed and closes it when open, using the container view
            // rather than the list.
            if (mDrawerLayout.isDrawerOpen(mDrawerListLayout))
                mDrawerLayout.closeDrawer(mDrawerListLayout);
            else
                mDrawerLayout.openDrawer(mDrawerListLayout);
        }
        // Every item goes on to the superclass, including home after the drawer has been toggled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The cast means the title must be a String at runtime. Any other CharSequence, such as a
        // spanned string, throws ClassCastException.
        getSupportActionBar().setTitle((String) title);
    }

    /**
     * Static and null-safe. A null menu does nothing; otherwise every item is hidden by index.
     */
    public static void hideAllActionItems(Menu menu) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }
    }

    public void initNavDrawerBar() {
        Log.v(TAG, "PrivateActivity initNavDrawerBar");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerListLayout = (LinearLayout) findViewById(R.id.DrawerListLayout);

        // Must run before the listener below is set, because initMenu is what assigns mDrawerList.
        initMenu();

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View clickedView, final int position, long id) {
                // The row is highlighted and the drawer closed before the content changes. A
                // position that matches none of the branches below only does this.
                selectItem(position);
                Log.v(TAG, "Menu position selected: " + position);

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                // Positions are compared with ActivitiesWorkFlow constants, so those constants
                // must agree with the order in which initMenu fills the adapter, header rows
                // included.
                if (position == ActivitiesWorkFlow.INT_POSITION_SIDE_MENU_TAG) {
                    Fragment fragment;

                    if (tabletSize) {
                        fragment = new IntegratedPositionFragmentTablet();
                        Log.d(TAG, "TABLET");
                    } else {
                        fragment = new IntegratedPositionFragment();
                        Log.d(TAG, "PHONE");
                    }

                    // Drawer screens are switched with a null tag, so onPrepareOptionsMenu hides
                    // all action items for them. Only transfers passes a tag.
                    ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
                                                      getResources().getString(R.string.side_menu_section1_1), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.CURRENT_ACCOUNTS_SIDE_MENU_TAG) {
                    Fragment fragment;

                    if (tabletSize){
                        fragment = new CurrentAccountsFragmentTablet();
                        Log.d(TAG, "TABLET");
                    }
                    else {
                        fragment = new CurrentAccountsFragment();
                        Log.d(TAG, "PHONE");
                    }

                    // Each branch passes the section string resource as the new screen's title;
                    // this one uses side_menu_section1_2.
                    ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
                                                      getResources().getString(R.string.side_menu_section1_2), null,false, null);
                }
                else if (position == ActivitiesWorkFlow.TERM_ACCOUNTS_SIDE_MENU_TAG) {
                    Fragment fragment;

                    if (tabletSize)
                        fragment = new SavingAccountsFragmentTablet();
                    else
                        fragment = new SavingAccountsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section1_3), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.OPERATIONS_HISTORIC_SIDE_MENU_TAG) {
					Fragment operationsHistoricFragmentTablet;

					if (tabletSize)
						operationsHistoricFragmentTablet = new OperationsHistoricFragmentTablet();
					else
						operationsHistoricFragmentTablet = new OperationsHistoricFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, operationsHistoricFragmentTablet, null,
													  getResources().getString(R.string.side_menu_section1_7), null,false, null);
                }
                else if (position == ActivitiesWorkFlow.RENUMERATION_SCHEDULE_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new ScheduledMovementsFragmentTablet();
					else
						fragment = new ScheduledMovementsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section1_9), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.PENDING_OPERATIONS_SIDE_MENU_TAG) {
                    Fragment fragment;

                    // On tablets the pending operations entry opens the confirm extension fragment
                    // instead of the phone list.
                    if (tabletSize)
                        fragment = new ConfirmExtensionPendingOperationsFragmentTablet();
                    else
                        fragment = new PendingOperationsFragment();

                    ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null, getResources().getString(R.string.side_menu_section1_8), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.PRE_PAID_CARDS_DETAILS_SIDE_MENU_TAG) {
                    Fragment fragment;

                    if (tabletSize)
                        fragment = new PrePaidCardsDetailsFragmentTablet();
                    else
                        fragment = new PrePaidCardsDetailsFragment();

                    ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null, getResources().getString(R.string.side_menu_section1_6), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.DEBIT_CARDS_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new DebitCardsFragmentTablet();
					else
						fragment = new DebitCardsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section1_4), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.CREDIT_CARDS_SIDE_MENU_TAG) {
                    Fragment fragment;

                    if (tabletSize)
						fragment = new CardAccountsFragmentTablet();
                    else
						fragment = new CardAccountsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section1_5), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.TRANSFERS_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new TransfersMenuFragmentTablet();
					else
						fragment = new TransfersMenuFragment();

					// The only drawer screen given a tag. onPrepareOptionsMenu compares that tag
					// with the messages and account statement tags to decide which action items to
					// show.
					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, "transfersMenuFragment",
													  getResources().getString(R.string.side_menu_section2_1), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.PAYMENT_SERVICES_SIDE_MENU_TAG) {

                    // Both form factors make the same call and differ only in the fragment class.
                    // Payment services and prepaid card are the only drawer entries that pass true
                    // as the seventh argument.
                    if (tabletSize) {
                        final PaymentsMenuFragmentTablet fragment = new PaymentsMenuFragmentTablet();

                        ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null, getResources().getString(R.string.side_menu_section2_2), null, true, null);
                    }
                    else {
                        final PaymentsMenuFragment fragment = new PaymentsMenuFragment();

                        ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null, getResources().getString(R.string.side_menu_section2_2), null, true, null);
                    }
                }
                else if (position == ActivitiesWorkFlow.CARDS_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new CardOperationsMenuFragmentTablet();
					else
						fragment = new CardOperationsMenuFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section2_4), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.VOUCHERS_SIDE_MENU_TAG) {
                    // Vouchers, the personalization screens and the public information screens use
                    // a single fragment for phone and tablet alike.
                    final VoucherPurchaseFragment fragment = new VoucherPurchaseFragment();
					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section2_3), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.TERM_ACCOUNTS_OPERATIONS_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new SavingAccountsOperationsMenuFragmentTablet();
					else
						fragment = new SavingAccountsOperationsMenuFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section2_6), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.PREPAID_CARD_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new PrepaidCardMenuFragmentTablet();
					else
						fragment = new PrepaidCardMenuFragment();

					// Like payment services, this entry passes true where the other drawer entries
					// pass false.
					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section2_5), null, true, null);
                }
                else if (position == ActivitiesWorkFlow.CHANGE_PASSWORD_SIDE_MENU_TAG) {
					final ChangePasswordFragment fragment = new ChangePasswordFragment();

                	ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section3_1), null, false, null);
                }
                else if (position == ActivitiesWorkFlow.CHANGE_CONFIRMATION_SIDE_MENU_TAG) {
					final ChangeConfirmationCodeFragment fragment = new ChangeConfirmationCodeFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section3_5), null, false, null);
                }
				else if (position == ActivitiesWorkFlow.MANAGE_BENEFICIARIES_SIDE_MENU_TAG) {
					final ManageBeneficiariesFragment fragment = new ManageBeneficiariesFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section3_3), null, false, null);
				}
				else if (position == ActivitiesWorkFlow.LOCATIONS_SIDE_MENU_TAG) {
					final LocationsFragment fragment = new LocationsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section4_1), null, false, null);
				}
				else if (position == ActivitiesWorkFlow.CONTACTS_SIDE_MENU_TAG) {
					final ContactsFragment fragment = new ContactsFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section4_2), null, false, null);
				}
				else if (position == ActivitiesWorkFlow.EXCHANGE_SIDE_MENU_TAG) {
					final ExchangesFragment fragment = new ExchangesFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section4_3), null, false, null);
				}
				else if (position == ActivitiesWorkFlow.SECURITY_SIDE_MENU_TAG) {
					final SecurityFragment fragment = new SecurityFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section4_4), null, false, null);
				}
				else if (position == ActivitiesWorkFlow.NEW_SERVICES_SIDE_MENU_TAG) {
					Fragment fragment;

					if (tabletSize)
						fragment = new NewServicesMenuFragmentTablet();
					else
						fragment = new NewServicesMenuFragment();

					ActivitiesWorkFlow.switchFragment(PrivateActivity.this, currentFragment, fragment, null,
													  getResources().getString(R.string.side_menu_section3_0), null, false, null);
				}
            }
        });

        LinearLayout buttonlogout = (LinearLayout) findViewById(R.id.buttonlogout);
        buttonlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the logout request; the screen changes only when
                // LogoutSpiceRequestListener gets a result.
                getLogout();
            }
        });

        TextView username = (TextView) findViewById(R.id.textViewUsername);
        TextView messageStatus = (TextView) findViewById(R.id.textViewMessage);
        // With no stored user, the drawer shows the placeholder name and the no-new-message text.
        User user = persistentData.getUser();

        if (user!= null) {
            username.setText(user.getName());
            if (user.isNewMsg()) {
                messageStatus.setText(getString(R.string.side_menu_new_message));
            } else {
                messageStatus.setText(getString(R.string.side_menu_no_new_message));
            }
        }
        else {
            username.setText(getString(R.string.noname));
            messageStatus.setText(getString(R.string.side_menu_no_new_message));
        }

		// With no stored user, the drawer ends in LOCKED_CLOSED mode, so it cannot be swiped open.
		if (persistentData.getUser() == null){
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
    }

    private void initMenu() {
        Log.v(TAG, "PrivateActivity initMenu");
        // A fresh adapter is made on each call. Because the field is static, this replaces the
        // adapter of any earlier instance.
        mAdapter = new SideMenuAdapter(this);
        // Position 1 is the row highlighted before any click.
        mAdapter.setPosition(1);

        // The four sections are added in a fixed order, and each one adds its header row and item
        // rows in turn. The click handler's position constants depend on this order.
        addSectionMenu(R.array.side_menu_section1 , R.string.side_menu_main_header , ServicePropertiesHelper.side_menu_services1);
        addSectionMenu(R.array.side_menu_section2 , R.string.side_menu_main_header2, ServicePropertiesHelper.side_menu_services2);
        addSectionMenu(R.array.side_menu_section3 , R.string.side_menu_main_header3, ServicePropertiesHelper.side_menu_services3);
        addSectionMenu(R.array.side_menu_section4 , R.string.side_menu_main_header4, ServicePropertiesHelper.side_menu_services4);

        // The list is looked up after the adapter is filled. If the layout has no such list,
        // binding is skipped and mDrawerList stays null.
        mDrawerList = (ListView) findViewById(R.id.listviewDrawer);
        if (mDrawerList != null) 
        	mDrawerList.setAdapter(mAdapter);
    }

    private void addSectionMenu(int dataArrayId, int headerId, List<Object> servicePropertiesList) {
        Log.v(TAG, "PrivateActivity addSectionMenu");
        boolean isToEnableSection = false;
        ArrayList<SideMenuItem> sectionMenu = new ArrayList<SideMenuItem>();
        // Each array entry is the name of a string resource, not the display text.
        menuItems = getResources().getStringArray(dataArrayId);

        for (int i = 0; i < menuItems.length; i++) {

            // Turns the name into a resource id at runtime; getIdentifier returns 0 when no string
            // has that name.
            int id = getResources().getIdentifier(menuItems[i], "string", getPackageName());

            // The services list is read by the same index as the string array, so it must have at
            // least as many entries. A shorter list throws IndexOutOfBoundsException.
            boolean isActive = ServicePropertiesHelper.checkBooleanServiceProperty(servicePropertiesList.get(i), ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE);

            SideMenuItem sidemenuitem = new SideMenuItem(id, false, isActive);

            if(isActive)
                isToEnableSection = true;

            sectionMenu.add(sidemenuitem);
        }

        // For example, with 3 items: if none is active, an inactive header item built from
        // headerId is added; if any is active, addHeader(headerId, 3) is used. Either way the 3
        // items follow.
        if(isToEnableSection)
            mAdapter.addHeader(headerId, menuItems.length);
        else
            mAdapter.addItem(new SideMenuItem(headerId, false, false));

        for (SideMenuItem sideMenuItem : sectionMenu) {
            mAdapter.addItem(sideMenuItem);
        }
    }

    /**
     * Static, and depends on fields set by the latest initNavDrawerBar. After onDestroy has
     * cleared them, this throws NullPointerException.
     */
    public static void selectItem(int position) {
        Log.v(TAG, "PrivateActivity selectItem");
        mAdapter.setPosition(position);
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerListLayout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stops the manager before the superclass tears the activity down.
        spiceManager.shouldStop();
        // Clears the static fields only when the stored drawer is this instance's own view. A
        // newer instance that has already run initNavDrawerBar keeps its references.
        if (mDrawerLayout != null && mDrawerLayout == findViewById(R.id.drawer_layout)) {
            mDrawerListLayout = null;
            mDrawerLayout     = null;
            mDrawerList       = null;
            mAdapter          = null;
        }
        super.onDestroy();
    }

    public void getLogout() {
        Class<ResponseLogout>    response = ResponseLogout.class;
        RequestLogout		     params	  = new RequestLogout();
        // Posts a RequestLogout to the given service path. The fragment manager is handed to the
        // request along with the parameters.
        BasePostSpiceRequest<ResponseLogout>  request  = new BasePostSpiceRequest<ResponseLogout> (response, params, getSupportFragmentManager(), "json/priv/cust/lout");
        request.setRetryPolicy(null);
        // Each call uses a new listener; the same class also handles requests reattached in
        // onCreate.
        spiceManager.execute(request, new LogoutSpiceRequestListener());
    }

    /**
     * An inner class, so it can reach persistentData and the enclosing activity for progress and
     * navigation.
     */
    private final class LogoutSpiceRequestListener implements  RequestProgressListener, RequestListener<ResponseLogout> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed logout is handled like a successful one: the local user is cleared and the
            // public activity opened whatever the server answered.
            persistentData.setUser(null);
            ActivitiesWorkFlow.publicActivity(getBaseContext());
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress){
            // Progress updates go to LoadingFragmentHandler along with this activity.
            LoadingFragmentHandler.handleProgress(requestProgress, PrivateActivity.this);
        }

        @Override
        public void onRequestSuccess(ResponseLogout result) {
            persistentData.setUser(null);
            // Uses the application context here, while the failure path uses the base context.
            ActivitiesWorkFlow.publicActivity(getApplicationContext());
        }
    }

	public void setMenuItems(Menu menu){

	}
}
