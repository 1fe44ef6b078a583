/*
 * Shows a dialog listing the device's phone contacts and copies the number picked into a TextView
 * of the host activity. dialogContactList checks the READ_CONTACTS permission and starts the
 * loading indicator. runDialogThread then posts a message to a main-looper Handler, which builds
 * or reuses the adapter and shows the dialog. Contacts are read once, sorted by name, with a
 * leading "+" and "258" and all whitespace stripped and duplicate numbers dropped. They are cached
 * in contactInfoList until a search clears it. A tapped number is either stripped of the given
 * country code or checked as a nine-digit number with an accepted two-digit prefix.
 */
package mz.co.bci.components;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.DeviceContacts.ContactInfo;
import mz.co.bci.components.Adapters.MyCustomAdapter;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

import org.apache.commons.lang3.StringUtils;

public class ContactFactorComponent {


    /**
     * Request code passed to requestPermissions, so the activity's permission result can be
     * matched to this request.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Target view found by id in the constructor; it receives the number chosen in the dialog.
     */
    private TextView mobileNumberTextEdit;
    private MyCustomAdapter dataAdapter = null;
    private Context context;
    private Activity activity;
    private List<ContactInfo> contactInfoList;
    /**
     * Root view of the current dialog, set in getContactsInfo and read by searchContacts.
     */
    private View rowList;
    /**
     * Two-digit starts accepted for a nine-digit number in validateNumber.
     */
    private final List<String> providerPrefix = Arrays.asList("82", "83",
            "84", "85", "86", "87");
    private Handler mHandler;

    //constructor
    public ContactFactorComponent(Context context, Activity activity, int mobileBoxNumber) {
        this.context = context;
        this.activity = activity;
        this.mobileNumberTextEdit = (TextView) activity.findViewById(mobileBoxNumber);
    }

