/*
 * Registers and unregisters a user for push notifications at an Azure notification hub. The
 * constructor derives the hub's service-bus host from the mobile-service URL and builds a
 * connection string with the access key. register and unregister each run one hub call on a fresh
 * single-thread executor and return a FutureTask whose Boolean reports success. On registration
 * the returned registration id is saved in the default shared preferences under the user name plus
 * a suffix.
 */
package com.rsa.mobile.android.authenticationsdk.connectivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * AzureClient - registers and unregisters users at the Azure notification hub
 * <p>
 * attribute list:
 * TAG - tag to log
 */

public class AzureClient {

    private static final String TAG = AzureClient.class.getSimpleName();
    private static final String WEB_API_UPDATE_URL_POSTFIX = "/api/update?";
    private static final String SHARED_PREF_REGISTRATION_ID_KEY_POSTFIX = "_registrationID";

    /**
     * Template body sent with each registration; the hub fills each $(name) placeholder from the
     * properties of a template notification, so the delivered payload carries these fields under
     * "data".
     */
    private static final String PARAM_TEMPLATE = "{" +
            "\"data\":{"+
                        "\"message_owner\":\"$(message_owner)\","+
                        "\"action\":\"$(action)\"," +
                        "\"token\":\"$(token)\"," +
                        "\"user\":\"$(user)\"," +
                        "\"transactionId\":\"$(transactionId)\"," +
                        "\"encryptedKey\":\"$(encryptedKey)\"," +
                        "\"trxPayload\":\"$(trxPayload)\"," +
                        "\"event_name\":\"$(event_name)\"," +
                        "\"timestamp\":\"$(timestamp)\"," +
                        "\"details\":{\"full_name\":\"$(full_name)\",\"timestamp\":\"$(timestamp)\",\"description\":\"$(description)\""+"}," +
                        "\"full_name2\":\"$(full_name2)\"" +
                "}"+
            "}";

    private NotificationHub notificationHub;
    private String tenantId;
    private Context context;
    /**
     * Starts true and is read only by getNotificationHubURL, which runs inside the constructors,
     * so the hub host is already fixed when setTenantDependent is called.
     */
    private boolean isTenantDependent = true;

    public AzureClient(String azureMobileURL, String notificationHubPath, String accessKey,
                       Context context) {

        String hubURL = getNotificationHubURL(azureMobileURL);

        String notificationHubConnectionString = "Endpoint=sb://" + hubURL
                + ";SharedAccessKeyName=ClientAccessKey;SharedAccessKey="
                + accessKey;

        String updateUrl = azureMobileURL + WEB_API_UPDATE_URL_POSTFIX;

        this.notificationHub = new NotificationHub(notificationHubPath, notificationHubConnectionString, context);
        this.context = context;

    }

    public AzureClient(String azureMobileURL, String notificationHubPath, String accessKey,
                       Context context, String tenantId){
        // tenantId is set before getNotificationHubURL runs so that the tenant-specific host form
        // can be chosen.
        this.tenantId = tenantId;
        String hubURL = getNotificationHubURL(azureMobileURL);

        String notificationHubConnectionString = "Endpoint=sb://" + hubURL
                + ";SharedAccessKeyName=ClientAccessKey;SharedAccessKey="
                + accessKey;

        String updateUrl = azureMobileURL + WEB_API_UPDATE_URL_POSTFIX;

        this.notificationHub = new NotificationHub(notificationHubPath, notificationHubConnectionString, context);
        this.context = context;
    }

    /**
     * Swaps the mobile-service domain in the URL's host for a service-bus namespace host. With
     * tenantId "t1" and host "app.azurewebsites.net" the result is
     * "app-t1hub-ns.servicebus.windows.net"; without a tenant it is
     * "apphub-ns.servicebus.windows.net". A host containing neither domain comes back unchanged,
     * and an unparsable URL is logged and yields null.
     */
    private String getNotificationHubURL(String azureMobileURL){
        String hubURL = null;

        try {
            URI azureMobileURI = new URI(azureMobileURL);
                if(isTenantDependent && tenantId != null) {
                    if (azureMobileURI.getHost().contains(".azure-mobile.net")) {
                        hubURL = azureMobileURI.getHost()
                                .replace(".azure-mobile.net", "-" + tenantId + "hub-ns.servicebus.windows.net");
                    } else {
                        hubURL = azureMobileURI.getHost()
                                .replace(".azurewebsites.net", "-" +tenantId + "hub-ns.servicebus.windows.net");
                    }
                } else{
                    if (azureMobileURI.getHost().contains(".azure-mobile.net")) {
                        hubURL = azureMobileURI.getHost()
                                .replace(".azure-mobile.net", "hub-ns.servicebus.windows.net");
                    } else {
                        hubURL = azureMobileURI.getHost()
                                .replace(".azurewebsites.net", "hub-ns.servicebus.windows.net");
                    }
                }


        } catch (URISyntaxException e){
            RsaLog.e(TAG,"Invalid azureMobileURI = "+azureMobileURL,e);
        }

        return hubURL;
    }

    public FutureTask<Boolean> register(final String gcmRegistrationId, final String user) {

            // Every exception inside call is caught and reported as false, so get() on the
            // returned future yields the outcome instead of throwing for a hub failure.
            FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String regID;
                    try {
                        RsaLog.d(TAG, "hub registration");
                        // user serves as both the template name and the registration tag, so
                        // unregister can later remove the template by that same name.
                        regID = notificationHub.registerTemplate(gcmRegistrationId, user, PARAM_TEMPLATE, user).getRegistrationId();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // A null or empty id is not stored, which leaves any earlier id for this
                        // user in place; the key is user + "_registrationID".
                        if (regID != null  && !regID.isEmpty()) {
                            prefs.edit().putString(user + SHARED_PREF_REGISTRATION_ID_KEY_POSTFIX, regID).apply();
                        }
                        RsaLog.i(TAG, "registration successful for user = " + user);
                        RsaLog.i(TAG, "registration successful with Notification hub registrationID = " + regID);
                        return true;
                    } catch (Exception e) {
                        RsaLog.e(TAG, "Failed to register user to notification hub", e);
                        return false;
                    }
                }
            });

            // A new one-thread pool for each call; shutdown right after execute lets the queued
            // task finish and then lets the thread end, so nothing needs closing later.
            ExecutorService executorService = Executors.newFixedThreadPool(1);
            executorService.execute(future);
            executorService.shutdown();

        return future;
    }

    public FutureTask<Boolean> unregister(final String user) {

        FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    // Removes the template that register created under this user name.
                    notificationHub.unregisterTemplate(user);
                    RsaLog.d(TAG, "Unregister user = " + user);
                    return true;
                } catch (Exception e) {
                    RsaLog.e(TAG, "Failed to unregister user to notification hub", e);
                    return false;
                }
            }
        });

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(futureTask);
        executorService.shutdown();
        return futureTask;

    }

    public void setTenantDependent(boolean tenantDependent) {
        this.isTenantDependent = tenantDependent;
    }
}
