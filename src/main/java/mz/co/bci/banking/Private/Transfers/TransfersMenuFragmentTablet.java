/*
 * Drives a tablet transfers menu with four rows, each of which loads its own transfer screen into
 * the content_frame_transfers container and highlights itself. setButtonsListeners, run from
 * onCreateView, wires the rows, hides any row whose exec and simul service properties are not both
 * active, and opens the remembered or default transfer. selectTransfer swaps the fragment and
 * calls setSelectedTransfer to restyle all four rows, so every row field must be looked up before
 * it runs. selectedTranfer and releaseSelectedTransferButton are shared by these paths, and the
 * public enable, disable and release methods let callers lock the menu on the current row or force
 * the next selection to reload.
 */
package mz.co.bci.banking.Private.Transfers;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.utils.ServicePropertiesHelper;
import mz.co.bci.widget.TypefacedTextView;

public class TransfersMenuFragmentTablet extends Fragment {
    protected final String TAG = TransfersMenuFragmentTablet.class.getSimpleName();
    /**
     * Root of the inflated layout; it is kept across view recreations and replaced on each
     * onCreateView.
     */
    private LinearLayout fragmentView;
    private LinearLayout transfersMenuSameBank;
    private LinearLayout transfersMenuInterbancary;
    private LinearLayout transfersMenuCurrencyConversion;
    private LinearLayout transfersMenuMobilePhone;

    /**
     * Row ids passed to selectTransfer and setSelectedTransfer; they start at 1 so that 0 can mean
     * no row chosen yet.
     */
    private final int SAME_BANK = 1;
    private final int INTERBANCARY = 2;
    private final int CURRENCY_CONVERSION = 3;
    private final int MOBILE_PHONE = 4;

