/*
 * Turns failed banking requests into an ErrorStatus and an error alert for the user. Exception
 * entry points sort a RoboSpice failure into no network, an HTTP error whose body Gson parses into
 * ResponseObjects, a socket timeout, or a generic failure, and then reach handleError or
 * handleErrorForFragments. Those parse the numeric type, pick the text, and pass it to a dialog
 * method that decides whether to show the alert, park it, or queue it. State lives in static
 * fields: the public paging fields and type are written just before the dialog methods read them,
 * pendingMessages holds texts until a screen calls showPendingMessages with its tag, and
 * pendingDialogs holds dialogs created in background until showPendingDialogs runs.
 */
package mz.co.bci.controller;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.CardOperations.CardAccountChangePaymentMethodFragment;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentConfirmationFragment;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceConfirmationFragment;
import mz.co.bci.banking.Private.CardOperations.ReinforcementPaymentConfirmationFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsMobilizationConfirmationFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsReinforcementConfirmationFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsSubscriptionConfirmationFragment;
import mz.co.bci.banking.Private.ServicePayments.MultichoicePaymentsConfirmationFragment;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsConfirmationFragment;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersExternalConfirmationFragment;
import mz.co.bci.banking.Private.Transfers.TransfersExternalConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersForeignCurrencyConfirmationFragment;
import mz.co.bci.banking.Private.Transfers.TransfersForeignCurrencyConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankConfirmationFragment;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Vouchers.VoucherPurchaseConfirmationFragment;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.Public.PublicActivityTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

import org.springframework.web.client.HttpStatusCodeException;

/**
 * Every member is static, so all callers share the same paging state, type, parked messages and
 * queued dialogs; each entry point must set that state before it reaches the dialog methods.
 */
public class ErrorHandler {
    private static final String TAG = "ErrorHandler";
    /**
     * On this type both handlers send the user back to the public screen through showTimeoutError,
     * whatever showPopUp says.
     */
    public static final int SESSION_EXPIRED = 1;
    /**
     * Internal error on the server
     */
    public static final int INTERNAL_ERROR = 2;
    /**
     * Error diagnosed in the business logic.
     */
    public static final int BUSINESS_ERROR = 3;
    /**
     * Shown with the service_error_4 text; on the listed confirmation screens it is parked under
     * the step-three tag instead.
     */
    public static final int UNKNOWN_RESULT = 4;
    /**
     * Version number that is not supported
     */
    public static final int VERSION_NOT_SUPPORTED = 5;
    /**
     * Input validation error
     **/
    public static final int INPUT_VALIDATION_ERROR = 6;
    /**
     * Authentication error.
     */
    public static final int AUTHENTICATION_ERROR = 7;

    public static final int NO_CONNECTION = 8;

    /**
     * Texts parked for a screen, keyed by its tag. A tag holds one text, so a later error for the
     * same tag replaces an earlier one; showPendingMessages removes the entry when it reads it.
     */
    private static HashMap<String, String> pendingMessages = new HashMap<>();
    /**
     * Page index of the public screen that made the request; private entry points reset it to -1.
     */
    private static int position = -1;
    /**
     * Page the public screen shows at the moment; errorDialog compares it with position to choose
     * between a popup now and storing the dialog for that page.
     */
    private static int currentPosition = -1;
    /**
     * Map supplied by the public caller. A non-null value puts errorDialog into public mode, so
     * each private entry point sets it back to null before it calls handleError.
     */
    private static HashMap<Integer, CustomDialogFragment> publicMessages = null;
    /**
     * Dialogs created while the application is in background, shown and cleared by
     * showPendingDialogs.
     */
    private static List<CustomDialogFragment> pendingDialogs = new ArrayList<>();
    /**
     * Application context recorded each time a dialog is queued; each new queued dialog overwrites
     * it.
     */
    private static Context pendingContext;

    /**
     * Last parsed error type, or -1 when the response had no type or message. The handlers write
     * it before they call errorDialog or errorDialogForFragments, which read it to decide whether
     * to park the text.
     */
    private static int type;

    /**
     * The popup is asked for only when text is non-null; text becomes the message only when result
     * has no usable type and message. Example: result null and text "X" show "X" and return -1;
     * result null and text null shows nothing in the foreground and returns -1.
     */
    public static ErrorStatus handlePrivateError(ResponseObjects result,
                                                 Context context, String text) {
        position = -1;
        currentPosition = -1;
        publicMessages = null;

        return handleError(result, context, text != null, text);
    }

