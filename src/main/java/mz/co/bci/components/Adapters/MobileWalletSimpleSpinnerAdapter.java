/*
 * Backs a spinner of mobile wallets, drawing both the closed selection and each drop-down row
 * through getCustomView, which sets the wallet's description and picks a logo from its entity id.
 * The wallet list is kept by reference, and getCount and getCustomView both read it. When the
 * four-argument constructor turns on noSelectionOnFirst, an extra prompt row sits at position 0
 * and every later position reads the wallet one place earlier.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.MobileWallet;

public class MobileWalletSimpleSpinnerAdapter extends ArrayAdapter<MobileWallet> {
    private Context context;
    private List<MobileWallet> response;
    private int textViewResourceId;
    /**
     * False unless the four-argument constructor sets it. When true, getCount reports one more row
     * than the list holds and position 0 becomes the prompt.
     */
    private boolean noSelectionOnFirst;

    public MobileWalletSimpleSpinnerAdapter(Context ctx, int txtViewResourceId, List<MobileWallet> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
    }

    public MobileWalletSimpleSpinnerAdapter(Context ctx, int txtViewResourceId, List<MobileWallet> objects, boolean noSelectionOnFirst) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    @Override
    public int getCount() {
        // Example: three wallets with the prompt on give a count of 4, which covers positions 0 to
        // 3.
        if (noSelectionOnFirst)
            return response.size() + 1;
        else
            return response.size();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    /**
     * getView and getDropDownView both use this, so the closed spinner and the open list look
     * alike. Each call inflates a new row, and convertView is not reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (noSelectionOnFirst) {
            // Position 0, or any position below it, gives the prompt row. With three wallets,
            // position 2 maps to pos 1, the second wallet.
            if (position <= 0) {
                return getNoSelectionView(parent);
            } else {
                pos = position - 1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout passed as textViewResourceId must contain typeMobileTransferTextView and
        // companyLogo, because both are used without a null check.
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);
        String dsc = response.get(pos).getDescription();

        TextView txtVw = mySpinner.findViewById(R.id.typeMobileTransferTextView);
        txtVw.setText(dsc);

        ImageView img = mySpinner.findViewById(R.id.companyLogo);


        // Each of three fixed entity ids sets its own logo. Any other id leaves the image that the
        // layout defines.
        if (response.get(pos).getEntityId().equals("EMOLA")) {
            img.setImageResource(R.drawable.ic_emola);
        }
        if (response.get(pos).getEntityId().equals("MPESA")) {
            img.setImageResource(R.drawable.ic_mpesa);
        }
        if (response.get(pos).getEntityId().equals("MOVEL")) {
            img.setImageResource(R.drawable.ic_mobile_cash);
        }


        return mySpinner;
    }

    /**
     * The prompt row always uses the mobile-transfer row layout with the select-entity message. It
     * hides the logo when that layout has one, so no empty image space is left beside the text.
     */
    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.row_spinner_mobile_type_transfer_chooser, parent, false);

        TextView txtVw = v.findViewById(R.id.typeMobileTransferTextView);
        txtVw.setText(R.string.error_select_entity);

        final ImageView companyLogo = v.findViewById(R.id.companyLogo);
        if (Objects.nonNull(companyLogo))
            companyLogo.setVisibility(View.GONE);

        return v;
    }
}