    /**
     * Last transfer opened by selectTransfer, 0 until the first selection; it outlives the view,
     * so a recreated view reopens it.
     */
    private int selectedTranfer;
    /**
     * One-shot override of the same-row guard in selectTransfer; set by setButtonsListeners and
     * releaseSelectedTransferButton, cleared after each run.
     */
    private boolean releaseSelectedTransferButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersMenuFragmentTablet onCreate");
        //This is to enable the menu button in the actionbar
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "TransfersMenuFragmentTablet onCreateView");
        // The field may still hold the view from an earlier creation; it is taken out of its old
        // parent before a fresh layout is inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // attachToRoot is false, so the container only supplies layout params and the fragment
            // system attaches the returned view; the cast needs the layout root to be a
            // LinearLayout.
            fragmentView = (LinearLayout) inflater.inflate(R.layout.transfers_menu_fragment_layout, container, false);
        } catch (InflateException ex) {
            // The failure is logged with its stack trace and then thrown again, so view creation
            // still fails.
            Log.e(TAG, "Could not inflate the transfers menu layout", ex);
            throw ex;
        }
        // With no view there are no rows to wire, so setButtonsListeners is skipped.
        if (fragmentView == null) {
            return null;
        }
        fragmentView.findViewById(R.id.content_frame_transfers);
        setButtonsListeners();
        return fragmentView;
    }

    /**
     * Sets the toolbar title, then for each row looks it up, attaches a click listener that calls
     * selectTransfer with that row's id, and hides it when its services are off. The default
     * choice falls from SAME_BANK to INTERBANCARY to CURRENCY_CONVERSION as the earlier rows are
     * hidden. It finishes by opening a transfer, and it needs fragmentView already inflated.
     */
    private void setButtonsListeners() {
        Log.d(TAG, "TransfersMenuFragmentTablet onResume");
        super.onResume();
        //Set title of ActionBar
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.transfers_menu_title), null);

        transfersMenuSameBank = (LinearLayout) fragmentView.findViewById(R.id.transfersMenuSameBank);
        transfersMenuSameBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(SAME_BANK);
            }
        });
        // Worked case: with the internal services active the default stays SAME_BANK; if either
        // internal check fails it becomes INTERBANCARY, and if the external check fails too it
        // becomes CURRENCY_CONVERSION.
        int defaultSelectedTransfer = SAME_BANK;
        //check that both /priv/trf/internal/exec and /priv/trf/internal/simul
        //have the active property set.
        if (!(ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/internal/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
                && ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/internal/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))) {
            // Either property being false is enough to hide the row, because the condition negates
            // the conjunction of both checks.
            transfersMenuSameBank.setVisibility(View.GONE);
            defaultSelectedTransfer = INTERBANCARY;
        }

        transfersMenuInterbancary = (LinearLayout) fragmentView.findViewById(R.id.transfersMenuInterbancary);
        transfersMenuInterbancary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(INTERBANCARY);
            }
        });

        //check that both /priv/trf/external/exec and /priv/trf/external/simul
        //have the active property set.
        if (!(ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
                && ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/external/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))) {
            transfersMenuInterbancary.setVisibility(View.GONE);
            // The default moves on only when it had already left SAME_BANK; if the same-bank row
            // is visible it stays the default however this check turns out.
            if (defaultSelectedTransfer == INTERBANCARY)
                defaultSelectedTransfer = CURRENCY_CONVERSION;
        }

        transfersMenuCurrencyConversion = (LinearLayout) fragmentView.findViewById(R.id.transfersMenuCurrencyConversion);
        transfersMenuCurrencyConversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(CURRENCY_CONVERSION);
            }
        });

        //check that both /priv/trf/foreigncur/exec and /priv/trf/foreigncur/simul
        //have the active property set.
        if (!(ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/foreigncur/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
                && ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/foreigncur/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))) {
            // The chain of defaults stops at the previous row: this check and the mobile one hide
            // their rows but leave defaultSelectedTransfer unchanged.
            transfersMenuCurrencyConversion.setVisibility(View.GONE);
        }

        transfersMenuMobilePhone = (LinearLayout) fragmentView.findViewById(R.id.transfersMenuMobilePhone);
        transfersMenuMobilePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTransfer(MOBILE_PHONE);
            }
        });

        //check that both /priv/trf/mobile/exec and /priv/trf/mobile/simul
        //have the active property set.
        if (!(ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/mobile/exec", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE)
                && ServicePropertiesHelper.checkBooleanServiceProperty("/json/priv/trf/mobile/simul", ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE))) {
            transfersMenuMobilePhone.setVisibility(View.GONE);
        }

        // This must come last. setSelectedTransfer touches all four row fields, so every row has
        // to be looked up first. A recreated view gets the earlier choice back on its new rows.
        releaseSelectedTransferButton = true;
        // Without the flag just set, a recreated view would find selectedTranfer already equal to
        // the chosen value, the guard in selectTransfer would skip it, and the new rows and
        // content frame would stay unset. On first creation selectedTranfer is 0, so the default
        // is used.
        selectTransfer(selectedTranfer != 0 ? selectedTranfer : defaultSelectedTransfer);
    }

    /**
     * Replaces the content frame with the fragment for the given row and restyles the rows.
     * Clicking the row that is already open does nothing unless releaseSelectedTransferButton has
     * been called since the last run.
     */
    private void selectTransfer(int selectedTransfer) {
        // Example: with INTERBANCARY open and the flag false, another INTERBANCARY click is
        // ignored, while a SAME_BANK click goes through.
        if (selectedTransfer != this.selectedTranfer || releaseSelectedTransferButton) {
            // The transaction is taken from the activity's fragment manager, not this fragment's
            // child manager, so the container id is resolved in the activity's view hierarchy.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            switch (selectedTransfer) {
                case SAME_BANK:
                    // Tagging with the class name lets the open transfer screen be found later
                    // with findFragmentByTag.
                    fragmentTransaction.replace(R.id.content_frame_transfers, new TransfersSameBankFragmentTablet(), TransfersSameBankFragmentTablet.class.getName());
                    setSelectedTransfer(SAME_BANK);
                    break;
                case INTERBANCARY:
                    fragmentTransaction.replace(R.id.content_frame_transfers, new TransfersExternalFragmentTablet(), TransfersExternalFragmentTablet.class.getName());
                    setSelectedTransfer(INTERBANCARY);
                    break;
                case CURRENCY_CONVERSION:
                    fragmentTransaction.replace(R.id.content_frame_transfers, new TransfersForeignCurrencyFragmentTablet(), TransfersForeignCurrencyFragmentTablet.class.getName());
                    setSelectedTransfer(CURRENCY_CONVERSION);
                    break;
                case MOBILE_PHONE:
                    fragmentTransaction.replace(R.id.content_frame_transfers, new TransfersMobilePhoneFragmentTablet(), TransfersMobilePhoneFragmentTablet.class.getName());
                    setSelectedTransfer(MOBILE_PHONE);
                    break;
                // An id outside 1 to 4 still loads the same-bank screen, but without a tag and
                // without changing any row's styling.
                default:
                    fragmentTransaction.replace(R.id.content_frame_transfers, new TransfersSameBankFragmentTablet());
            }
            // commit schedules the replacement rather than running it at once, so the new child
            // fragment is not yet attached when this method returns.
            fragmentTransaction.commit();
            // Stored after the switch, so later clicks are compared against this value, including
            // an out-of-range one from the default branch.
            this.selectedTranfer = selectedTransfer;
            // Cleared here so one release allows exactly one forced reload.
            releaseSelectedTransferButton = false;
        }
    }

    /**
     * Marks the given row as selected, with white text and action_bar_background, and resets the
     * other three to black text and text_field_background. Every row must hold a TypefacedTextView
     * as child 1, and an id not in 1 to 4, including 0, changes nothing.
     */
    private void setSelectedTransfer(int selectedTransfer) {
        switch (selectedTransfer) {
            case SAME_BANK:
                transfersMenuSameBank.setSelected(true);
                transfersMenuInterbancary.setSelected(false);
                transfersMenuCurrencyConversion.setSelected(false);
                transfersMenuMobilePhone.setSelected(false);

                ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setTextColor(Color.WHITE);
                ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));

                // Backgrounds are set for all four rows each time, so no earlier highlight is left
                // behind whatever row was chosen before.
                transfersMenuSameBank.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                transfersMenuInterbancary.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuCurrencyConversion.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuMobilePhone.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case INTERBANCARY:
                transfersMenuSameBank.setSelected(false);
                transfersMenuInterbancary.setSelected(true);
                transfersMenuCurrencyConversion.setSelected(false);
                transfersMenuMobilePhone.setSelected(false);

                ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));

                transfersMenuSameBank.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuInterbancary.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                transfersMenuCurrencyConversion.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuMobilePhone.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case CURRENCY_CONVERSION:
                transfersMenuSameBank.setSelected(false);
                transfersMenuInterbancary.setSelected(false);
                transfersMenuCurrencyConversion.setSelected(true);
                transfersMenuMobilePhone.setSelected(false);

                ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));

                transfersMenuSameBank.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuInterbancary.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuCurrencyConversion.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                transfersMenuMobilePhone.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                break;
            case MOBILE_PHONE:
                transfersMenuSameBank.setSelected(false);
                transfersMenuInterbancary.setSelected(false);
                transfersMenuCurrencyConversion.setSelected(false);
                transfersMenuMobilePhone.setSelected(true);

                ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));

                transfersMenuSameBank.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuInterbancary.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuCurrencyConversion.setBackground(getResources().getDrawable(R.drawable.text_field_background));
                transfersMenuMobilePhone.setBackground(getResources().getDrawable(R.drawable.action_bar_background));
                break;
        }
    }

    /**
     * Undoes disableTransferButtons: enables every row, restores full alpha and calls
     * setSelectedTransfer to repaint the text colours that disabling replaced with strip_bar_text.
     * If no transfer has been chosen yet the ids give 0 and the colours are left as they are.
     */
    public void enableTransferButtons() {
        transfersMenuSameBank.setEnabled(true);
        transfersMenuInterbancary.setEnabled(true);
        transfersMenuCurrencyConversion.setEnabled(true);
        transfersMenuMobilePhone.setEnabled(true);
        ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setAlpha(1f);
        ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setAlpha(1f);
        ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setAlpha(1f);
        ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setAlpha(1f);
        setSelectedTransfer(selectedTranfer);
    }

    /**
     * Locks the menu on the open transfer by disabling every other row and dimming its text to
     * strip_bar_text at half alpha; the open row keeps its styling and stays clickable. Hidden
     * rows are disabled too, which has no visible effect.
     */
    public void disableTransferButtons() {
        if (selectedTranfer != SAME_BANK) {
            transfersMenuSameBank.setEnabled(false);
            ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setTextColor(getResources().getColor(R.color.strip_bar_text));
            ((TypefacedTextView) transfersMenuSameBank.getChildAt(1)).setAlpha(0.5f);
        }
        if (selectedTranfer != INTERBANCARY) {
            transfersMenuInterbancary.setEnabled(false);
            ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setTextColor(getResources().getColor(R.color.strip_bar_text));
            ((TypefacedTextView) transfersMenuInterbancary.getChildAt(1)).setAlpha(0.5f);
        }
        if (selectedTranfer != CURRENCY_CONVERSION) {
            transfersMenuCurrencyConversion.setEnabled(false);
            ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setAlpha(0.5f);
            ((TypefacedTextView) transfersMenuCurrencyConversion.getChildAt(1)).setTextColor(getResources().getColor(R.color.strip_bar_text));
        }
        if (selectedTranfer != MOBILE_PHONE) {
            transfersMenuMobilePhone.setEnabled(false);
            ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setAlpha(0.5f);
            ((TypefacedTextView) transfersMenuMobilePhone.getChildAt(1)).setTextColor(getResources().getColor(R.color.strip_bar_text));
        }
    }

    /**
     * Arms the one-shot flag so the next selectTransfer call runs even for the row already open,
     * for example to reload the current transfer screen afresh.
     */
    public void releaseSelectedTransferButton() {
        this.releaseSelectedTransferButton = true;
    }
}
