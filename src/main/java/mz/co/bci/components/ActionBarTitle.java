/*
 * Static helpers that put a title, and for most of them an optional subtitle, into an activity's
 * app bar. The first helper inflates item_action_bar_title and installs it as the support action
 * bar's custom view. The toolbar helpers instead fill TextViews already inside a Toolbar in the
 * activity layout, then install that Toolbar as the support action bar. In every helper the main
 * title is cut with an ellipsis at the end, and a null subtitle hides the subtitle view.
 */
package mz.co.bci.components;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import mz.co.bci.R;

public class ActionBarTitle {

    public static void setActionBarTitle(AppCompatActivity appCompatActivity, String mainTitle,
                                        String subTitle) {
        // Nothing happens when the activity or its support action bar is null.
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            // Hides the built-in title so only the text in the custom view shows.
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

            final LayoutInflater inflater = LayoutInflater.from(appCompatActivity);
            // Inflated with no parent; its layout params are supplied when it is attached as the
            // custom view below.
            final View actionBarView = inflater.inflate(R.layout.item_action_bar_title, null);

            TextView mainTitleView = (TextView) actionBarView.findViewById(R.id.actionBarTitle);
            mainTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mainTitleView.setText(mainTitle);

            TextView subTitleView = (TextView) actionBarView.findViewById(R.id.actionBarSubTitle);
            if (subTitle != null) {
                subTitleView.setText(subTitle);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
            mainTitleView.setVisibility(View.VISIBLE);
            final ActionBar.LayoutParams actionbarParams = new
                    ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            appCompatActivity.getSupportActionBar().setCustomView(actionBarView, actionbarParams);

            appCompatActivity.getSupportActionBar().setCustomView(actionBarView);
            // The custom view is only drawn once display of custom views is enabled, so this must
            // stay on.
            appCompatActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        }
    }

    public static void setToolBarTitle(final AppCompatActivity appCompatActivity, final String mainTitle,
                                       final String subTitle) {
        // Needs a Toolbar with id toolbar in the activity's current layout, holding views with ids
        // actionBarTitle and actionBarSubTitle.
        final Toolbar toolbar = (Toolbar) appCompatActivity.findViewById(R.id.toolbar);

        final TextView mainTitleView = (TextView) toolbar.findViewById(R.id.actionBarTitle);
        mainTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mainTitleView.setText(mainTitle);

        final TextView subTitleView = (TextView) toolbar.findViewById(R.id.actionBarSubTitle);

        if (subTitle != null) {
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        // The text is filled in first; after this call the activity's support action bar is this
        // Toolbar.
        appCompatActivity.setSupportActionBar(toolbar);
    }

    public static void setToolBarTitleAndHamburgerIcon(AppCompatActivity appCompatActivity, final String
            mainTitle, final String subTitle) {
        final Toolbar toolbar = (Toolbar) appCompatActivity.findViewById(R.id.toolbar);

        final TextView mainTitleView = (TextView) toolbar.findViewById(R.id.actionBarTitle);
        mainTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mainTitleView.setText(mainTitle);

        final TextView subTitleView = (TextView) toolbar.findViewById(R.id.actionBarSubTitle);
        if (subTitle != null)
            subTitleView.setText(subTitle);
        else
            subTitleView.setVisibility(View.GONE);
        appCompatActivity.setSupportActionBar(toolbar);
        // getSupportActionBar is set at this point because the Toolbar was installed on the line
        // before; this call only swaps the home icon.
        appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_buger_min);
        final ActionMenuItemView menuItemView = (ActionMenuItemView) appCompatActivity.findViewById(R
                .id.menu_action_new_message);
        // Hides the new-message menu action unless the title equals the messages title, ignoring
        // case. The lookup returns null before that menu is inflated, and then nothing is hidden.
        if (menuItemView != null && (menuItemView.getItemData() != null) && !mainTitle.equalsIgnoreCase
                (appCompatActivity.getString(R.string.messages_title)))
            menuItemView.setVisibility(View.GONE);
    }

    public static void setPublicToolBarTitle(AppCompatActivity appCompatActivity, final String mainTitle) {
        // Uses a different Toolbar id (appbarlayout_tool_bar) and title id (title) than the other
        // helpers, and has no subtitle.
        final Toolbar toolbar = (Toolbar) appCompatActivity.findViewById(R.id.appbarlayout_tool_bar);

        final TextView mainTitleView = (TextView) toolbar.findViewById(R.id.title);
        mainTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mainTitleView.setText(mainTitle);

        appCompatActivity.setSupportActionBar(toolbar);
        // Turns off the home/up button so the toolbar shows only the title.
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        appCompatActivity.getSupportActionBar().setHomeButtonEnabled(false);
    }
}
