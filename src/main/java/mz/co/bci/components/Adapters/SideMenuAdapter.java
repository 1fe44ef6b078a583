/*
 * Builds navigation drawer rows from SideMenuItem entries. Headers and body items use different
 * layouts and view types, and isEnabled makes headers unclickable. An inactive item is drawn as an
 * empty View so positions stay aligned. setPosition records the selected row and redraws the list,
 * and getView paints that row with the highlight colours; position 0 is never highlighted.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.components.Object.SideMenuItem;
import mz.co.bci.utils.UnitConverterClass;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {
    private Context mContext;
    /**
     * Starts at 0, which the highlight check excludes, so no row is highlighted until setPosition
     * is given a positive value.
     */
    private int posSelect;

    public SideMenuAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0);
        mContext = context;
    }

    public void addHeader(int stringId,int imagId){
        add(new SideMenuItem(stringId, true, imagId));
    }

    public void addItem(int stringId){
        add(new SideMenuItem(stringId, false, true));
    }

    public void addItem(SideMenuItem sideMenuItem)
    {
        add(sideMenuItem);
    }



    @Override
    public int getItemViewType(int position) {
        SideMenuItem item = getItem(position);
        // 0 means header and 1 means body; both must stay below the two types from
        // getViewTypeCount.
        int Type = (item.isHeader == false) ? 1 : 0;
        return Type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled header cannot be clicked or selected.
        return !getItem(position).isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SideMenuItem item = getItem(position);
        if (!item.isActive) {
            // An inactive item still takes its position but shows a blank View with no content.
            return new View(mContext);
        }else {

            final int navigation_drawer_row_body = R.layout.navigation_drawer_row_body;
            int layout = (item.isHeader) ? R.layout.navigation_drawer_row_header : navigation_drawer_row_body;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the layout parameters on the XML root are not applied.
            View sideMenuView = inflater.inflate(layout, null);
            final TextView textView = (TextView) sideMenuView.findViewById(R.id.menurow_title);
            final View line = sideMenuView.findViewById(R.id.line);
            final ImageView menuImage = (ImageView) sideMenuView.findViewById(R.id.imageView);
            // The holder is built fresh and read back at once; convertView is never reused.
            sideMenuView.setTag(new ViewHolder(textView, line));
            final ViewHolder holder = (sideMenuView != null) ? (ViewHolder) sideMenuView.getTag() : null;
            if (item != null && holder != null) {

                if (holder.textHolder != null)
                    holder.textHolder.setText(item.title);

                // The first row is 30dp tall and every other row 50dp, converted to pixels for the
                // current screen.
                if (position == 0 && holder.textHolder != null) {
                    holder.textHolder.setHeight(UnitConverterClass.convertDpToPx(30, mContext));
                } else {
                    holder.textHolder.setHeight(UnitConverterClass.convertDpToPx(50, mContext));
                }

                // Only the selected row past position 0 gets the selected colours. Body rows
                // otherwise reset to transparent with body text colour, and headers keep their
                // layout's look.
                if (posSelect == position && posSelect > 0) {
                    sideMenuView.setBackgroundResource(R.color.navigation_drawer_menu_item_selected_color);
                    holder.textHolder.setTextColor(mContext.getResources().getColor(R.color.white));
                } else if (!item.isHeader) {
                    sideMenuView.setBackgroundResource(R.color.transparent);
                    holder.textHolder.setTextColor(mContext.getResources().getColor(R.color.navigation_drawer_list_body_text));
                }
            }
            return sideMenuView;
        }
    }

    public static class ViewHolder {
        public final TextView textHolder;
        public final View rowLine;

        public ViewHolder(TextView textView, View view) {
            this.textHolder = textView;
            this.rowLine = view;
        }
    }

    public void setPosition(int position){
        posSelect = position;
        // Redraws the list so getView applies the new highlight.
        notifyDataSetChanged();
    }
}
