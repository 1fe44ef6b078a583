package mz.co.bci.controller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import mz.co.bci.banking.BaseActivity;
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
 * Class that handles the error messages delivered in every service response
 * 
 */
public class DataUpdateErrorHandler {
	// Error types
	public static final int SESSION_EXPIRED = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int BUSINESS_ERROR = 3;
	public static final int UNKNOWN_RESULT = 4;
	public static final int VERSION_NOT_SUPPORTED = 5;
	public static final int INPUT_VALIDATION_ERROR = 6;
	public static final int AUTHENTICATION_ERROR = 7;
	public static final int NO_CONNECTION = 8;

	private static final String TAG = "ErrorHandler";

	// Holds the type of the last handled error
	private static int type;
	// Holds the context of the pending dialogs
	private static Context pendingContext;
	// Holds the state of the error messages
	private static HashMap<String, String> pendingMessages = new HashMap<String, String>();
	// Holds the position of the current message
	private static int position = -1;
	// Holds the currently selected tab
	private static int currentPosition = -1;
	// Holds the errors pending to show
	private static HashMap<Integer, CustomDialogFragment> publicMessages = null;
	// Holds the dialogs pending to show

	private static List<CustomDialogFragment> pendingDialogs = new ArrayList<CustomDialogFragment>();

	/**
	 * Method to handle all the errors for the public activities
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Receives the the Activity or Fragment that originated the
	 *            operation
	 * @param publicMessagesPreferences
	 *            Holds the messages do present
	 * @param position
	 *            position of the current message
	 * @param currentPosition
	 *            position of the current tab chosen
	 */
	public static ErrorStatus handlePublicError(ResponseObjects resp,
			Context context,
			HashMap<Integer, CustomDialogFragment> publicMessagesPreferences,
			int position, int currentPosition) {

		// errorDialog reads these static fields later, so they must be set before handleError
		// runs. Dialogs for pages that are not selected are stored in the caller's map under their
		// position.
		DataUpdateErrorHandler.publicMessages = publicMessagesPreferences;
		DataUpdateErrorHandler.position = position;
		DataUpdateErrorHandler.currentPosition = currentPosition;
		return handleError(resp, context);
	}

	/**
	 * Method to handle all the errors for the private activities
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Holds the the Activity context
	 */
	public static ErrorStatus handlePrivateError(ResponseObjects resp,
			Context context) {
		// Resetting to -1 and null keeps errorDialog out of its public-area branch, which it takes
		// only when publicMessages is non-null.
		DataUpdateErrorHandler.position = -1;
		DataUpdateErrorHandler.currentPosition = -1;
		DataUpdateErrorHandler.publicMessages = null;
		return handleError(resp, context);
	}

	/**
	 * Method to handle all the errors for the private activities
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Holds the Fragment context
	 */
	public static ErrorStatus handlePrivateError(ResponseObjects resp,
			Fragment context) {
		// Cleared so that public-area state from an earlier call is not carried into this fragment
		// call.
		DataUpdateErrorHandler.position = -1;
		DataUpdateErrorHandler.currentPosition = -1;
		DataUpdateErrorHandler.publicMessages = null;
		return handleErrorForFragments(resp, context);
	}

