/*
 * Validates the input for three kinds of favorite before it is saved. Each validate method runs
 * every rule instead of stopping at the first one. It collects the messages from the activity's
 * string resources, and when any rule failed it shows them together in one
 * DynamicErrorDialogFragment, with the activity cast to AppCompatActivity. It returns true only
 * when nothing failed.
 */
package mz.co.bci.components.favorite.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.utils.FormatterClass;

import org.apache.commons.lang3.StringUtils;

public class FavoriteValidator {

    private Activity activity;

    public FavoriteValidator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The entity must be at least five characters and digits only, so "1234" and "12a45" both
     * fail. An empty reference adds two messages, the empty one and the too-short one, because the
     * length rule is checked separately. The same happens for an empty description, while a
     * description of "ab" gets only the size message.
     */
    public boolean validateServicePaymentFields(String entity, String refNumber, String amount, String description) {
        ArrayList<String> errorList = new ArrayList<>();
        if (entity.isEmpty() || !StringUtils.isNumeric(entity) || entity.length() < 5)
            errorList.add(this.activity.getString(R.string.error_invalid_entity));
        if (refNumber.isEmpty())
            errorList.add(this.activity.getString(R.string.error_invalid_reference));
        if (refNumber.length() < 6)
            errorList.add(this.activity.getString(R.string.error_invalid_size_reference));
        if (description == null || description.isEmpty())
            errorList.add(this.activity.getString(R.string.error_invalid_description));
        if (description != null && description.length() < 3)
            errorList.add(this.activity.getString(R.string.error_invalid_size_description));
        if (!errorList.isEmpty()) {
            if (activity != null)
                new DynamicErrorDialogFragment(this.activity.getString(R.string.error), errorList, (AppCompatActivity) activity).show();
            return false;
        } else
            return true;
    }

    /**
     * Requires a non-blank NIB of at least 21 characters and a description of three or more
     * characters. The amount is optional: null or empty passes, while "0" or "-5" adds the amount
     * message. Double.parseDouble throws NumberFormatException for text that is not a number, so
     * the amount must be numeric or empty.
     */
    public boolean validateECFields(String mNib, String mAmount, String mDescriptio) {
        ArrayList<String> errors = new ArrayList<>();
        if (mNib == null || mNib.equalsIgnoreCase("") || StringUtils.isBlank(mNib) || mNib.length() < 21)
            errors.add(this.activity.getResources().getString(R.string.error_invalid_nib));
        if (mDescriptio == null || mDescriptio.isEmpty())
            errors.add(this.activity.getString(R.string.error_invalid_description));
        if (mDescriptio != null && mDescriptio.length() < 3)
            errors.add(this.activity.getString(R.string.error_invalid_size_description));
        if (mAmount != null && !mAmount.isEmpty() && Double.parseDouble(mAmount) <= 0)
            errors.add(this.activity.getString(R.string.error_invalid_amount));

        if (!errors.isEmpty()) {
            if (activity != null)
                new DynamicErrorDialogFragment(this.activity.getString(R.string.error), errors, (AppCompatActivity) activity).show();
            return false;
        } else
            return true;
    }

    public boolean validateBCFields(String mEntity, String mRef, String mAmount, String mDesc, BigDecimal mMinAmountB, BigDecimal mMaxAmountB, int selection) {
        ArrayList<String> errors = new ArrayList<>();
        if (mEntity == null || mEntity.equalsIgnoreCase(""))
            errors.add(this.activity.getString(R.string.error_invalid_entity));
        if (mRef.equalsIgnoreCase(""))
            errors.add(this.activity.getString(R.string.error_invalid_reference));
        if (mRef.length() < 6)
            errors.add(this.activity.getString(R.string.error_invalid_size_reference));
        // The range is checked only when both bounds are given and the amount is not blank, and
        // the bounds are inclusive. With 10 and 100, "100" passes and "100.01" fails. The
        // message's {1} and {2} are filled with the bounds formatted to two decimals. new
        // BigDecimal throws NumberFormatException on text that is not a number.
        if (mMinAmountB != null && mMaxAmountB != null && StringUtils.isNotBlank(mAmount)) {
            BigDecimal big = new BigDecimal(mAmount);
            if (!isBetween(big, mMinAmountB, mMaxAmountB))
                errors.add(this.activity.getString(R.string.error_invalid_min_max_amount).replace("{1}", FormatterClass.formatNumberToDisplay(mMinAmountB, 2)).replace("{2}", FormatterClass.formatNumberToDisplay(mMaxAmountB, 2)));
        }
        // A negative selection means no entity was picked.
        if (selection < 0)
            errors.add(this.activity.getString(R.string.error_select_entity));
        if (mDesc == null || mDesc.isEmpty())
            errors.add(this.activity.getString(R.string.error_invalid_description));
        if (mDesc != null && mDesc.length() < 3)
            errors.add(this.activity.getString(R.string.error_invalid_size_description));
        if (!errors.isEmpty()) {
            if (activity != null)
                new DynamicErrorDialogFragment(this.activity.getString(R.string.error), errors, (AppCompatActivity) activity).show();
            return false;
        } else
            return true;
    }

    private boolean isBetween(BigDecimal x, BigDecimal lower, BigDecimal upper) {
        // compareTo ignores scale, so 10.0 counts as equal to a lower bound of 10.
        return x.compareTo(lower) >= 0 && x.compareTo(upper) <= 0;
    }
}
