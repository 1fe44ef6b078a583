/*
 * Static helpers that replace a list or a screen with the shared item_no_transactions layout and
 * write a message into its noTransactionsTextView. Two helpers only toggle visibility between an
 * existing content view and an existing empty view. The others build the empty layout, either
 * inside a fragment's root view or as an activity's whole content.
 */
package mz.co.bci.utils;

import android.app.Activity;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.components.ActionBarTitle;

public class EmptyViewHelper
{
    private static final String TAG = "EmptyViewHelper";

    /**
     * This pairs with hideEmptyView. Note that the two take their views in opposite argument
     * order.
     */
    public static void showEmptyView(View contenderView, View noTransactionsView, String message)
    {
        contenderView.setVisibility(View.GONE);
        noTransactionsView.setVisibility(View.VISIBLE);
        TextView msgView = noTransactionsView.findViewById(R.id.noTransactionsTextView);
        msgView.setText(message);
    }

    public static void inflateFragmentFullScreenEmptyView(LayoutInflater inflater, ViewGroup containerView, View previousFullScreenEmptyView, String mEmptyMessage)
    {
        try
        {
            // The new view takes the place of the old view's content inside the old view (the
            // fragment's root): a fragment container only holds fragment views. Without a previous
            // view it is inflated but never attached. containerView only supplies layout params.
            ViewGroup parent = previousFullScreenEmptyView instanceof ViewGroup ? (ViewGroup) previousFullScreenEmptyView : null;
            // The old children are hidden, not removed, so they stay in the tree. If inflation
            // fails below, they remain hidden.
            for (int i = 0; parent != null && i < parent.getChildCount(); i++)
            {
                parent.getChildAt(i).setVisibility(View.GONE);
            }
            View fullScreenEmptyView = inflater.inflate(R.layout.item_no_transactions, containerView, false);
            fullScreenEmptyView.findViewById(R.id.toolbar).setVisibility(View.GONE);
            // The margin dimension is applied as padding on all four sides of the new view.
            int margin = new ApplicationClass().getAppContext().getResources().getDimensionPixelSize(R.dimen.margin);
            fullScreenEmptyView.setPadding(margin,margin,margin,margin);
            if (parent != null)
            {
                parent.addView(fullScreenEmptyView);
            }

            TextView msgView = fullScreenEmptyView.findViewById(R.id.noTransactionsTextView);
            msgView.setText(mEmptyMessage);

        } catch (InflateException e){
            // Inflation errors are only logged at debug level, and the caller gets no sign that
            // anything failed.
            Log.d(TAG, e.toString());
        }
    }

    public static void inflateActivityFullScreenEmptyView(Activity activity, String emptyMessage)
    {
        // setContentView replaces the activity's entire content. This variant also hides the
        // layout's toolbar.
        activity.setContentView(R.layout.item_no_transactions);
        TextView msgView = activity.findViewById(R.id.noTransactionsTextView);
        msgView.setText(emptyMessage);
        activity.findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    public static void inflateActivityFullScreenEmptyView(AppCompatActivity activity, String emptyMessage, String pageTitle, String emptyPageSubTitle)
    {
        activity.setContentView(R.layout.item_no_transactions);
        // This variant keeps the toolbar, sets its title and subtitle, and turns on the home/up
        // button. It needs an AppCompat activity with a support action bar.
        ActionBarTitle.setToolBarTitle(activity,pageTitle,emptyPageSubTitle);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView msgView = activity.findViewById(R.id.noTransactionsTextView);
        msgView.setText(emptyMessage);
    }

    public static void hideEmptyView(View noTransactionsView, View contenderView)
    {
        contenderView.setVisibility(View.VISIBLE);
        noTransactionsView.setVisibility(View.GONE);
    }

}