    /**
     * Always asks for a popup, but errorDialog shows it only when position equals currentItem.
     * Example: position 2 and currentItem 0 put the dialog into messages under key 2 and show
     * nothing.
     */
    public static ErrorStatus handlePublicError(ResponseObjects result,
                                                Context context,
                                                HashMap<Integer, CustomDialogFragment> messages,
                                                int position, int currentItem) {

        publicMessages = messages;
        ErrorHandler.position = position;
        currentPosition = currentItem;

        return handleError(result, context, true, null);

    }

    /**
     * Private variant that always asks for a popup.
     */
    public static ErrorStatus handlePrivateError(ResponseObjects result,
                                                 Context context) {
        position = -1;
        currentPosition = -1;
        publicMessages = null;
        return handleError(result, context, true, null);
    }

    /**
     * Private variant where the caller decides on the popup; the exception overload with showPopUp
     * uses it for parsed response bodies.
     */
    public static ErrorStatus handlePrivateError(ResponseObjects result,
                                                 Context context, boolean showPopUp) {
        position = -1;
        currentPosition = -1;
        publicMessages = null;
        return handleError(result, context, showPopUp, null);
    }

    /**
     * Resets the public paging state like the other private overloads, then builds its dialogs
     * from the fragment through handleErrorForFragments.
     */
    public static ErrorStatus handlePrivateError(ResponseObjects result,
                                                 Fragment context) {
        position = -1;
        currentPosition = -1;
        publicMessages = null;
        return handleErrorForFragments(null, result, context);
    }

    /**
     * Sorts a request failure in a fixed order: no network, then an HTTP status error with a body,
     * then a socket timeout two causes deep, then a generic fallback. The progress dialog is
     * stopped first so the error is not left under a spinner.
     */
    public static ErrorStatus handlePrivateError(String response,
                                                 Context context, Exception e, boolean showPopUp) {
        ErrorStatus status;

        LoadingFragmentHandler.stopProgressDialogOnError();

        // Only logged; handling goes on with the given context.
        if (context instanceof Application) {
            Log.d(TAG, "WRONG CONTEXT PARAMETER, APPLICATION INSTEAD OF ACTIVITY!!!");
        }

        if (e instanceof SpiceException) {
            if (e instanceof NoNetworkException) {
                Log.w(TAG, "No Network!", e);
                // The no-network reaction ignores showPopUp and depends only on the context's
                // class.
                status = ErrorHandler.handleNoConnectionError(null, context);
                return status;
            } else {
                Exception cause = (Exception) ((SpiceException) e).getCause();

                if (cause instanceof HttpStatusCodeException) {
                    byte[] responseBody = null;
                    String responseContent = null;
                    ResponseObjects result = null;
                    HttpStatusCodeException exception = (HttpStatusCodeException) cause;
                    // Spring keeps the HTTP error body. Decoding it as UTF-8 and parsing it with
                    // Gson gives the server's type and message; an empty body makes Gson return
                    // null, which handleError treats as unusable and answers with no_server.
                    responseBody = exception.getResponseBodyAsByteArray();

                    try {
                        responseContent = new String(responseBody, "UTF-8");
                        Gson gson = new Gson();
                        result = gson.fromJson(responseContent, ResponseObjects.class);
                        Log.w(TAG, "Status Code Exception! Response content: "
                                + responseContent, cause);
                        // The caller's showPopUp decides whether the popup is shown.
                        status = ErrorHandler.handlePrivateError(result, context, showPopUp);
                        return status;
                    } catch (UnsupportedEncodingException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to decode response", cause);
                    } catch (JsonParseException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to parse response to Json", cause);
                    }
                } else if (cause != null && cause.getCause() instanceof SocketTimeoutException) {

                    // A socket timeout arrives as the cause of the Spice exception's cause, so
                    // only the second level is checked. Timeout handling ignores showPopUp.
                    Log.w(TAG, "Timeout Exception!", e);
                    status = ErrorHandler.handleTimeoutError(null, context);
                    return status;
                }
            }
        }
        // Fallback when the exception is not a SpiceException or its body could not be parsed. The
        // popup follows showPopUp, and the text is always the no_server string.
        status = ErrorHandler.handlePrivateError((ResponseObjects) null, context, showPopUp);
        return status;
    }

