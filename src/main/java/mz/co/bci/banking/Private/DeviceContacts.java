package mz.co.bci.banking.Private;

/**
 * Contacts read from the device's address book (see ContactFactorComponent).
 */
public final class DeviceContacts {

    private DeviceContacts() {
    }

    /**
     * One phone entry of a device contact. toString gives the name and the number, which is what
     * the contact list filter searches.
     */
    public static class ContactInfo {

        private String contactId;
        private String displayName;
        private String phoneNumber;

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String toString() {
            return displayName + " " + phoneNumber;
        }
    }
}