	/**
	 * Method that handles all the exception thrown by robospice
	 * 
	 * @param requestCacheKey
	 *            Request cache key (unused)
	 * @param context
	 *            Holds the Activity context
	 * @param pex
	 *            Exception thrown by robospice
	 */
	public static ErrorStatus handlePrivateError(String requestCacheKey,
			Context context, Exception pex) {
		// The progress dialog is stopped first so it does not stay up over the error dialog or
		// redirect that follows.
		LoadingFragmentHandler.stopProgressDialogOnError();
		// Warns about an application context being passed
		if (context instanceof Application) {
			// This is only logged and handling continues, yet showing a dialog in the foreground
			// casts the context to BaseActivity.
			android.util.Log
					.d("ErrorHandler",
							"WRONG CONTEXT PARAMETER, APPLICATION INSTEAD OF ACTIVITY!!!");
		}
		// Robospice SpiceException e.g. in case of network connection
		if (pex instanceof SpiceException) {
			// Exception when there is absolutely no connection
			if (pex instanceof NoNetworkException) {
				android.util.Log.w("ErrorHandler", "No Network!", pex);
				return handleNoConnectionError(null, context);

			} else {
				// The detail that decides the handling sits in the cause of the SpiceException,
				// not in the exception itself.
				Exception cause = (Exception) ((SpiceException) pex).getCause();
				// Status codes exceptions (e.g. 404, 500)
				if (cause instanceof HttpStatusCodeException) {
					//It can be a 500 with the exception message on json format
					byte[] responseBodyAllBytes = ((HttpStatusCodeException) cause)
							.getResponseBodyAsByteArray();
					// A status-code response can still carry a ResponseObjects body. If it parses,
					// its type and message drive the dialog. If decoding or parsing throws,
					// control falls through to the no-server handling at the end.
					try {
						// Parse the the byte array into a json string
						String value = new String(responseBodyAllBytes, "UTF-8");
						// Parsing the json to Response objects
						ResponseObjects resp = new Gson().fromJson(value,
								ResponseObjects.class);
						android.util.Log.w("ErrorHandler",
								"Status Code Exception! Response content: " + value,
								cause);
						// Uses same error handling as the service responses
						// (can be 404 or 500 errors)
						return handlePrivateError(resp, context);
					} catch (UnsupportedEncodingException e) {
						android.util.Log.w("ErrorHandler",
								"Status Code Exception! Unable to decode response",
								cause);
					} catch (JsonParseException e) {
						android.util.Log
								.w("ErrorHandler",
										"Status Code Exception! Unable to parse response to Json",
										cause);
					}
				}
				// Timeout Exceptions
				else if (cause != null && cause.getCause() instanceof SocketTimeoutException) {
					// The socket timeout is looked for two levels down, as the cause of the
					// SpiceException's cause.
					android.util.Log.w("ErrorHandler", "Timeout Exception!", pex);
					return handleTimeoutError(null, context);
				}
			}
		}

		// Every other failure, including an unparseable status body, is handled as a missing
		// response and shows the no-server message.
		return handleError(null, context);
	}

	/**
	 * Method that handles all the exception thrown by robospice in case of
	 * using a fragment
	 * 
	 * @param requestCacheKey
	 *            Request cache key (unused)
	 * @param context
	 *            Holds the Fragment context
	 * @param pex
	 *            Exception thrown by robospice
	 */
	public static ErrorStatus handlePrivateError(String requestCacheKey,
			Fragment context, Exception pex) {
		LoadingFragmentHandler.stopProgressDialogOnError();
		// Robospice SpiceException e.g. in case of network connection
		if (pex instanceof SpiceException) {
			// Exception when there is absolutely no connection
			if (pex instanceof NoNetworkException) {
				android.util.Log.w("ErrorHandler", "No Network!", pex);
				// Dialogs need the host activity, so the fragment must still be attached here.
				return handleNoConnectionError(null, context.getActivity());

			} else {
				Exception cause = (Exception) ((SpiceException) pex).getCause();
				// Status codes exceptions (e.g. 404, 500)
				if (cause instanceof HttpStatusCodeException) {
					//It can be a 500 with the exception message on json format
					byte[] responseBodyAllBytes = ((HttpStatusCodeException) cause)
							.getResponseBodyAsByteArray();
					try {
						// Parse the the byte array into a json string
						String value = new String(responseBodyAllBytes, "UTF-8");
						// Parsing the json to Response objects
						ResponseObjects resp = new Gson().fromJson(value,
								ResponseObjects.class);
						android.util.Log.w("ErrorHandler",
								"Status Code Exception! Response content: " + value,
								cause);
						// Uses same error handling as the service responses
						// (can be 404 or 500 errors)
						return handlePrivateError(resp, context);
					} catch (UnsupportedEncodingException e) {
						android.util.Log.w("ErrorHandler",
								"Status Code Exception! Unable to decode response",
								cause);
					} catch (JsonParseException e) {
						android.util.Log
								.w("ErrorHandler",
										"Status Code Exception! Unable to parse response to Json",
										cause);
					}
				}
				// Timeout Exceptions
				else if (cause != null && cause.getCause() instanceof SocketTimeoutException) {
					android.util.Log.w("ErrorHandler", "Timeout Exception!", pex);
					return handleTimeoutError(null, context.getActivity());
				}
			}
		}

		return handleErrorForFragments(null, context);
	}