    /**
     * Sorts failures like the showPopUp overload, but every path asks for a popup, and the
     * fallback shows response as the text, or no_server when response is null.
     */
    public static ErrorStatus handlePrivateError(String response,
                                                 Context context, Exception e) {
        ErrorStatus status;

        LoadingFragmentHandler.stopProgressDialogOnError();

        if (context instanceof Application) {
            Log.d(TAG, "WRONG CONTEXT PARAMETER, APPLICATION INSTEAD OF ACTIVITY!!!");
        }

        if (e instanceof SpiceException) {
            if (e instanceof NoNetworkException) {
                Log.w(TAG, "No Network!", e);
                status = ErrorHandler.handleNoConnectionError(null, context);
                return status;
            } else {
                Exception cause = (Exception) ((SpiceException) e).getCause();

                if (cause instanceof HttpStatusCodeException) {
                    byte[] responseBody;
                    String responseContent;
                    ResponseObjects result;
                    HttpStatusCodeException exception = (HttpStatusCodeException) cause;
                    responseBody = exception.getResponseBodyAsByteArray();

                    try {
                        responseContent = new String(responseBody, "UTF-8");
                        Gson gson = new Gson();
                        result = gson.fromJson(responseContent, ResponseObjects.class);
                        Log.w(TAG, "Status Code Exception! Response content: "
                                + responseContent, cause);
                        // Goes through the two-argument overload, which also resets the public
                        // paging state.
                        status = ErrorHandler.handlePrivateError(result, context);
                        return status;
                    } catch (UnsupportedEncodingException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to decode response", cause);
                    } catch (JsonParseException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to parse response to Json", cause);
                    }
                } else if (cause != null && cause.getCause() instanceof SocketTimeoutException) {
                    Log.w(TAG, "Timeout Exception!", e);
                    status = ErrorHandler.handleTimeoutError(null, context);
                    return status;
                }
            }
        }

        // Reset here because this path calls handleError directly instead of through a private
        // overload that resets these fields.
        position = -1;
        currentPosition = -1;
        publicMessages = null;
        status = ErrorHandler.handleError(null, context, true, response);
        return status;
    }

    //For PrivateFragment
    public static ErrorStatus handlePrivateError(String response,
                                                 Fragment context, Exception e) {
        // Fragment variant: the no-network and timeout dialogs are built on the fragment's host
        // activity, and every other path goes through handleErrorForFragments, which never reads
        // the public paging state.
        ErrorStatus status;

        LoadingFragmentHandler.stopProgressDialogOnError();

        if (e instanceof SpiceException) {
            if (e instanceof NoNetworkException) {
                Log.w(TAG, "No Network!", e);
                status = ErrorHandler.handleNoConnectionError(null, context.getActivity());
                return status;
            } else {
                Exception cause = (Exception) ((SpiceException) e).getCause();

                if (cause instanceof HttpStatusCodeException) {
                    byte[] responseBody;
                    String responseContent;
                    ResponseObjects result;
                    HttpStatusCodeException exception = (HttpStatusCodeException) cause;
                    responseBody = exception.getResponseBodyAsByteArray();

                    try {
                        responseContent = new String(responseBody, "UTF-8");
                        Gson gson = new Gson();
                        result = gson.fromJson(responseContent, ResponseObjects.class);
                        Log.w(TAG, "Status Code Exception! Response content: "
                                + responseContent, cause);
                        status = ErrorHandler.handlePrivateError(result, context);
                        return status;
                    } catch (UnsupportedEncodingException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to decode response", cause);
                    } catch (JsonParseException e1) {
                        Log.w(TAG, "Status Code Exception! Unable to parse response to Json", cause);
                    }
                } else if (cause != null && cause.getCause() instanceof SocketTimeoutException) {
                    Log.w(TAG, "Timeout Exception!", e);
                    status = ErrorHandler.handleTimeoutError(null, context.getActivity());
                    return status;
                }
            }
        }

        // The fallback shows response as the text, or no_server when response is null.
        status = ErrorHandler.handleErrorForFragments(response, null, context);
        return status;
    }

    /**
     * The reaction depends on the context's class. The phone public screen gets a dialog only
     * while its first page is current, and the tablet public screen always gets one. A session
     * screen returns the user to the phone public screen with the text parked for login, and any
     * other context gets no UI. The status is -1 with the given result.
     */
    public static ErrorStatus handleNoConnectionError(ResponseObjects result,
                                                      Context context) {
        if (context instanceof PublicActivity2) {
            // On a later page the phone public screen shows nothing.
            if (PublicActivity2.getCurrentItem() == 0) {
                presentErrorDialog(context.getResources().getString(R.string.service_error_8), context);
            }
        } else if (context instanceof PublicActivityTablet) {
                presentErrorDialog(context.getResources().getString(R.string.service_error_8), context);
        }

        if (context instanceof SessionActivity) {
            errorDialogNoConnection(context.getResources().getString(R.string.service_error_8), context);
        }
        return new ErrorStatus(-1, result);
    }

