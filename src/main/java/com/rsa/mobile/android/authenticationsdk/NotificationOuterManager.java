package com.rsa.mobile.android.authenticationsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.rsa.mobile.android.authenticationsdk.activity.HybridTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.OnlineTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.activity.TokenActivity;
import com.rsa.mobile.android.authenticationsdk.activity.TrxConfirmationActivity;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.connectivity.AzureClient;
import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnPayloadProcessor;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormField;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldManager;
import com.rsa.mobile.android.authenticationsdk.trxsgn.payload.PayloadProcessorFactory;
import com.rsa.mobile.android.authenticationsdk.trxsgn.payload.TransactionPayloadProcessorImpl;
import com.rsa.mobile.android.authenticationsdk.trxsgn.payload.TrxSgnPayload;
import com.rsa.mobile.android.authenticationsdk.utils.SDKUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * NotificationOuterManager facades Azure Mobile Service communication and
 * processes incoming notification requests.
 */
public class NotificationOuterManager {

    public static String SDK_BUILD_VERSION = "4.2";

    private static final String TAG = "NotificationOutMgr";
    private String azureMobileServiceURL;
    private Context context;
    private AzureClient client;

    private String defaultOrgName = "Default";
    private boolean isMultiOrgSupported = true;
    private boolean isTenantDependent = true;
    private String tenantName;
    private String accessKey = null;
    private String azureAppKey;

    private Analytics analytics;

    private OuterConfiguration outerConfigurationLocal = null;

    /**
     * <p>Method for construct NotificationOuterManager object</p>
     * @param azureMobileServiceURL The azure mobile service URL.
     * @param azureAppKey The Azure App Key.
     * @param accessKey The access key of user.
     * @param context The Application Context.
     */
    public NotificationOuterManager(String azureMobileServiceURL, String azureAppKey, String accessKey,
                                    Context context) {
        // With this constructor tenantName stays null, so configurations built in
        // handleNotification carry a null tenant id.
        this.context = context;
        this.azureMobileServiceURL = azureMobileServiceURL;
        client = new AzureClient(azureMobileServiceURL, azureAppKey, accessKey, context);
        analytics = Analytics.getInstance(context);
        this.accessKey = accessKey;
    }

    /**
     * <p>Method for construct NotificationOuterManager object</p>
     * @param azureMobileServiceURL The azure mobile service URL.
     * @param azureAppKey The Azure App Key.
     * @param accessKey The access key of user.
     * @param context The Application Context.
     * @param tenantId The tenantId for push.
     */
    public NotificationOuterManager(String azureMobileServiceURL, String azureAppKey, String accessKey,
                                    Context context, String tenantId) {
        Log.d(TAG, "Inside New Constructor");
        this.context = context;
        this.azureMobileServiceURL = azureMobileServiceURL;
        this.azureAppKey = azureAppKey;
        // isTenantDependent is still its default true here, because setOuterConfigurationLocal can
        // only run after construction. So the choice depends only on whether tenantId is null.
        if(isTenantDependent && tenantId != null) {
            Log.d(TAG, "Going for tenant id");
            client = new AzureClient(azureMobileServiceURL, azureAppKey, accessKey, context, tenantId);
        }
        else
        {
            Log.d(TAG, "Going without tenant id");
            client = new AzureClient(azureMobileServiceURL, azureAppKey, accessKey, context);
        }
        // The client takes the flag as it stands now. A later setOuterConfigurationLocal builds
        // the client again with the configured flag.
        client.setTenantDependent(isTenantDependent);
        analytics = Analytics.getInstance(context);
        this.tenantName = tenantId;
        this.accessKey = accessKey;
    }

