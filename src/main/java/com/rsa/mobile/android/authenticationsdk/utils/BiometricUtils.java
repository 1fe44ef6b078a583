package com.rsa.mobile.android.authenticationsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

public class BiometricUtils {


    /**
     * True from Android P (API 28) up; on older versions this always reports false.
     */
    public static boolean isBiometricPromptEnabled() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * Checks whether the device can authenticate the user with biometrics.
     * On Android Pie (API 28) only the presence of fingerprint hardware is checked;
     * on Android Q (API 29) and above the BiometricManager is consulted.
     * @return true if the device can authenticate the user with biometrics
     */
    public static boolean canDeviceAuthenticateOnPieAbove(Context context) {
        // On P only declared fingerprint hardware is checked, so enrollment is not verified there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
            return context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT
            );
        }
        else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return canDeviceAuthenticateOnQAbove(context);
        }
        return false;
    }

    /**
     * True only when fingerprint, iris or face hardware is declared and BiometricManager reports
     * BIOMETRIC_SUCCESS. API 29 uses the no-argument canAuthenticate; API 30 and up ask for
     * BIOMETRIC_WEAK.
     */
    public static boolean canDeviceAuthenticateOnQAbove(Context context) {
        boolean isHardwareSupported = false;
        PackageManager packageManager = context.getPackageManager();
        isHardwareSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
                packageManager.hasSystemFeature("android.hardware.biometrics.iris") ||
                packageManager.hasSystemFeature("android.hardware.biometrics.face");

        RsaLog.i("BiometricUtils", "Hardware supported in Android 10 and above :" + isHardwareSupported);
        if(isHardwareSupported) {
            // Starts as "none enrolled" so that a missing BiometricManager service yields false.
            int biometricStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if(biometricManager != null) {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                {
                   biometricStatus = biometricManager.canAuthenticate();
                   RsaLog.i("BiometricUtils", "Android Q: can authenticate status=" + biometricStatus);
                }
                    // No else is needed because the Q branch runs only at exactly API 29, so at
                    // most one branch runs.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int allowedAuthenticators =
                            BiometricManager.Authenticators.BIOMETRIC_WEAK;
                        biometricStatus = biometricManager.canAuthenticate(allowedAuthenticators);
                        RsaLog.i("BiometricUtils", "Android 11 and above: can authenticate status="+ biometricStatus);
                    }
            }
            return biometricStatus==BiometricManager.BIOMETRIC_SUCCESS;
        }
        return false;
    }

    /**
     * Checks whether the user has given the permission to use biometrics for this app.
     */
    public static boolean isPermissionGrantedOnPieAbove(Context context){
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether the current SDK version is at least M.
     * @return true if SDK version is greater than or equal to M (API 23).
     */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
