/*
 * Binds the prepaid card favorite form through UiBinderInterface. It keeps the activity and
 * fragment manager, returns null request data, returns false from validation for any data, and
 * does nothing on keyboard or component calls.
 */
package mz.co.bci.components.favorite.utils.bind;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;

public class PrepaidCardUiBinder implements UiBinderInterface {
    private Activity activity;
    private FragmentManager fragmentManager;
    private LinearLayout prepaidCardLayout;

    public PrepaidCardUiBinder(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public FavoriteMeter getRequestData() {
        return null;
    }

    @Override
    public void hideKeyBoard(Activity activity) {

    }

    @Override
    public boolean validateFields(FavoriteMeter data) {
        return false;
    }

    @Override
    public void enableVisualComponent(String tag) {

    }
}
