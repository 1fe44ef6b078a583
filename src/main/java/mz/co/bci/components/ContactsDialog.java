/*
 * A Dialog that keeps the activity passed to it and dismisses itself when it is registered as a
 * click listener on a view. The no-argument constructor builds it on the application context
 * instead.
 */
package mz.co.bci.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import mz.co.bci.banking.ApplicationClass;

public class ContactsDialog extends Dialog implements View.OnClickListener {

    public Activity activity;

    public ContactsDialog() {
        super(ApplicationClass.getAppContext());
    }

    public ContactsDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
