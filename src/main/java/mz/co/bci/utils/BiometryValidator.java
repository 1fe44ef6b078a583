/*
 * Maps BiometricManager.canAuthenticate() to a BiometryResponse holding a flag and a localized
 * message, and can also show that message as a short toast. Success and a temporarily unavailable
 * sensor give true. No hardware, nothing enrolled and any other status give false. The default
 * branch never shows a toast, even when showToasts is set.
 */
package mz.co.bci.utils;

import android.content.res.Resources;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentActivity;

import mz.co.bci.R;
import mz.co.bci.spiceRequests.BiometryResponse;

public class BiometryValidator {



    public BiometryValidator() {



    }

    public  BiometryResponse verifyBiometry(Resources r, FragmentActivity mActivity, boolean showToasts){


        // The manager is obtained from the given activity, while the messages come from the
        // separately passed Resources.
        BiometricManager biometricManager = BiometricManager.from(mActivity);
        BiometryResponse biometryValidationResult;


        switch (biometricManager.canAuthenticate()) {

            case BiometricManager.BIOMETRIC_SUCCESS:
                biometryValidationResult=new BiometryResponse(true, r.getString(R.string.biometry_processing));
                if(showToasts){
                    Toast.makeText(mActivity.getApplicationContext(), r.getString(R.string.biometry_processing), Toast.LENGTH_SHORT).show();
                }

                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                if(showToasts) {
                    Toast.makeText(mActivity.getApplicationContext(), r.getString(R.string.biometry_no_hw), Toast.LENGTH_SHORT).show();
                }
                biometryValidationResult = new BiometryResponse(false, r.getString(R.string.biometry_no_hw));
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                if(showToasts) {
                    Toast.makeText(mActivity.getApplicationContext(), r.getString(R.string.biometry_no_hw_availible), Toast.LENGTH_SHORT).show();
                }
                // Unlike the missing-hardware case, a temporarily unavailable sensor still yields
                // true.
                biometryValidationResult = new BiometryResponse(true, r.getString(R.string.biometry_no_hw_availible));

                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if(showToasts) {
                    Toast.makeText( mActivity.getApplicationContext(), r.getString(R.string.biometry_no_bio_enrolled), Toast.LENGTH_SHORT).show();
                }
                biometryValidationResult = new BiometryResponse(false, r.getString(R.string.biometry_no_bio_enrolled));

                break;

            // Any status not matched above lands here, with a generic message and no toast.
            default:
                biometryValidationResult = new BiometryResponse(false, r.getString(R.string.biometry_bio_init_problem));


                break;
        }

        return biometryValidationResult;
    }
}