    /**
     * Every context gets the timeout text, shown at once or queued in background, except the phone
     * public screen away from its first page. The status is -1.
     */
    public static ErrorStatus handleTimeoutError(ResponseObjects result, Context context) {

        if (context instanceof PublicActivity2) {
            if (PublicActivity2.getCurrentItem() == 0) {
                presentErrorDialog(context.getResources().getString(R.string.error_timeout), context);
            }
        } else {
            presentErrorDialog(context.getResources().getString(R.string.error_timeout), context);
        }
        return new ErrorStatus(-1, result);
    }

    /**
     * Fragment counterpart of handleError. It maps the type to a text the same way but has no
     * showPopUp flag and ignores public mode. Example: type "3" with message "Saldo" shows "Saldo"
     * and returns status 3; type "1" returns status 1 after sending the user to login.
     */
    private static ErrorStatus handleErrorForFragments(String text,
                                                       ResponseObjects result, Fragment context) {
        if (result != null && result.getType() != null && result.getMessage() != null) {
            // A type that is not a decimal integer throws NumberFormatException out of this
            // method. Types with no case here return status -1 without a dialog; SESSION_EXPIRED
            // returns to login as in handleError.
            type = Integer.parseInt(result.getType());

            switch (type) {
                case ErrorHandler.BUSINESS_ERROR:
                case ErrorHandler.AUTHENTICATION_ERROR:
                    errorDialogForFragments(result.getMessage(), context);
                    return new ErrorStatus(type, result);
                case ErrorHandler.INTERNAL_ERROR:
                case ErrorHandler.INPUT_VALIDATION_ERROR:
                case ErrorHandler.VERSION_NOT_SUPPORTED:
                    errorDialogForFragments(context.getResources().getString(R.string.service_error_2_5_6), context);
                    return new ErrorStatus(type, result);
                case ErrorHandler.UNKNOWN_RESULT:
                    errorDialogForFragments(context.getResources().getString(R.string.service_error_4), context);
                    return new ErrorStatus(type, result);
                case ErrorHandler.SESSION_EXPIRED:
                    // requireActivity throws IllegalStateException when the fragment is no longer
                    // attached.
                    showTimeoutError(context.requireActivity());
                    return new ErrorStatus(type, result);
            }
        } else { // handling to JSON problem
            // Resetting to -1 keeps the previous call's type from making errorDialogForFragments
            // park this fallback text.
            type = -1;
            errorDialogForFragments(((text == null) ? context.getResources().getString(R.string.no_server) : text), context);
        }

        return new ErrorStatus(-1, result);
    }

    /**
     * Central mapping: type and message must both be non-null for the type to be parsed; otherwise
     * the text argument or no_server is used. Example: type "6" shows service_error_2_5_6 and
     * returns 6, and type "9" has no case, so it shows nothing and returns -1.
     */
    private static ErrorStatus handleError(ResponseObjects result,
                                           Context context, boolean showPopUp, String text) {
        if (result != null && result.getType() != null
                && result.getMessage() != null) {
            // A type that is not a decimal integer throws NumberFormatException from here.
            type = Integer.parseInt(result.getType());

            switch (type) {
                case ErrorHandler.BUSINESS_ERROR:
                case ErrorHandler.AUTHENTICATION_ERROR:
                    String mens;
                    mens = result.getMessage();

                    // The message was checked non-null above, so only an empty message falls back
                    // to the generic text; type 3 with message "" shows service_error_2_5_6.
                    errorDialog(!(mens == null || mens.isEmpty()) ? mens : context.getString(R.string.service_error_2_5_6), context, showPopUp);

                    return new ErrorStatus(type, result);

                case ErrorHandler.INTERNAL_ERROR:
                case ErrorHandler.INPUT_VALIDATION_ERROR:
                case ErrorHandler.VERSION_NOT_SUPPORTED:
                    errorDialog(context.getString(R.string.service_error_2_5_6), context, showPopUp);
                    return new ErrorStatus(type, result);

                case ErrorHandler.UNKNOWN_RESULT:
                    errorDialog(context.getString(R.string.service_error_4), context, showPopUp);
                    return new ErrorStatus(type, result);

                case ErrorHandler.SESSION_EXPIRED:
                    // Session expiry ignores showPopUp and always navigates away.
                    showTimeoutError(context);
                    return new ErrorStatus(type, result);

            }
        } else {// handling to JSON problem
            // Resetting to -1 keeps the previous call's type from making errorDialog park this
            // fallback text on a confirmation screen.
            type = -1;
            errorDialog((text == null) ? context.getResources().getString(R.string.no_server) : text, context, showPopUp);

        }
        return new ErrorStatus(-1, result);
    }