	/**
	 * Handles the no connection error from robospice
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Receives the the Activity or Fragment that originated the
	 *            operation
	 */
	public static ErrorStatus handleNoConnectionError(ResponseObjects resp,
			Context context) {
		// On the phone public screen the dialog appears only when the first page is selected. On
		// any other page nothing is shown.
		if (context instanceof PublicActivity2) {
			if (PublicActivity2.getCurrentItem() == 0) {
				presentErrorDialog(context.getResources().getString(R.string.service_error_8),
						context);
			}
		} else if (context instanceof PublicActivityTablet) {
			presentErrorDialog(context.getResources().getString(R.string.service_error_8),
					context);
		}
		// A session screen gets no dialog. The user is sent back to the public area, where the
		// message waits under the login tag.
		if (context instanceof SessionActivity) {
			errorDialogNoConnection(
					context.getResources().getString(R.string.service_error_8), context);
		}

		// This always returns -1 because no service type was parsed.
		return new ErrorStatus(-1, resp);
	}

	/**
	 * Handles timeout errors from robospice
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Receives the the Activity or Fragment that originated the
	 *            operation
	 */
	public static ErrorStatus handleTimeoutError(ResponseObjects resp,
			Context context) {
		if (context instanceof PublicActivity2) {
			if (PublicActivity2.getCurrentItem() == 0)
				presentErrorDialog(context.getResources().getString(R.string.error_timeout),
						context);
		} else {
			// Any other context goes to presentErrorDialog, which casts it to BaseActivity when
			// the app is in the foreground.
			presentErrorDialog(context.getResources().getString(R.string.error_timeout),
					context);
		}

		return new ErrorStatus(-1, resp);
	}


	/**
	 * Method to handle all the errors for the private activities in case of
	 * using a fragment
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Origin fragment
	 */
	private static ErrorStatus handleErrorForFragments(ResponseObjects resp,
			Fragment context) {
		// no valid response
		if (resp == null || resp.getType() == null
				|| resp.getMessage() == null) {
			errorDialogForFragments(
					context.getResources().getString(R.string.no_server), context);
		}

		else {
			// type is stored statically because errorDialogForFragments reads it to decide whether
			// to defer the message. A non-numeric type throws NumberFormatException.
			type = Integer.parseInt(resp.getType());

			// Error messages
			switch (type) {
			case INTERNAL_ERROR:
			case VERSION_NOT_SUPPORTED:
			case INPUT_VALIDATION_ERROR:
				errorDialogForFragments(context.getResources()
						.getString(R.string.service_error_2_5_6), context);
				return new ErrorStatus(type, resp);

			case BUSINESS_ERROR:
			case AUTHENTICATION_ERROR:
				// displays the error message present on the resp
				errorDialogForFragments(resp.getMessage(), context);
				return new ErrorStatus(type, resp);

			case UNKNOWN_RESULT:
				errorDialogForFragments(
						context.getResources().getString(
								R.string.update_data_default_error), context);
				return new ErrorStatus(type, resp);
			}
		}
		// This is reached for a missing response and for codes with no case on this path, such as
		// SESSION_EXPIRED and NO_CONNECTION. No dialog is shown for such codes.
		return new ErrorStatus(-1, resp);
	}

	/**
	 * Method to handle all the errors for the private activities
	 * 
	 * @param resp
	 *            Service response
	 * @param context
	 *            Origin activity
	 */
	private static ErrorStatus handleError(ResponseObjects resp, Context context) {
		// no valid response
		if (resp == null || resp.getType() == null
				|| resp.getMessage() == null) {
			type = -1;
			errorDialog(
					context.getResources().getString(R.string.no_server), context);
		}

		else {
			// errorDialog reads this static value, so it is assigned before any dialog call. A
			// non-numeric type throws NumberFormatException.
			type = Integer.parseInt(resp.getType());

			// Error messages
			switch (type) {

			case SESSION_EXPIRED:
				
				// Session expiry redirects to the public area instead of showing a dialog here.
				showTimeoutError(context);
				return new ErrorStatus(type, resp);

			case INTERNAL_ERROR:
			case VERSION_NOT_SUPPORTED:
			case INPUT_VALIDATION_ERROR:

				errorDialog(
						context.getResources().getString(
								R.string.service_error_2_5_6), context);

				return new ErrorStatus(type, resp);

			case BUSINESS_ERROR:
			case AUTHENTICATION_ERROR:
				// displays the error message present on the resp
				errorDialog(resp.getMessage(), context);
				return new ErrorStatus(type, resp);

			case UNKNOWN_RESULT:
				errorDialog(
						context.getResources().getString(
								R.string.update_data_default_error), context);
				return new ErrorStatus(type, resp);
			}
		}
		// This is reached for a missing response and for codes with no case, such as
		// NO_CONNECTION.
		return new ErrorStatus(-1, resp);
	}


