package mz.co.bci;

import static mz.co.bci.PaymentsJobsTest.account;
import static mz.co.bci.PaymentsJobsTest.assertShown;
import static mz.co.bci.PaymentsJobsTest.awaitShown;
import static mz.co.bci.PaymentsJobsTest.click;
import static mz.co.bci.PaymentsJobsTest.customer;
import static mz.co.bci.PaymentsJobsTest.openPaymentsOption;
import static mz.co.bci.PaymentsJobsTest.select;
import static mz.co.bci.PaymentsJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.math.BigDecimal;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsActivity;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error paths of the service-payment form and its confirmation (C-pattern). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsRulesTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    BankServer server;

    @Before
    public void resetBank() {
        server = AppDriver.server();
        server.reset();
    }

    private Activity servicePaymentForm(String entity, String reference, String amount) {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        select(form, R.id.spinnerServiceChooser, 1);
        type(form, R.id.editTextCreditAccount, entity);
        type(form, R.id.editTextReference, reference);
        type(form, R.id.editTextTransferValue, amount);
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        return form;
    }

    @Test
    public void emptyReferenceIsRefusedOnTheFormWithoutASimulation() {
        Activity form = servicePaymentForm("20001", "", "10000");
        click(form, R.id.buttonConfirm);
        assertShown(form.getString(R.string.error_invalid_reference));
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void unknownEntityGetsTheServerMessage() {
        Activity form = servicePaymentForm("99999", "123456789", "10000");
        click(form, R.id.buttonConfirm);
        awaitShown("Entidade inexistente");
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void insufficientFundsAreRefusedAtSimulation() {
        Activity form = servicePaymentForm("20001", "123456789", "10000");
        // the savings-order account holds 8 200,50
        Spinner accounts = form.findViewById(R.id.spinnerAccountChooser);
        select(form, R.id.spinnerAccountChooser, 2);
        // Row 2 of the three-row spinner is the savings account holding 8 200,50; 9 000,00 exceeds
        // it, and the balance must stay unchanged.
        assertEquals(3, accounts.getAdapter().getCount());
        type(form, R.id.editTextTransferValue, "900000");   // 9 000,00
        click(form, R.id.buttonConfirm);
        awaitShown("Saldo insuficiente");
        assertEquals(new BigDecimal("8200.50"), account("10020030003").balance);
    }

    @Test
    public void wrongCodeIsRefusedAndNothingIsBooked() {
        Activity form = servicePaymentForm("20001", "123456789", "10000");
        int booked = customer("100200").operations.size();
        click(form, R.id.buttonConfirm);
        Activity confirmation = AppDriver.nextStarted(form);
        // Picks a code that always differs from the issued one, whatever that is.
        String wrong = server.lastCode().equals("000000") ? "111111" : "000000";
        PaymentsJobsTest.typeCode(confirmation, wrong);
        // Matches a fragment of the message text.
        awaitShown("odigo de confirmacao");
        assertNull(shadowOf(confirmation).peekNextStartedActivity());
        // The default account keeps its reset 125 000,00, and the operation count taken before
        // confirming is unchanged.
        assertEquals(new BigDecimal("125000.00"), account("10020030001").balance);
        assertEquals(booked, customer("100200").operations.size());
    }
}