    public void runDialogThread(final String countryCode, final boolean isPinLess){
        // The message is handled on the main looper, so reading contacts and building the dialog
        // both run on the main thread. Any exception only stops the loading indicator, and no
        // dialog is shown.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);
                try {
                    getContactsInfo(getContactsAdapter(), countryCode, isPinLess);
                } catch (Exception e) {
                    LoadingFragmentHandler.keepLoadingAlive = false;
                    LoadingFragmentHandler.stopProgressDialogOnError();
                }
            }
        };
        threadWorker();
    }


    public void dialogContactList(final String countryCode, final boolean isPinLess) {

        // On releases before M this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, it is only requested; no list is shown from this
                // call.
                activity.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {

                LoadingFragmentHandler.handleProgress(new RequestProgress(RequestStatus.PENDING), activity);

                runDialogThread(countryCode, isPinLess);
            }

        }

    }

    /*
     * Posts an empty message to the main-thread handler
     */
    private void threadWorker() {
        Message msg = mHandler.obtainMessage();
        // sends the Message object
        msg.sendToTarget();
    }

    private MyCustomAdapter getContactsAdapter() {
        // The adapter is rebuilt only when the cached list is null or empty. A search sets the
        // list to null, so the next opening queries the contacts again.
        if (this.contactInfoList == null || this.contactInfoList.isEmpty()) {
            contactInfoList = findAllPhoneContacts();
            dataAdapter = new MyCustomAdapter(context, R.layout.contact_info_dialog,
                    contactInfoList);
        }

        return dataAdapter;
    }

    private void getContactsInfo(MyCustomAdapter adapter, final String countryCode,
                                 final boolean isPinLess) {

        final ContactsDialog alertDialog = new ContactsDialog(activity, R.style.DialogTheme);
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        rowList = layoutInflater.inflate(R.layout.contact_info_dialog, null);

        alertDialog.setContentView(rowList);

        // Must come after rowList is inflated, because searchContacts looks up the search box
        // inside rowList.
        searchContacts();
        ListView listView = rowList.findViewById(R.id.lstContacts);

        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ContactInfo countryContactInfo = (ContactInfo) parent.getAdapter().getItem(position);
                String selectedPhoneNumber = StringUtils.trim(StringUtils.deleteWhitespace
                        (countryContactInfo.getPhoneNumber()));
                // Only when the number is not pin-less and the country code is neither "+258" nor
                // "258" is the code stripped and the dialog left open. Otherwise the number must
                // pass validateNumber, which closes the dialog on success.
                if (!isPinLess && !countryCode.equals("+258") && !countryCode.equals("258")) {
                    formatAndValidateNumber(selectedPhoneNumber, countryCode);

                } else {
                    validateNumber(selectedPhoneNumber, alertDialog);
                }


            }
        });

        Button btOK = rowList.findViewById(R.id.buttonClose);

        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
        });

        // The loading indicator started in dialogContactList is stopped just before the dialog
        // appears.
        LoadingFragmentHandler.keepLoadingAlive = false;
        LoadingFragmentHandler.stopProgressDialogOnError();
        alertDialog.show();
    }

    private void formatAndValidateNumber(String selectedCountryNumber, String countryCode) {
        // Example: countryCode "+27" gives countryCode_backslash "27" and withISO "0027".
        String countryCode_backslash = countryCode.replace("+", "");
        String withISO = "00" + countryCode_backslash; //convert country code to iso 00 convention

        if (selectedCountryNumber != null && !selectedCountryNumber.isEmpty()) {
            // Only one leading form is removed, tried in this order: the "00" form, then "+code",
            // then the bare code. Digits later in the number are kept.
            String cleaned_phone_number = selectedCountryNumber.startsWith(withISO)
                    ? StringUtils.removeStart(selectedCountryNumber, withISO)
                    : selectedCountryNumber.startsWith(countryCode)
                    ? StringUtils.removeStart(selectedCountryNumber, countryCode)
                    : StringUtils.removeStart(selectedCountryNumber, countryCode_backslash);

            // The dialog is not dismissed here, so it stays open after a pick.
            mobileNumberTextEdit.setText(cleaned_phone_number);

        }

    }

    private void validateNumber(String selectedCountryNumber, ContactsDialog alertDialog) {
        Resources resources = context.getResources();
        if (selectedCountryNumber != null) {
            // Worked case: "258841234567" has length 12 and starts with "258". Removing "258"
            // below leaves "841234567", which has 9 digits and prefix "84", so the view is filled.
            boolean hasMZnumWithCode = selectedCountryNumber.length() == 12 && selectedCountryNumber.startsWith("258");

            // For "+258841234567" (length 13), removing "258" changes nothing because the text
            // starts with "+", so the first prefix test sees "+2". The second test removes "+258"
            // and sees "84".
            if (!hasMZnumWithCode)
                hasMZnumWithCode = selectedCountryNumber.length() == 13 && selectedCountryNumber.startsWith
                        ("+258") && (providerPrefix.contains(StringUtils.substring(StringUtils.removeStart
                        (selectedCountryNumber, "258"), 0, 2)) || providerPrefix.contains(StringUtils
                        .substring(StringUtils.removeStart(selectedCountryNumber, "+258"), 0, 2)));

            boolean hasMZnumWithoutCode = selectedCountryNumber.length() == 9 &&
                    providerPrefix.contains(StringUtils.substring(selectedCountryNumber, 0, 2));


            if (hasMZnumWithCode) {
                selectedCountryNumber = StringUtils.removeStart(selectedCountryNumber, "258");
                selectedCountryNumber = StringUtils.removeStart(selectedCountryNumber, "+258");
                // The twelve-digit case above does not look at the prefix, so it is checked here.
                // "258991234567" becomes "991234567", and prefix "99" shows the error toast.
                if (selectedCountryNumber.length() == 9 &&
                        providerPrefix.contains(StringUtils.substring(selectedCountryNumber, 0, 2))) {
                    this.mobileNumberTextEdit.setText(selectedCountryNumber);

                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, resources.getString(R.string.error_phone_number),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (hasMZnumWithoutCode) {
                    this.mobileNumberTextEdit.setText(selectedCountryNumber);
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, resources.getString(R.string.error_phone_number),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void searchContacts() {
        SearchView seacrhTextBox;
        seacrhTextBox = rowList.findViewById(R.id.seacrhTextBox);
        seacrhTextBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Both callbacks filter the adapter and drop the cached list. This forces a fresh
                // contact query the next time getContactsAdapter runs.
                dataAdapter.getFilter().filter(query);
                contactInfoList = null; //clear current list
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                dataAdapter.getFilter().filter(query);
                contactInfoList = null; //clear current list
                return true;
            }
        });
    }

    private ArrayList<ContactInfo> findAllPhoneContacts() {
        ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID
        };
        ContentResolver contentResolver = context.getContentResolver();
        // Sorted by display name, so when a number repeats, the contact whose name comes first is
        // kept.
        Cursor cursor = contentResolver.query(uri, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");


        try {
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // add contact details to result arraylist
            String phoneNumber = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            //remove +{country-code} as we only need cellphone number
            phoneNumber = phoneNumber.replace("+", "");
            // removeStart removes "258" only at the start of the string.
            // Example: "+258 84 123 4567" becomes "841234567" after these three steps.
            phoneNumber = StringUtils.removeStart(phoneNumber, "258");
            phoneNumber = phoneNumber.replaceAll("\\s+", "");

            ContactInfo newContact = new ContactInfo();
            // The numeric row id is stored as text.
            newContact.setContactId("" + id);
            newContact.setDisplayName(name);
            newContact.setPhoneNumber(phoneNumber);

            // Duplicates are found by a linear scan over the numbers already kept. The numbers are
            // compared after stripping, so "+258 84 123 4567" and "841234567" count as one.
            if (!isContactAlreadyAdded(contactList, newContact.getPhoneNumber()))
                contactList.add(newContact);
            cursor.moveToNext();
        }


        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return contactList;
    }

    private boolean isContactAlreadyAdded(List<ContactInfo> contactList, String phoneNumber) {
        for (ContactInfo contactInfo : contactList) {
            // A contact whose stored number is null would throw here.
            if (contactInfo.getPhoneNumber().equalsIgnoreCase(phoneNumber))
                return true;
        }

        return false;
    }

    /**
     * A non-empty list set here stops getContactsAdapter from querying the contacts again.
     */
    public void setContactInfoList(List<ContactInfo> contactInfoList) {
        this.contactInfoList = contactInfoList;
    }
}
