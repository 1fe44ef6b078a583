/*
 * Holds no state and no behaviour. Its protected constructor ignores the activity it receives.
 */
package mz.co.bci.components;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorDialog
{
    protected ErrorDialog(AppCompatActivity activity)
    {
    }
}
