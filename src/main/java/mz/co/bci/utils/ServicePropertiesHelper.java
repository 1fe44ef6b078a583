package mz.co.bci.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mz.co.bci.db.PersistentData;

/**
 * Reads the service properties that the login answer stores in PersistentData, to show or hide
 * menu options. The properties map a service path, e.g. "/json/priv/trf/internal/exec", to its
 * own property map, e.g. {"active": "false"}.
 */
public class ServicePropertiesHelper {

    /** The property that says whether a service may be used ("true" or "false"). */
    public static final String SERVICE_PROPERTY_ACTIVE = "active";

    /**
     * One entry per item of R.array.side_menu_section1..4, in the same order. An entry is the
     * service path the item's screen depends on, or null when the item depends on no single
     * service (public information, or a menu that checks each of its own options).
     *
     * Section 1: integrated position, current accounts, term accounts, debit cards, credit cards,
     * pre-paid cards, operations history, pending operations, scheduled movements.
     */
    public static final List<Object> side_menu_services1 = Collections.unmodifiableList(Arrays.<Object>asList(
            "/json/priv/cust/intpos",
            "/json/priv/cust/caccl",
            "/json/priv/cust/saccl",
            "/json/priv/cust/dcardl",
            "/json/priv/cust/caaccl",
            "/json/priv/cust/ppcard/lst",
            "/json/priv/cust/oplst",
            "/json/priv/auth/list",
            "/json/priv/cust/schedm"));

    /**
     * Section 2: transfers, payments, vouchers, card operations, pre-paid card charging, term
     * account operations.
     */
    public static final List<Object> side_menu_services2 = Collections.unmodifiableList(Arrays.<Object>asList(
            null,
            null,
            "/json/priv/voucher/purchase/simul",
            null,
            null,
            null));

    /**
     * Section 3: new services, change password, change confirmation code, manage beneficiaries.
     */
    public static final List<Object> side_menu_services3 = Collections.unmodifiableList(Arrays.<Object>asList(
            null,
            "/json/priv/cust/chgpwd",
            "/json/priv/cust/chgckey",
            "/json/priv/cust/fb/lst"));

    /**
     * Section 4: locations, contacts, exchange rates, security. Public information, always shown.
     */
    public static final List<Object> side_menu_services4 = Collections.unmodifiableList(Arrays.<Object>asList(
            null,
            null,
            null,
            null));

    /**
     * True unless the stored properties hold the given property for the service with a value other
     * than "true" (case ignored). A null service, a service the server sent no properties for, or
     * a missing property counts as true, so only an explicit value hides an option.
     */
    public static boolean checkBooleanServiceProperty(Object service, String property) {
        if (service == null) {
            return true;
        }
        Map<String, ? extends Map<String, String>> serviceProperties =
                PersistentData.getSingleton().getServiceProperties();
        if (serviceProperties == null) {
            return true;
        }
        Map<String, String> properties = serviceProperties.get(service.toString());
        if (properties == null || properties.get(property) == null) {
            return true;
        }
        return Boolean.parseBoolean(properties.get(property).trim());
    }
}
