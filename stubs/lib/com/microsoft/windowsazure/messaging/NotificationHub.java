package com.microsoft.windowsazure.messaging;

// Stand-in for the Azure Notification Hubs Android SDK's
// com.microsoft.windowsazure.messaging.NotificationHub (not served by Maven Central). Holds only
// the template registration calls that com.rsa.mobile.android.authenticationsdk.connectivity.AzureClient
// makes; the registrations stay in a static in-memory map instead of going to a hub (no network).
// Tests and examples read that map through getRegistrations().

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotificationHub {

    /**
     * Every template registration made through any hub, keyed by hub path and then template name.
     */
    private static final Map<String, Map<String, TemplateRegistration>> REGISTRATIONS = new LinkedHashMap<>();

    private final String notificationHubPath;

    /**
     * @param notificationHubPath the hub's name
     * @param connectionString    "Endpoint=sb://host;SharedAccessKeyName=...;SharedAccessKey=..."
     * @param context             the application context
     */
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        if (connectionString == null || connectionString.isEmpty()) {
            throw new IllegalArgumentException("connectionString");
        }
        this.notificationHubPath = notificationHubPath;
    }

    /**
     * Registers (or replaces) the template of this name for the device's push handle. A second
     * registration under the same name keeps the registration id and takes the new values.
     */
    public TemplateRegistration registerTemplate(String pnsHandle, String templateName, String template, String... tags)
            throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        if (templateName == null || templateName.isEmpty()) {
            throw new IllegalArgumentException("templateName");
        }
        if (template == null || template.isEmpty()) {
            throw new IllegalArgumentException("template");
        }
        synchronized (REGISTRATIONS) {
            Map<String, TemplateRegistration> hub = REGISTRATIONS.get(notificationHubPath);
            if (hub == null) {
                hub = new LinkedHashMap<>();
                REGISTRATIONS.put(notificationHubPath, hub);
            }
            TemplateRegistration previous = hub.get(templateName);
            String registrationId = previous != null ? previous.getRegistrationId() : UUID.randomUUID().toString();
            List<String> tagList = tags == null ? Collections.<String>emptyList() : Arrays.asList(tags.clone());
            TemplateRegistration registration = new TemplateRegistration(registrationId, pnsHandle, templateName,
                    template, tagList);
            hub.put(templateName, registration);
            return registration;
        }
    }

    /**
     * Removes the template registration of this name. Removing a name that is not registered does
     * nothing.
     */
    public void unregisterTemplate(String templateName) throws Exception {
        if (templateName == null || templateName.isEmpty()) {
            throw new IllegalArgumentException("templateName");
        }
        synchronized (REGISTRATIONS) {
            Map<String, TemplateRegistration> hub = REGISTRATIONS.get(notificationHubPath);
            if (hub != null) {
                hub.remove(templateName);
            }
        }
    }

    /**
     * A copy of the current registrations of one hub path, keyed by template name.
     */
    public static Map<String, TemplateRegistration> getRegistrations(String notificationHubPath) {
        synchronized (REGISTRATIONS) {
            Map<String, TemplateRegistration> hub = REGISTRATIONS.get(notificationHubPath);
            return hub == null ? Collections.<String, TemplateRegistration>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(hub));
        }
    }

    /**
     * Forgets every registration of every hub (for tests).
     */
    public static void clearRegistrations() {
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.clear();
        }
    }

    /**
     * One template registration as the hub would hold it.
     */
    public static class TemplateRegistration {
        private final String registrationId;
        private final String pnsHandle;
        private final String templateName;
        private final String template;
        private final List<String> tags;

        TemplateRegistration(String registrationId, String pnsHandle, String templateName, String template,
                             List<String> tags) {
            this.registrationId = registrationId;
            this.pnsHandle = pnsHandle;
            this.templateName = templateName;
            this.template = template;
            this.tags = Collections.unmodifiableList(tags);
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getPNSHandle() {
            return pnsHandle;
        }

        public String getTemplateName() {
            return templateName;
        }

        public String getBodyTemplate() {
            return template;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