    /**
     * Shows a standalone error alert without consulting public mode or type. In background it
     * queues a matching CustomDialogFragment instead of showing the alert.
     */
    public static void presentErrorDialog(String cause, Context context) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(context.getResources().getString(R.string.error), cause);
        AlertDialog errorDialog = new MaterialAlertDialogBuilder(context)
                .setTitle(getTitle(context.getResources().getString(R.string.error), context))
                .setMessage(cause)
                .setPositiveButton(context.getResources().getText(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
        // isBackground is read at call time, so a dialog created in background waits in
        // pendingDialogs until a screen calls showPendingDialogs.
        if (ApplicationClass.isBackground) {
            pendingDialogs.add(customDialogFragment);
            pendingContext = context.getApplicationContext();

        } else {
            errorDialog.show();
        }
    }

    /**
     * Shows a titled alert at once, with no queueing in background. The cast means the context
     * must be an AppCompatActivity or a ClassCastException is thrown.
     */
    public static void dialogMessage(String title, String message, Context context) {
        AlertDialog errorDialog = new MaterialAlertDialogBuilder((AppCompatActivity) context)
                .setTitle(getTitle(title, context))
                .setMessage(message)
                .setPositiveButton(context.getResources().getText(R.string.close),
                        (dialog, which) -> dialog.cancel()).create();
        errorDialog.show();
    }

    /**
     * Colours the whole title with the orange colour resource; the span runs from index 0 to the
     * title's length, so an empty title gets a span of no characters.
     */
    private static SpannableStringBuilder getTitle(String title, Context context) {
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getColor(R.color.bci_orange));
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        ssb.setSpan(fcsRed, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Routes one text in this order: public mode first, then parking on confirmation screens by
     * type, then showing now or queueing in background. The type field must already hold this
     * call's type.
     */
    private static void errorDialog(String cause, Context context, boolean showPopUp) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(context.getString(R.string.error), cause);
        AlertDialog errorDialog = new MaterialAlertDialogBuilder(context)
                .setTitle(getTitle(context.getResources().getString(R.string.error), context))
                .setMessage(cause)
                .setPositiveButton(context.getResources().getText(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
        // Public mode applies whenever a public caller's map is set, whatever the context is, and
        // it always returns from this branch.
        if (publicMessages != null) {
                Log.d(TAG, "Error Handler Public");
            // Only the page that made the request can show a popup; any other page stores the
            // dialog for later.
            if (position == currentPosition) {
                if (ApplicationClass.isBackground) {
                    pendingDialogs.add(customDialogFragment);
                    pendingContext = context.getApplicationContext();

                } else if (showPopUp)
                    errorDialog.show();

            } else {
                // A second error for the same page replaces the dialog stored earlier under that
                // key.
                publicMessages.put(position, customDialogFragment);
            }
            return;
        } else if (context instanceof TransfersSameBankConfirmationFragment ||
                context instanceof ServicePaymentsConfirmationFragment ||
                context instanceof MultichoicePaymentsConfirmationFragment ||
                context instanceof TransfersExternalConfirmationFragment ||
                context instanceof CardAccountPaymentConfirmationFragment ||
                context instanceof ReinforcementPaymentConfirmationFragment ||
                context instanceof TransfersForeignCurrencyConfirmationFragment ||
                context instanceof SavingAccountsOperationsMobilizationConfirmationFragment ||
                context instanceof SavingAccountsOperationsReinforcementConfirmationFragment ||
                context instanceof VoucherPurchaseConfirmationFragment ||
                context instanceof CashAdvanceConfirmationFragment ||
                context instanceof SavingAccountsOperationsSubscriptionConfirmationFragment) {
            // On these confirmation screens a business error is parked for step one and an unknown
            // result for step three, with no dialog now. Internal, validation and version errors
            // fall through and are shown.
            if (type == ErrorHandler.BUSINESS_ERROR) {
                pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, cause);
                return;
            } else if (type == ErrorHandler.UNKNOWN_RESULT) {
                pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, cause);
                return;
            }
        } else if (context instanceof CardAccountChangePaymentMethodFragment) {
            // This screen parks only unknown results; every other type falls through to the normal
            // display.
            if (type == ErrorHandler.UNKNOWN_RESULT) {
                pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, cause);
                return;
            }
        }

        // In background the fragment is queued, and the alert is still shown at once when
        // showPopUp holds and cause is non-null.
        if (ApplicationClass.isBackground) {
            pendingDialogs.add(customDialogFragment);
            pendingContext = context.getApplicationContext();
            if (cause != null && showPopUp && !errorDialog.isShowing())
                errorDialog.show();

        } else {
            // In the foreground showPopUp alone decides; with it false the text is dropped.
            if (showPopUp && !errorDialog.isShowing())
                errorDialog.show();
        }
    }

