package mz.co.bci.banking.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings of the SMS code receiver. SmsTokenDialogFragment sets them before it listens for the
 * "intent_action_sms" local broadcast, whose "key_sms_sender" and "key_sms_message" extras carry
 * the SMS. The senders list names the senders whose messages are meant to be passed on.
 */
public enum SmsConfig {
    INSTANCE;

    private String pendingIntentKey;
    private String filterType;
    private List<String> senders = Collections.emptyList();

    /**
     * Replaces the earlier settings. A null sender array means no sender is accepted.
     */
    public synchronized void initializeSmsConfig(String pendingIntentKey, String filterType, String[] senders) {
        this.pendingIntentKey = pendingIntentKey;
        this.filterType = filterType;
        this.senders = senders != null ? new ArrayList<>(Arrays.asList(senders)) : Collections.<String>emptyList();
    }

    public synchronized List<String> getSenders() {
        return senders;
    }
}
