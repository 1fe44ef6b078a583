/*
 * Lists commodity exchange requests awaiting authorization, one row per CommodityExchange. Count,
 * item and id come from ArrayAdapter's own handling of the list passed to super. getView reads the
 * stored response list by position and fills six text fields. A row whose entry or request type is
 * null is returned as an empty inflated layout.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;
import mz.co.bci.utils.FormatterClass;

public class ManageCommoditiesEndlessAdapter extends ArrayAdapter<CommodityExchange>{
    private final Context context;
    private final List<CommodityExchange> response;
    private ManageCommoditiesEndlessAdapter.CommodityListDialogListener commodityListDialogListener = null;

    public ManageCommoditiesEndlessAdapter(Context context, List<CommodityExchange> response) {
        super(context, R.layout.row_commodity_list, response);

        this.response = response;
        this.context = context;
        this.commodityListDialogListener = null;
    }

    @Override
    public int getCount() {
        // The count comes from ArrayAdapter's storage, not from the response field that getView
        // reads.
        return super.getCount();
    }

    @Override
    public CommodityExchange getItem(final int position) {
        return super.getItem(position);
    }


    @Override
    public long getItemId(int position) {
        // ArrayAdapter's getItemId returns the position itself, so ids follow row order.
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rowView = inflater.inflate(R.layout.row_commodity_list, parent, false);

        // Both checks must pass before any field is read; otherwise the row keeps the layout's
        // default text.
        if (response.get(position) != null) {
            if (response.get(position).getRequestType() != null) {

                String payerAccount = response.get(position).getPayerAccount();
                String requestTypeDesc = response.get(position).getRequestTypeDesc();
                String currency = response.get(position).getCurrency();
                String descriptive = response.get(position).getDescriptive();
                // String.valueOf turns the purchase id into text whatever its type.
                String authId = String.valueOf(response.get(position).getPurchaseId());
                // The amount goes through formatNumberToDisplay before it is shown.
                String amountToAuthorize = FormatterClass.formatNumberToDisplay(response.get(position).getAmountToAuthorize());

                TextView tvPayerAccount = (TextView) rowView.findViewById(R.id.textViewAccount);
                TextView tvRequestTypeDesc = (TextView) rowView.findViewById(R.id.textViewRequestTypeDesc);
                TextView tvAmountToAuthorize = (TextView) rowView.findViewById(R.id.textViewAmount);
                TextView tvCurrency = (TextView) rowView.findViewById(R.id.textViewCurrency);
                TextView tvDescriptive = (TextView) rowView.findViewById(R.id.textViewDescriptive);
                TextView tvAuthId = (TextView) rowView.findViewById(R.id.textViewOrderId);

                tvPayerAccount.setText(payerAccount);
                // A trailing " -" is added to the description, so "X" is shown as "X -" before the
                // amount that follows it in the row.
                tvRequestTypeDesc.setText(requestTypeDesc.concat(" -"));
                tvAmountToAuthorize.setText(amountToAuthorize);
                tvCurrency.setText(currency);
                tvDescriptive.setText(descriptive);
                tvAuthId.setText(authId);
            }
        }
        return rowView;

    }

    public interface CommodityListDialogListener {
        void onFinishEditDialog(String splitTag, String returnData);
    }
}
