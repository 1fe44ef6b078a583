/*
 * Carries an update-data reply's error code and description. Success means the code is exactly
 * "0", and a null or empty description falls back to a localized default text.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import android.content.Context;

import mz.co.bci.R;

public class GenericResponseUpdateData {

    String errorCode;
    String errorDesc;

    public boolean wasSuccessfully(){
        // A null code counts as failure, so no exception is thrown.
        return errorCode != null && errorCode.equals("0");
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription(Context context) {
        // The context is used only to look up the fallback string.
        return errorDesc != null && !errorDesc.equals("") ? errorDesc : context.getString(R.string.update_data_default_error);
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
