/*
 * Shows a tablet menu of four card operations (payment, change of payment method, cash advance and
 * reinforcement payment) and swaps the matching screen into a content frame when one is tapped.
 * onCreateView inflates the menu and calls setButtonsListeners. That method wires each button to
 * selectTransfer, hides buttons whose service property is inactive, and opens a first operation.
 * selectTransfer replaces the fragment, sets the action bar subtitle and records the choice in
 * selectedTranfer, and setSelectedTransfer repaints the four buttons from that choice. Other code
 * can dim the unselected buttons with disableTransferButtons, restore them with
 * enableTransferButtons, and force the current choice to reload once with
 * releaseSelectedTransferButton.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;
import mz.co.bci.widget.TypefacedTextView;

public class CardOperationsMenuFragmentTablet extends Fragment {
    /**
     * Operation codes passed to selectTransfer and setSelectedTransfer; the selectedTranfer field
     * starts at 0, which matches none of them.
     */
    protected static final int PAYMENT = 1;
    protected static final int CHANGE = 2;
    protected static final int CASHADVANCE = 3;
    protected static final int REINFORCEMENT = 4;
    private LinearLayout fragmentRootView;
    private String tag = "TransfersMenuFragmentTablet";
    private LinearLayout paymentButtonLl;
    private LinearLayout changeButtonLl;
    /**
     * Last code stored by selectTransfer; it stops the same screen from being committed twice and
     * drives the highlight and the enable/disable methods.
     */
    private int selectedTranfer;
    /**
     * When true, the next selectTransfer call commits even if it repeats the current operation;
     * selectTransfer clears it after every commit.
     */
    private boolean releaseSelectedTransferButton = false;
    private LinearLayout cashAdvanceButtonLl;
    private LinearLayout reinforcementPaymentButtonLl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag,"TransfersMenuFragmentTablet onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(tag,"TransfersMenuFragmentTablet onCreateView");

        // On a second onCreateView for this instance the old root may still be attached to a
        // parent, so it is detached before a new one replaces the field.
        if (fragmentRootView != null){
            //Remove fragmentRootView from container if it already exists.
            ViewGroup parent = (ViewGroup) fragmentRootView.getParent();
            if (parent != null) parent.removeView(fragmentRootView);
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        fragmentRootView = (LinearLayout) inflater.inflate(R.layout.card_operations_menu_fragment_layout,container,false);

        if (fragmentRootView == null){
            // With no inflated view the fragment shows nothing and no button listeners are set.
            return null;
        }

        // The host activity must be a Private2Activity, or this cast throws.
        ActionBarTitle.setActionBarTitle((Private2Activity)getActivity(), getResources().getString(R.string.card_operations_title),
   				getResources().getString(R.string.card_operations_menu_payment));

        // Needs fragmentRootView set, since every button is looked up inside it.
        setButtonsListeners();


        return fragmentRootView;
    }

    /**
     * Runs once per created view: finds the four buttons, wires clicks, hides those whose service
     * is off, then opens and highlights the starting operation.
     */
    private void setButtonsListeners() {
        Log.d(tag,"TransfersMenuFragmentTablet onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),
        		getResources().getString(R.string.card_operations_title), null);

        paymentButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_payment_button);
        paymentButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(PAYMENT);
            }
        });

        // Local variable, separate from the field, that picks the operation opened on this view:
        // payment by default, change when payment is hidden.
        int selectedTranfer = PAYMENT;

        // A button whose service property is not active is set GONE, so it takes no space in the
        // layout; its click listener stays attached.
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/cardacc/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
        	paymentButtonLl.setVisibility(View.GONE);
        	selectedTranfer = CHANGE;
        }

        changeButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_change_button);
        changeButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(CHANGE);
            }
        });

        // Change and cash advance are checked against the same service path, so they are shown or
        // hidden together.
        if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/card/cacpm/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
            changeButtonLl.setVisibility(View.GONE);
        }

        cashAdvanceButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_cash_advance_button);
		cashAdvanceButtonLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTransfer(CASHADVANCE);
			}
		});

		if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/card/cacpm/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
			cashAdvanceButtonLl.setVisibility(View.GONE);
		}

        reinforcementPaymentButtonLl = (LinearLayout) fragmentRootView.findViewById(R.id.card_operations_menu_reinforcement_payment_button);
		reinforcementPaymentButtonLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTransfer(REINFORCEMENT);
			}
		});

		if (!ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/payment/cardr/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)) {
			reinforcementPaymentButtonLl.setVisibility(View.GONE);
		}

		// On a new instance the field selectedTranfer is 0, which matches none of the constants,
		// so this call passes the guard and commits a fragment. If the view is rebuilt on the same
		// instance, the field keeps its last value, so asking for that same operation returns
		// early. The highlight is then applied to the freshly inflated buttons.
		selectTransfer(selectedTranfer);
		// After the call above the field equals the local value, either because it already matched
		// or because selectTransfer stored it, so this repaints the rebuilt buttons even when no
		// transaction ran. It runs last because setSelectedTransfer touches all four button
		// fields, which must all be looked up first.
		setSelectedTransfer(this.selectedTranfer);
}

    /**
     * Example: with the field at CHANGE and the flag false, selectTransfer(CHANGE) returns at
     * once; after releaseSelectedTransferButton the same call replaces the screen with a new
     * CardAccountChangePaymentMethodFragmentTablet.
     */
    private void selectTransfer(int buttonClicked) {
        if (buttonClicked == selectedTranfer && !releaseSelectedTransferButton){
            return;
        }

        //Fragment transaction
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Each of the four codes replaces the content frame with a new fragment tagged by its
        // class name, updates the subtitle and repaints the buttons.
        switch (buttonClicked){
            case PAYMENT:
                ft.replace(R.id.content_frame_card_operations, new CardAccountPaymentFragmentTablet(),CardAccountPaymentFragmentTablet.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.card_operations_title), 
       					getResources().getString(R.string.card_operations_menu_payment));
                setSelectedTransfer(PAYMENT);
                break;
            case CHANGE:
                ft.replace(R.id.content_frame_card_operations, new CardAccountChangePaymentMethodFragmentTablet(),CardAccountChangePaymentMethodFragmentTablet.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.card_operations_title), 
        				getResources().getString(R.string.card_operations_menu_change));
                setSelectedTransfer(CHANGE);
                break;
            case CASHADVANCE:
                ft.replace(R.id.content_frame_card_operations, new CashAdvanceFragmentTablet(),CashAdvanceFragmentTablet.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.card_operations_title),
        				getResources().getString(R.string.card_operations_menu_cash_advance));
                setSelectedTransfer(CASHADVANCE);
                break;
            case REINFORCEMENT:
				ft.replace(R.id.content_frame_card_operations, new ReinforcementPaymentFragmentTablet(),ReinforcementPaymentFragmentTablet.class.getName());
                ActionBarTitle.setActionBarTitle((AppCompatActivity) getActivity(), getResources().getString(R.string.card_operations_title),
        				getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
				setSelectedTransfer(REINFORCEMENT);
                break;
            // Any other code replaces content_frame_transfers with a payment fragment, without a
            // tag, a subtitle change or a repaint.
            default:
                ft.replace(R.id.content_frame_transfers, new CardAccountPaymentFragmentTablet());
        }
        // commit schedules the transaction, so the new fragment is not yet attached when this
        // method returns.
        ft.commit();
        // Stored for every code that reaches here, including unknown ones, so an immediate repeat
        // of the same value is then skipped.
        selectedTranfer = buttonClicked;
        releaseSelectedTransferButton = false;
    }

    /**
     * Highlights one button: it gets the selected state, a black label and the action bar
     * background, and the other three get a gray label and the text field background. Codes
     * outside the four constants change nothing. Each label is taken as child index 1 of its
     * button, so the layout must keep it at that index and of a TypefacedTextView type for the
     * casts to hold.
     */
    private void setSelectedTransfer(int buttonClicked) {
        switch (buttonClicked) {
            case PAYMENT:
                paymentButtonLl.setSelected(true);
                changeButtonLl.setSelected(false);
                cashAdvanceButtonLl.setSelected(false);
                reinforcementPaymentButtonLl.setSelected(false);
                ((TextView)paymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView)changeButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView)cashAdvanceButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                paymentButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                changeButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                cashAdvanceButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                reinforcementPaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case CHANGE:
                paymentButtonLl.setSelected(false);
                changeButtonLl.setSelected(true);
                cashAdvanceButtonLl.setSelected(false);
                reinforcementPaymentButtonLl.setSelected(false);
                ((TypefacedTextView)paymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView)changeButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView)cashAdvanceButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
                paymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                changeButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                cashAdvanceButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                reinforcementPaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case CASHADVANCE:
				paymentButtonLl.setSelected(false);
				changeButtonLl.setSelected(false);
				cashAdvanceButtonLl.setSelected(true);
				reinforcementPaymentButtonLl.setSelected(false);
				((TypefacedTextView) paymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				((TypefacedTextView) changeButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				((TypefacedTextView) cashAdvanceButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
				((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				paymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				changeButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				cashAdvanceButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                reinforcementPaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				break;
            case REINFORCEMENT:
				paymentButtonLl.setSelected(false);
				changeButtonLl.setSelected(false);
				cashAdvanceButtonLl.setSelected(false);
				reinforcementPaymentButtonLl.setSelected(true);
				((TypefacedTextView) paymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				((TypefacedTextView) changeButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				((TypefacedTextView) cashAdvanceButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
				((TypefacedTextView) reinforcementPaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
				paymentButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				changeButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				cashAdvanceButtonLl.setBackground(getResources().getDrawable(R.drawable.text_field_background));
				reinforcementPaymentButtonLl.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
				break;
        }
    }
    
    /**
     * Sets all four enabled at full alpha, then reapplies the highlight, which also restores the
     * label colours that disableTransferButtons grayed.
     */
    public void enableTransferButtons() {
    	paymentButtonLl.setEnabled(true);
    	changeButtonLl.setEnabled(true);
		cashAdvanceButtonLl.setEnabled(true);
		reinforcementPaymentButtonLl.setEnabled(true);
		((TypefacedTextView)paymentButtonLl.getChildAt(1)).setAlpha(1);
    	((TypefacedTextView)changeButtonLl.getChildAt(1)).setAlpha(1);
		((TypefacedTextView)cashAdvanceButtonLl.getChildAt(1)).setAlpha(1);
		((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setAlpha(1);
    	setSelectedTransfer(selectedTranfer);
	}
    
    /**
     * Leaves only the current operation usable: each other button is disabled, and its label is
     * grayed and set to half alpha. Example: with CASHADVANCE selected, payment, change and
     * reinforcement are dimmed. Like enableTransferButtons, it needs the view to have been
     * created, since the button fields are set only in setButtonsListeners.
     */
    public void disableTransferButtons() {
    	if (selectedTranfer != PAYMENT) {
    		paymentButtonLl.setEnabled(false);
            ((TypefacedTextView)paymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
            ((TypefacedTextView)paymentButtonLl.getChildAt(1)).setAlpha(0.5f);
    	}
    	if (selectedTranfer != CHANGE) {
    		changeButtonLl.setEnabled(false);
    		 ((TypefacedTextView)changeButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
             ((TypefacedTextView)changeButtonLl.getChildAt(1)).setAlpha(0.5f);
    	}
		if (selectedTranfer != CASHADVANCE) {
			cashAdvanceButtonLl.setEnabled(false);
			((TypefacedTextView)cashAdvanceButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
			((TypefacedTextView)cashAdvanceButtonLl.getChildAt(1)).setAlpha(0.5f);
		}
		if (selectedTranfer != REINFORCEMENT) {
			reinforcementPaymentButtonLl.setEnabled(false);
			((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_dark));
			((TypefacedTextView)reinforcementPaymentButtonLl.getChildAt(1)).setAlpha(0.5f);
		}
	}
    
    /**
     * Lets the next selectTransfer call re-commit the current operation; the flag stays set until
     * that commit.
     */
    public void releaseSelectedTransferButton() {
    	releaseSelectedTransferButton = true;
	}
}