    /**
     * <p>Register the FCM device token and username with the Azure Mobile Service App.</p>
     *
     * <p>Sends a request to Azure Mobile Service to register the FCM device token along with
     * the username (escaped if required) in the Tags.</p>
     *
     * @param deviceToken The FCM device token.
     * @param user username of user.
     * @return A FutureTask which allows the caller to check if the future completes.
     */
    public FutureTask<Boolean> registerForNotifications(final String deviceToken, final String user) {
        RsaLog.v(TAG, "registerForNotifications");
        analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                EventRequest.Action.AZURE_REGISTER));
        // The length limit is checked on the escaped form, since that is the value sent as the
        // tag.
        final String userName = SDKUtils.escapeIfNeeded(user);
        if (userName.length() > 120) {
            RsaLog.e(TAG,"User after escaping character length is greater than max length 120");
            // The returned task is not started here. It yields false only once the caller runs it,
            // so get() alone would wait indefinitely.
            return new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return false;
                }
            });
        }
        return client.register(deviceToken, userName);
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Turns each byte into two uppercase hex digits, high nibble first, so the output is always
     * twice the input length. For example, {0x0A, (byte) 0xFF} gives "0AFF", and a 32-byte SHA-256
     * digest gives 64 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Java bytes are signed, so the mask maps them to 0..255. Without it a negative byte
            // would stay negative, and the shift below would index far outside the table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * <p>Register the FCM device token, username and tenant id with the Azure Mobile Service App.</p>
     *
     * <p>Sends a request to Azure Mobile Service to register the FCM device token along with
     * the hashed username and tenant id (escaped if required) in the Tags.</p>
     *
     * @param deviceToken The FCM device token.
     * @param user username of user.
     * @param tenantId tenant id.
     * @return A FutureTask which allows the caller to check if the future completes.
     */
    public FutureTask<Boolean> registerForNotifications(final String deviceToken, final String user,
                                                        String tenantId) {
        RsaLog.v(TAG, "registerForNotifications");
        String userName = user;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null user throws here. This call sits inside the try, but only
            // NoSuchAlgorithmException is caught.
            byte[] hash = digest.digest(user.getBytes(StandardCharsets.UTF_8));
            userName = bytesToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,"Unable to hash the username");
            userName = null;
        }
        analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                EventRequest.Action.AZURE_REGISTER));
        // A null, empty or blank tenant id falls back to "Default", so the tag ends in "_Default".
        if(tenantId == null || tenantId.trim().equals("")) {
            tenantId = defaultOrgName;
        }
        final String userNameEscaped;
        // The tag takes the form "<64 hex chars>_<tenant>" while multi-org is on, which is the
        // default until a configuration turns it off.
        if(isMultiOrgSupported)
            userNameEscaped = SDKUtils.escapeIfNeeded(userName + "_" + tenantId);
        else
            userNameEscaped = SDKUtils.escapeIfNeeded(userName);
        // The hash alone uses 64 of the 120 characters, so in multi-org mode this check only trips
        // on the tenant part and its escaping.
        if (userNameEscaped.length() > 120) {
            RsaLog.e(TAG,"User after escaping character length is greater than max length 120");
            return new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return false;
                }
            });
        }
        return client.register(deviceToken, userNameEscaped);
    }

    /**
     * Un-register this application from the (FCM) Firebase Cloud Messaging.
     * @param deviceToken The FCM device token.
     * @return - A FutureTask which allows the caller to check if the future completes.
     */
    public FutureTask<Boolean> unregisterForNotifications(final String deviceToken) {
        RsaLog.v(TAG, "unregisterForNotifications");
        analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                EventRequest.Action.AZURE_UNREGISTER));
        return client.unregister(deviceToken);
    }

    /**
     * Un-register this application from the (FCM) Firebase Cloud Messaging.
     * @param user username of user.
     * @param tenantId tenant id.
     * @return - A FutureTask which allows the caller to check if the future completes.
     */
    public FutureTask<Boolean> unregisterForNotifications(String user, String tenantId) {
        RsaLog.v(TAG, "unregisterForNotifications");
        String userName = user;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(user.getBytes(StandardCharsets.UTF_8));
            userName = bytesToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,"Unable to hash the username");
            userName = null;
        }
        analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                EventRequest.Action.AZURE_UNREGISTER));
        if(tenantId == null || tenantId.trim().equals("")) {
            tenantId = defaultOrgName;
        }
        final String userNameEscaped;
        // This tag is built like the one in the three-argument register, but without
        // the 120-character check.
        if(isMultiOrgSupported)
            userNameEscaped = SDKUtils.escapeIfNeeded(userName + "_" + tenantId);
        else
            userNameEscaped = SDKUtils.escapeIfNeeded(userName);
        // This overload passes the user tag to client.unregister, whereas the other overload
        // passes a device token.
        return client.unregister(userNameEscaped);
    }

    /**
     * Gets the notification from bundle and process on it according to its action like user role and bio.
     * @param bundle Notification bundle.
     * @param notificationDeviceKey Key for encryption.
     * @param showNotification Show notification.
     */
    public void handleNotification(Bundle bundle, final String notificationDeviceKey, final boolean showNotification) {
        RsaLog.v(TAG, "handleNotification");
        // The bundle must carry an action. A missing one makes the first equals call below throw.
        final String action = bundle.getString("action");
        final String user = bundle.getString("user");
        String notificationTitle = context.getString(R.string.rsa_notification_bio_title);
        String notificationMessage = context.getString(R.string.rsa_notification_bio_message);
        int largeIcon = R.drawable.ic_rsa_notification_large_default;
        int smallIcon = R.drawable.ic_rsa_notification_small_default;

        final String bioAuthEnabled = bundle.getString("bioAuthEnabled");
        final String sharedPreferenceName = bundle.getString("sharedPreferenceName", "");
        final String keystoreName = bundle.getString("keystoreName", "");
        // Each of these falls back to a default when the key is absent. azurePush defaults to
        // "true", the rest to empty strings, except bioAuthEnabled, which may be null.
        final String azurePush = bundle.getString("azurePush", "true");
        final String dateFormat = bundle.getString("dateFormat","");

        if (action.equals("auth_token")) {
            notificationTitle = context.getString(R.string.rsa_notification_otp_title);
            notificationMessage = context.getString(R.string.rsa_notification_otp_message);
            largeIcon = R.drawable.ic_rsa_notification_large_default;
            smallIcon = R.drawable.ic_rsa_notification_small_default;
        }

        Bitmap largeIconImage = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        // The field itself is replaced, so this and later calls all use the application context.
        // Starting an activity from it requires FLAG_ACTIVITY_NEW_TASK, which every intent below
        // sets.
        context = context.getApplicationContext();
        NotificationManager notificationManager = null;
        NotificationCompat.Builder builder = null;
        // When showNotification is false, builder and notificationManager stay null, so every
        // action below launches its activity directly.
        boolean shouldProceed = showNotification;
        if (shouldProceed) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = context.getString(R.string.rsa_bio_auth_notification_channel_id);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The user-visible name and description of the channel.
                String channelName = context.getString(R.string.rsa_bio_auth_notification_channel);
                String notificationDescription = context.getString(R.string.rsa_bio_auth_notification_channel_description);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(notificationDescription);
                // Creating a channel that already exists does not reset an importance the user has
                // changed. That is why the importance is read back below.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(largeIconImage)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMessage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                if (notificationChannel != null) {
                    int importance = notificationChannel.getImportance();
                    // A channel the user has blocked would swallow the notification, so the
                    // activity is opened directly instead.
                    if (importance == NotificationManager.IMPORTANCE_NONE) {
                        shouldProceed = false;
                    }
                }
            }
            try {
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    shouldProceed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The three actions are tested one after another. Since the literals differ, at most one
        // branch runs, and an unknown action produces neither a notification nor an activity.
        if (action.equals("auth_token")) {
            RsaLog.d(TAG, "Sending notification Verify your identity with a token");
            analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                    EventRequest.Action.HANDLE_OTP));
            Intent intent = new Intent(context, TokenActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (shouldProceed && builder != null && notificationManager != null) {
                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
                Notification notification = builder.build();
                // This priority only matters below Android O. From O on, the channel's high
                // importance governs.
                notification.priority = Notification.PRIORITY_MAX;
                // All three actions post with the same id 1, so a newer notification replaces the
                // previous one.
                notificationManager.notify(1, notification);
            } else {
                // Start the activity directly if notifications are not shown
                context.startActivity(intent);
            }
        }
        if (action.equals("auth_bio")) {
            RsaLog.d(TAG, "Sending notification Verify your identity with a bio");

            analytics.add(new EventRequest(context, EventRequest.Category.NOTIFICATIONS,
                    EventRequest.Action.HANDLE_BIO));

            //Set Configuration
            OuterConfiguration oc = new OuterConfiguration();
            oc.put(OuterKeys.USER, user);
            oc.put(OuterKeys.ENCRYPTION_TOKEN, notificationDeviceKey);
            oc.put(OuterKeys.TENANT_ID, tenantName);
            oc.put(OuterKeys.TENANT_DEPENDENT, isTenantDependent);
            oc.put(OuterKeys.ACCESS_KEY, accessKey);

            Intent intent = new Intent(context, TrxConfirmationActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("extra_azure_url", azureMobileServiceURL);
            intent.putExtra("OUTER_CONFIGURATION", oc);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (shouldProceed && builder != null && notificationManager != null) {
                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
                Notification notification = builder.build();
                notification.priority = Notification.PRIORITY_MAX;
                notificationManager.notify(1, notification);
            } else {
                // Start the activity directly if notifications are not shown
                context.startActivity(intent);
            }
        }
        if (action.equals("auth_trx")) {
            RsaLog.d(TAG, "Sending notification for Online Transaction Signing");

            // Config
            OuterConfiguration oc = new OuterConfiguration();
            oc.put(OuterKeys.USER, user);
            oc.put(OuterKeys.ENCRYPTION_TOKEN, "bioauthentication1234");
            oc.put(OuterKeys.BIO_AUTHENTICATION_MODE, bioAuthEnabled);
            oc.put(OuterKeys.SHARED_PREFERENCES_NAME, sharedPreferenceName);
            oc.put(OuterKeys.KEYSTORE_NAME, keystoreName);
            oc.put(OuterKeys.TENANT_ID, tenantName);
            oc.put(OuterKeys.ACCESS_KEY, accessKey);
            oc.put(OuterKeys.TENANT_DEPENDENT, isTenantDependent);
            oc.put(OuterKeys.DATE_FORMAT, dateFormat);
            oc.put(OuterKeys.AZURE_PUSH, azurePush);

            try {
                // Process the payload
                TrxSgnPayload trxSgnPayload = new TrxSgnPayload(bundle.getString("trxPayload"), bundle.getString("encryptedKey"), context, oc);
                // Only a processor of type "TRANSACTION" is handled. Any other payload type ends
                // without a notification or activity.
                TrxSgnPayloadProcessor trxSgnPayloadProcessor = PayloadProcessorFactory.getPayloadProccessor(trxSgnPayload.getPayloadType());
                if (trxSgnPayloadProcessor.getProcessorType().equals("TRANSACTION")) {
                    // transaction
                    TransactionPayloadProcessorImpl transactionPayloadProcessorImpl = (TransactionPayloadProcessorImpl) trxSgnPayloadProcessor;
                    Transaction trx = transactionPayloadProcessorImpl.processTransactionPayload(trxSgnPayload);
                    String payloadString = transactionPayloadProcessorImpl.getTransactionPayloadString(trxSgnPayload);
                    Intent intent = null;
                    // Determine if HybridTrxSgnActivity (editable form fields) or OnlineTrxSgnActivity
                    if (trx.isEditable()) {
                        intent = new Intent(context, HybridTrxSgnActivity.class);
                        Log.d(TAG, "Starting Hybrid activity");
                        intent.putExtra("TRX_SGN_INIT_TRANSACTION", trx);
                        intent.putExtra("payload_json", trxSgnPayload.getPayloadContent());
                    } else {
                        intent = new Intent(context, OnlineTrxSgnActivity.class);
                        Log.d(TAG, "Starting Online activity");
                    }

                    // Clear values of editable form fields if any
                    FormFieldManager formFieldManager = new FormFieldManager();
                    ArrayList<FormField> trxSgnFormFields = formFieldManager.getFormFieldListFromTransaction(trx, context);
                    // Editable field values are blanked so the form opens empty. Non-editable
                    // fields keep their values from the payload.
                    for (FormField field : trxSgnFormFields) {
                        if (field.isEditable()) {
                            field.setValue("");
                        }
                    }

                    // Set values to intent
                    intent.putExtras(bundle);
                    intent.putExtra("extra_azure_url", azureMobileServiceURL);
                    intent.putExtra("OUTER_CONFIGURATION", oc);
                    intent.putExtra("TRX_SGN_FORM_FILEDS", trxSgnFormFields);
                    intent.putExtra("TRX_SGN_PAYLOAD_STRING", payloadString);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (shouldProceed && builder != null && notificationManager != null) {
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                        // Override notification below
                        builder.setContentTitle(context.getString(R.string.rsa_notification_trxsgn_title));
                        if (trx.isEditable()) {
                            // Editable payload
                            builder.setContentText(context.getString(R.string.rsa_notification_trxsgn_hybrid_message));
                        } else {
                            // Non-editable payload
                            builder.setContentText(context.getString(R.string.rsa_notification_trxsgn_online_message));
                        }
                        builder.setContentIntent(contentIntent);
                        Notification notification = builder.build();
                        notification.priority = Notification.PRIORITY_MAX;
                        notificationManager.notify(1, notification);
                    } else {
                        // Start the activity directly if notifications are not shown
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any failure while decrypting, parsing or launching is logged and dropped.
                // Neither a notification nor an activity follows.
                Log.e(TAG, "Problem detected with the encrypted payload.", e);
            }
        }
    }

    /**
     * Sets the outer configuration to NotificationOuterManager and reads the
     * multi-org and tenant-dependent flags from it.
     * @param config An OuterConfiguration object.
     */
    public void setOuterConfigurationLocal(OuterConfiguration config) {
        this.outerConfigurationLocal = config;
        // parseBoolean yields false for a missing key or any value other than "true" (ignoring
        // case). Those false values drive the tag format and the tenant flag put into later
        // configurations. A null config throws here.
        this.isMultiOrgSupported =  Boolean.parseBoolean(this.outerConfigurationLocal.getString(OuterKeys.MULTI_ORG_SUPPORTED));
        this.isTenantDependent =  Boolean.parseBoolean(this.outerConfigurationLocal.getString(OuterKeys.TENANT_DEPENDENT));
        // The client fixes its hub when it is built, so a client with a tenant is built again.
        if (tenantName != null) {
            client = isTenantDependent
                    ? new AzureClient(azureMobileServiceURL, azureAppKey, accessKey, context, tenantName)
                    : new AzureClient(azureMobileServiceURL, azureAppKey, accessKey, context);
        }
        client.setTenantDependent(isTenantDependent);
    }

}
