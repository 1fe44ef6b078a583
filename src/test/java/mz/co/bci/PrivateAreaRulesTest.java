/*
 * Robolectric tests of the private screens' rules and error paths, each starting from a reset
 * BankServer. They cover empty lists that show the empty view, e-mail addresses refused before
 * anything is sent, and a session the server ended that returns the app to the login. The dialog
 * and e-mail helpers are reused from PrivateAreaJobsTest.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountDetailsFragment;
import mz.co.bci.banking.Private.DebitCards.DebitCardsStatementsFragment;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules and error paths of the private consultation screens: empty lists show the app's empty
 * view, a malformed e-mail address is refused before anything is sent, and a session the server
 * ended takes the app back to the login with the session message.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAreaRulesTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void emptyListsShowTheEmptyView() {
        // the corporate customer has no scheduled movements and a debit card without movements
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        String noScheduled = home.getString(R.string.scheduled_movements_no_transactions);
        // Waits for the empty-state text anywhere in the hosted screen.
        AppDriver.idleUntil(() -> AppDriver.texts(home.findViewById(R.id.nav_host_fragment)).contains(noScheduled), 20000);
        assertTrue(home.findViewById(R.id.listViewScheduledMovements).getVisibility() != View.VISIBLE);

        AppDriver.openDrawer(home, R.id.nav_debit_cards);
        TextView name = home.findViewById(R.id.debitCardNameValue);
        // Waits for the card's holder name so the card is loaded before its movements are opened.
        AppDriver.idleUntil(() -> name.getText().toString().equals("LIMPOPO LDA"), 20000);
        home.findViewById(R.id.linearLayoutDebitCardsStatements).performClick();
        DebitCardsStatementsFragment movements = AppDriver.nextStarted(home);
        View empty = movements.findViewById(R.id.noTransactionsView);
        AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);
        // Debit card movements share the account statements' empty message.
        assertEquals(movements.getString(R.string.account_statements_no_movements),
                ((TextView) empty.findViewById(R.id.noTransactionsTextView)).getText().toString());
        ListView list = movements.findViewById(R.id.listViewAccountStatements);
        assertTrue(list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void emptyOrMalformedEmailAddressIsRefused() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().length() > 0, 20000);
        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        CurrentAccountDetailsFragment details = AppDriver.nextStarted(home);
        String invalid = details.getString(R.string.error_invalid_email);

        // An empty address must bring up the invalid-address dialog.
        PrivateAreaJobsTest.sendDetailsTo(details, "");
        assertTrue(PrivateAreaJobsTest.dialogFragmentShowing(details, invalid));
        // Closes the error dialog, which uses the same tag as the e-mail dialog, so the next send
        // starts from the button.
        PrivateAreaJobsTest.clickDialogConfirm(details, "CurrentAccountDetailsFragment");

        PrivateAreaJobsTest.sendDetailsTo(details, "financas.limpopo.example");
        assertTrue(PrivateAreaJobsTest.dialogFragmentShowing(details, invalid));
        // Runs anything still queued, so a send that slipped through would already be recorded.
        PrivateAreaJobsTest.idle();
        // Neither address reached the server.
        assertTrue(server.bank.sentEmails.isEmpty());
    }

    @Test
    public void sessionExpiredOnADrawerScreenReturnsToTheLoginWithTheMessage() {
        Private2Activity home = AppDriver.loginCorporate();
        // The home screen's own requests must finish first, so that only the drawer screen's
        // request meets the ended session.
        SpiceServiceRule.settle();   // the home screen's own requests are answered first
        server.reset(); // the server ends every session
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        // Waits until the app starts another activity.
        AppDriver.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000);

        // the screen left behind shows its empty view in place of its content
        assertTrue(AppDriver.texts(home.findViewById(R.id.nav_host_fragment)).contains(home.getString(R.string.no_saving_accounts)));
        Activity pub = AppDriver.next(home);
        assertEquals(PublicActivity2.class, pub.getClass());
        // The login screen shows service_error1 as its latest dialog message.
        assertEquals(pub.getString(R.string.service_error1), PublicJobsTest.latestDialogMessage());
    }
}
