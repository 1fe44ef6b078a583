/*
 * Lists device contacts with name, number and initial letter, and narrows them by typed text. It
 * keeps three lists: originalList is the search source, filled at construction; contactInfoList
 * feeds getView; and ArrayAdapter's own list sets the row count, since getCount is not overridden.
 * The filter searches originalList, makes contactInfoList the result when it publishes, then
 * refills ArrayAdapter's list with the same items so the count and the rows agree. getFilter
 * creates one ContactsFilter per adapter on first use and returns it afterwards.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.DeviceContacts.ContactInfo;

public class MyCustomAdapter extends ArrayAdapter implements Filterable {
    private ArrayList<ContactInfo> contactInfoList;
    private ArrayList<ContactInfo> originalList;
    private ContactsFilter filter;

    public MyCustomAdapter(Context context, int layoutResourceId, List<ContactInfo> contactInfoList) {
        super(context, layoutResourceId, contactInfoList);

        // Both lists are new copies, so later changes to the caller's list do not reach them.
        this.contactInfoList = new ArrayList<>();
        this.contactInfoList.addAll(contactInfoList);
        originalList = new ArrayList<>();
        originalList.addAll(contactInfoList);
    }

    /**
     * Adds to the displayed list and to ArrayAdapter's list together, so the count and the rows
     * stay in step. This method does not add to originalList, which is the list the filter
     * searches.
     */
    public void addContactList(List<ContactInfo> contactInfoList) {
        this.contactInfoList.addAll(contactInfoList);
        addAll(contactInfoList);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactsFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is offered. Its ViewHolder is stored as the
        // tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_info, null);
            holder = new ViewHolder();

            holder.displayName = (TextView) convertView.findViewById(R.id.displayName);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
            holder.firstNameChar = convertView.findViewById(R.id.firstNameChar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads contactInfoList, not ArrayAdapter's list. The two hold the same items after
        // construction, after addContactList and after each filter publish.
        ContactInfo contactInfo = contactInfoList.get(position);

        holder.displayName.setText(contactInfo.getDisplayName());
        holder.phoneNumber.setText(contactInfo.getPhoneNumber());
        // Shows the first character of the display name, so the name must be non-empty.
        holder.firstNameChar.setText(String.valueOf(contactInfo.getDisplayName().charAt(0)));

        return convertView;
    }


    private class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Both the constraint and each contact's toString are lowercased, so matching
                // ignores case: "ana" matches a contact whose text contains "Ana".
                constraint = constraint.toString().toLowerCase();
            }
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0) {
                ArrayList<ContactInfo> filteredItems = new ArrayList<>();
                int loopCount = originalList.size();
                for(int i=0; i < loopCount; i++) {
                    ContactInfo contactInfo = originalList.get(i);
                    if(contactInfo.toString().toLowerCase().contains(constraint)) {
                        filteredItems.add(contactInfo);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }else {
                // A null or empty constraint returns originalList itself, not a copy, which
                // restores every contact.
                synchronized(this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on getView shows the result list. ArrayAdapter's list is then cleared and
            // refilled item by item so getCount matches it.
            contactInfoList = (ArrayList<ContactInfo>)results.values;
            MyCustomAdapter.this.notifyDataSetChanged();

            MyCustomAdapter.this.clear();

            int loopCount = contactInfoList.size();
            for(int i=0; i < loopCount; i++) {
                MyCustomAdapter.this.add(contactInfoList.get(i));
            }
        }
    }

    private class ViewHolder {
        TextView displayName, phoneNumber, firstNameChar;
    }
}
