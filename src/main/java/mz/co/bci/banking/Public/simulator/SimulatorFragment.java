/*
 * Collects credit-simulation inputs and turns them into a RequestCreditSimulation when isValid
 * runs: a budget amount, a bill amount, and an age from an IncrementableNumberField. onCreateView
 * inflates the layout and clears the formatter listeners. onResume wires the fields, shows the
 * mandatory marker and the host's submit button and disclaimer, and hides the up arrow. isValid
 * reads the listeners and the number field, so it needs onResume to have run first. getRequest and
 * getResponse serialise the stored request and response to JSON with Gson, or return null while
 * each is absent.
 */
package mz.co.bci.banking.Public.simulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.Public.data.AbstractUpdateDataFragment;
import mz.co.bci.components.IncrementableNumberField;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditSimulation;
import mz.co.bci.utils.EditTextFormatterListener;

public class SimulatorFragment extends AbstractUpdateDataFragment {

    /**
     * The root view from onCreateView, reused by onResume for every field lookup.
     */
    private View fragment;
    private IncrementableNumberField incrementableNumberField;
    /**
     * Null means no formatter is attached to the current view's fields yet.
     */
    private EditTextFormatterListener budgetTextFieldListener;
    private EditTextFormatterListener billTextFieldListener;
    private List<String> errorMessages;
    private ResponseCreditSimulation simulationResponse;
    private RequestCreditSimulation creditSimulation;
    /**
     * Set by isValid from the formatted field text, and zero when a field is empty.
     */
    private BigDecimal salary, charges;
    private int clientAge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_simulator, container, false);
        // Cleared so that onResume attaches formatters to the freshly inflated fields instead of
        // keeping ones bound to a previous view.
        budgetTextFieldListener = null;
        billTextFieldListener = null;

        return fragment;
    }

    /**
     * The wiring runs on every resume, so the number field is created again each time the
     * fragment comes back; the formatter listeners are created once per view.
     */
    @Override
    public void onResume() {
        super.onResume();
        View view = fragment;

        // Rebuilt on every resume over the same root view, so isValid reads the age from the
        // latest instance.
        incrementableNumberField = new IncrementableNumberField(getActivity(), fragment);

        LinearLayout budgetLayout, billingLayout;

        budgetLayout = view.findViewById(R.id.budget_container);
        billingLayout = view.findViewById(R.id.bill_container);

        EditText budgetTextField = budgetLayout.findViewById(R.id.budgetTextField);
        EditText billTextField = billingLayout.findViewById(R.id.billTextField);
        // The mandatory marker is searched only inside the budget container; if it is absent,
        // nothing is shown.
        TextView textView = (TextView) budgetLayout.findViewById(R.id.mandatoryComponent);

        if (textView != null)
            textView.setVisibility(View.VISIBLE);

       // Guarded so that repeated resumes on the same view do not attach a second formatter to
       // each field.
       if (budgetTextFieldListener == null) {
           budgetTextFieldListener = new EditTextFormatterListener(budgetTextField, EditTextFormatterListener.TYPE_AMOUNT);
           budgetTextFieldListener.startListener();
           billTextFieldListener = new EditTextFormatterListener(billTextField, EditTextFormatterListener.TYPE_AMOUNT);
           billTextFieldListener.startListener();
       }

        // Looked up in the activity rather than the fragment view, so it belongs to the host
        // layout; the null check tolerates hosts without it.
        Button submitButton = (Button) getActivity().findViewById(R.id.simulatorSubmitButton);
        if(submitButton != null)
            submitButton.setVisibility(View.VISIBLE);

        LinearLayout disclaimerLayout = (LinearLayout) getActivity().findViewById(R.id.disclaimer);
        if (disclaimerLayout != null)
            disclaimerLayout.setVisibility(View.VISIBLE);

        setDisplayHomeAsUpEnabled(false);


    }

    private void setDisplayHomeAsUpEnabled(boolean bool) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast requires the host to be a PublicActivity2; any other activity would throw
            // ClassCastException here.
            ActionBar actionBar = ((PublicActivity2) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(bool);
            }
        }
    }


    @Override
    public boolean isValid() {
        String budgetFieldText=budgetTextFieldListener.getFormattedText();
        if(budgetFieldText!=null && !budgetFieldText.isEmpty()){
            // BigDecimal throws NumberFormatException unless the formatted text is a plain number.
            // For example, budget "25000" with an empty bill gives salary 25000 and charges 0.
            salary= new BigDecimal(budgetFieldText);
        }else{
            salary= BigDecimal.valueOf(0);
        }

        String billFieldText=billTextFieldListener.getFormattedText();
        if(billFieldText!=null && !billFieldText.isEmpty()){
            charges= new BigDecimal(billFieldText);
        }else{
            charges= BigDecimal.valueOf(0);
        }

        clientAge=incrementableNumberField.getAge();
        // Stores the request that getRequest later serialises.
        creditSimulation=new RequestCreditSimulation(salary,charges,clientAge);

        // Always true, because none of the values is checked against a limit.
        return true;
    }



    @Override
    public String getFragmentTitle() {

        return getString(R.string.credit_simulator_title);
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public String getResponse() {
        // Returns null while no response is held.
        if(simulationResponse != null) {
            Gson gson = new Gson();
            return gson.toJson(simulationResponse);
        }
        else
            return null;
    }

    @Override
    public String getRequest() {
        // Null until isValid has run at least once.
        if(creditSimulation != null) {
            Gson gson = new Gson();
            return gson.toJson(creditSimulation);
        }
        else
            return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentName() {
        return "SimulatorFragment";
    }
}