    /**
     * Fragment version of errorDialog. It has no popup flag and no public mode, and it parks texts
     * only for the four tablet confirmation fragments, using the type field.
     */
    private static void errorDialogForFragments(String cause,
                                                Fragment context) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(context.getResources().getString(R.string.error), cause);
        AlertDialog errorDialog = new MaterialAlertDialogBuilder(context.getActivity())
                .setTitle(getTitle(context.getResources().getString(R.string.error), context.getContext()))
                .setMessage(cause)
                .setPositiveButton(context.getResources().getText(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();

        // Example: type 3 on one of these fragments parks the text under TRANSFER_STEP1_TAG and
        // returns without showing anything.
        if ((context instanceof TransfersSameBankConfirmationFragmentTablet ||
                context instanceof ServicePaymentsConfirmationFragmentTablet ||
                context instanceof TransfersExternalConfirmationFragmentTablet ||
                context instanceof TransfersForeignCurrencyConfirmationFragmentTablet)) {
            if (type == ErrorHandler.BUSINESS_ERROR) {
                pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, cause);
                return;
            } else if (type == ErrorHandler.UNKNOWN_RESULT) {
                pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, cause);
                return;
            }
        }
        // In background the dialog is only queued, not shown.
        if (ApplicationClass.isBackground) {
            pendingDialogs.add(customDialogFragment);
            // The application context is recorded, not the fragment or its activity.
            pendingContext = context.requireContext().getApplicationContext();
        } else {
            errorDialog.show();
        }
    }

    /**
     * The cause argument is not used; the no-connection text is parked for the login tab, and the
     * phone public screen is started with CLEAR_TOP, which closes any activities above it when it
     * is already in the task.
     */
    private static void errorDialogNoConnection(String cause,
                                                Context context) {
        pendingMessages.put(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG, context.getResources().getString(R.string.service_error_8));
        Intent intent = new Intent(context, PublicActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The entry is read and removed together, so each parked text is shown at most once; returns
     * true only when a dialog was shown. Unlike the other dialogs, this title is not coloured.
     */
    public static boolean showPendingMessages(String tag, Context context) {
        String message = pendingMessages.get(tag);
        pendingMessages.remove(tag);

        if (message != null) {
            AlertDialog messageDialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(context.getResources().getString(R.string.error))
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getText(R.string.close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();

            messageDialog.show();

            CustomDialogFragment customDialogFragment = new CustomDialogFragment(context.getResources().getString(R.string.error), message);
            return true;
        }

        return false;
    }

    /**
     * Parks the session-expired text for login and starts the public screen that matches the
     * device layout, with TIMEOUT_TAG set to true in the intent extras.
     */
    public static void showTimeoutError(Context context) {
        pendingMessages.put(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG, context.getResources().getString(R.string.service_error1));

        Intent intent;
        if (context.getResources().getBoolean(R.bool.isTablet))
            intent = new Intent(context, PublicActivityTablet.class);
        else
            intent = new Intent(context, PublicActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ActivitiesWorkFlow.TIMEOUT_TAG, true);
        context.startActivity(intent);
    }

    /**
     * Shows every queued dialog on the given manager under the same tag, then clears the queue;
     * call it from a screen that is in the foreground.
     */
    public static void showPendingDialogs(FragmentManager fm) {

        for (CustomDialogFragment dialog : pendingDialogs) {
            dialog.show(fm, TAG);
        }
        pendingDialogs.clear();
    }

    /**
     * Lets other code queue its own dialog so it is shown with the rest by showPendingDialogs.
     */
    public static void addToPendingDialogs(CustomDialogFragment dialogFragment) {
        pendingDialogs.add(dialogFragment);
    }
}