	/**
	 * Presents an error message in a CustomDialogFragment
	 * 
	 * @param message
	 *            Error message
	 * @param pendingContext
	 *            Origin activity
	 * 
	 */
	public static void presentErrorDialog(String message,
			Context pendingContext) {

		CustomDialogFragment newFragment = new CustomDialogFragment(
				pendingContext.getResources().getString(R.string.error), message);
		// While the app is in the background the dialog is queued, and pendingContext keeps only
		// the most recent origin. showPendingDialogs displays the queue later.
		if (ApplicationClass.isBackground) {
			pendingDialogs.add(newFragment);
			DataUpdateErrorHandler.pendingContext = pendingContext;
		}
		else {
			newFragment.show(((BaseActivity) pendingContext)
					.getSupportFragmentManager(), "customDialogFragment");
		}
	}

	/**
	 * Presents an error dialog
	 * 
	 * @param message
	 *            Error message
	 * @param pendingContext
	 *            Origin activity
	 * 
	 */
	private static void errorDialog(final String message,
			Context pendingContext) {
		CustomDialogFragment newFragment = new CustomDialogFragment(
				pendingContext.getResources().getString(R.string.error), message);

		// if the activity that originated the error is from the public area
		if (publicMessages != null) {
			android.util.Log.d("ErrorHandler", "Error Handler Public");
			// shows the error only if its origin is the currently selected
			// item of the navigation bar
			if (position == currentPosition) {
				if (ApplicationClass.isBackground) {
					pendingDialogs.add(newFragment);
					DataUpdateErrorHandler.pendingContext = pendingContext;
				} else {
					newFragment.show(((BaseActivity) pendingContext)
							.getSupportFragmentManager(), "customDialogFragment");
				}

			} else {
				// puts the error messages on a pending preference
				publicMessages.put(position, newFragment);
			}

			// groups similar activities together and pends the error messages on
			// a pending preference
		} else if ((pendingContext instanceof TransfersSameBankConfirmationFragment)
				|| (pendingContext instanceof ServicePaymentsConfirmationFragment)
				|| (pendingContext instanceof MultichoicePaymentsConfirmationFragment)
				|| (pendingContext instanceof TransfersExternalConfirmationFragment)
				|| (pendingContext instanceof CardAccountPaymentConfirmationFragment)
				|| (pendingContext instanceof ReinforcementPaymentConfirmationFragment)
				|| (pendingContext instanceof TransfersForeignCurrencyConfirmationFragment)
				|| (pendingContext instanceof SavingAccountsOperationsMobilizationConfirmationFragment)
				|| (pendingContext instanceof SavingAccountsOperationsReinforcementConfirmationFragment)
				|| (pendingContext instanceof VoucherPurchaseConfirmationFragment)
				|| (pendingContext instanceof CashAdvanceConfirmationFragment) 
				|| (pendingContext instanceof SavingAccountsOperationsSubscriptionConfirmationFragment)) {
			// Confirmation screens show other error types at once. Business errors are kept under
			// the step 1 tag and unknown results under the step 3 tag, so the matching screen can
			// show them through showPendingMessages. A newer message under the same tag replaces
			// the older one.
			if (type != BUSINESS_ERROR && type != UNKNOWN_RESULT) {
				if (ApplicationClass.isBackground) {
					pendingDialogs.add(newFragment);
					DataUpdateErrorHandler.pendingContext = pendingContext;
				} else {
					newFragment.show(((BaseActivity) pendingContext)
							.getSupportFragmentManager(), "customDialogFragment");
				}

			} else if (type == BUSINESS_ERROR) {
				pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP1_TAG,
						message);
			} else if (type == UNKNOWN_RESULT) {
				pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG,
						message);
			}

		} else if (pendingContext instanceof CardAccountChangePaymentMethodFragment) {
			// This screen defers only unknown results. All other types are shown at once or
			// queued.
			if (type == UNKNOWN_RESULT) {
				pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG,
						message);
			} else if (ApplicationClass.isBackground) {
				pendingDialogs.add(newFragment);
				DataUpdateErrorHandler.pendingContext = pendingContext;
			} else {
				newFragment.show(((BaseActivity) pendingContext)
						.getSupportFragmentManager(), "customDialogFragment");
			}

		} else {

			if (ApplicationClass.isBackground) {

				pendingDialogs.add(newFragment);
				DataUpdateErrorHandler.pendingContext = pendingContext;
			} else {
				newFragment.show(((BaseActivity) pendingContext)
						.getSupportFragmentManager(), "customDialogFragment");
			}
		}
	}

	/**
	 * Presents an error dialog in case of using a fragment
	 * 
	 * @param message
	 *            Error message
	 * @param pendingContext
	 *            Origin fragment
	 * 
	 */
	private static void errorDialogForFragments(String message,
			Fragment pendingContext) {

		CustomDialogFragment newFragment = new CustomDialogFragment(
				pendingContext.getResources().getString(R.string.error), message);
		// groups similar activities together and pends the error messages on a
		// pending preference
		if (pendingContext instanceof TransfersSameBankConfirmationFragmentTablet
				|| pendingContext instanceof ServicePaymentsConfirmationFragmentTablet
				|| pendingContext instanceof TransfersExternalConfirmationFragmentTablet
				|| pendingContext instanceof TransfersForeignCurrencyConfirmationFragmentTablet) {

			// On these tablet confirmation fragments, business and unknown-result messages are
			// stored instead of shown, and no dialog is shown or queued. Other types fall through
			// to the dialog below.
			if (type == BUSINESS_ERROR) {
				pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP1_TAG,
						message);
				return;
			} else if (type == UNKNOWN_RESULT) {
				pendingMessages.put(ActivitiesWorkFlow.TRANSFER_STEP3_TAG,
						message);
				return;
			}
		}

		if (ApplicationClass.isBackground) {
			pendingDialogs.add(newFragment);
			DataUpdateErrorHandler.pendingContext = pendingContext
					.getActivity();
		} else {
			// This requires the fragment to be attached to a BaseActivity.
			newFragment.show(((BaseActivity) pendingContext.getActivity())
					.getSupportFragmentManager(), "customDialogFragment");
		}
	}

	/**
	 * Redirects to the public area and pends a no connection error message
	 * 
	 * @param message
	 *            Error message
	 * @param context
	 *            Origin activity
	 * 
	 */
	private static void errorDialogNoConnection(String message, Context context) {

		// The message is stored under the login tag before the redirect so the public area can
		// show it on arrival. CLEAR_TOP removes the activities above an existing PublicActivity2.
		pendingMessages.put(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG, context
				.getResources().getString(R.string.service_error_8));

		Intent intent = new Intent(context, PublicActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static boolean showPendingMessages(String observersKey, Context context) {

		String pendingMessage = pendingMessages.get(observersKey);
		// Removing the message before showing it means each pending message appears at most once.
		// The method returns true only when a dialog was shown.
		pendingMessages.remove(observersKey);
		if (pendingMessage != null) {
			CustomDialogFragment newFragment = new CustomDialogFragment(context
					.getResources().getString(R.string.error), pendingMessage);
			newFragment.show(((BaseActivity) context).getSupportFragmentManager(),
					"customDialogFragment");
			return true;
		}

		return false;

	}

	/**
	 * Method to redirect to the initial screen when a timeout error occurs
	 * 
	 * @param context
	 *            Origin activity
	 * 
	 */
	public static void showTimeoutError(Context context) {
		pendingMessages.put(ActivitiesWorkFlow.LOGIN_FRAGMENT_TAG, context
				.getResources().getString(R.string.service_error1));

		Intent intent;
		// Tablet layouts return to PublicActivityTablet and phones return to PublicActivity2.
		if (context.getResources().getBoolean(R.bool.isTablet)) {
			intent = new Intent(context, PublicActivityTablet.class);
		} else {
			intent = new Intent(context, PublicActivity2.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The TIMEOUT_TAG extra marks this start as a return caused by an expired session.
		intent.putExtra(ActivitiesWorkFlow.TIMEOUT_TAG, true);
		context.startActivity(intent);

	}

	/**
	 * All dialogs queued while the app was in the background are shown on the given manager, then
	 * the queue is cleared so none is shown twice.
	 */
	public static void showPendingDialogs(FragmentManager manager) {
		for (CustomDialogFragment message : pendingDialogs) {
			message.show(manager, TAG);
		}
		pendingDialogs.clear();
	}

	/**
	 * Unlike the internal queueing paths, this does not update pendingContext.
	 */
	public static void addToPendingDialogs(CustomDialogFragment dialog) {
		pendingDialogs.add(dialog);
	}

}
