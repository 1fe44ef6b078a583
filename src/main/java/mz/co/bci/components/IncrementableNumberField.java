/*
 * Turns an existing age input inside a given view into a stepper. Plus and minus buttons move the
 * number by one within 18 to 65, and getAge reads the number back. The class extends LinearLayout,
 * but it finds its field and buttons inside the passed view's age container, not among its own
 * children.
 */
package mz.co.bci.components;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import mz.co.bci.R;

public class IncrementableNumberField extends LinearLayout {

    private EditText editText;
    private Button plusButton;
    private Button lessButton;


    private TextView mandatoryComponent;

    public IncrementableNumberField(FragmentActivity context, View view) {
        super(context);



        // The view must contain an age_container that holds age_value, plus_button and
        // less_button, or setting the listeners below fails. The mandatory marker is optional and
        // is only made visible when it is found.
        LinearLayout linearLayout = view.findViewById(R.id.age_container);
        editText = linearLayout.findViewById(R.id.age_value);
        plusButton = linearLayout.findViewById(R.id.plus_button);
        lessButton = linearLayout.findViewById(R.id.less_button);
        mandatoryComponent = linearLayout.findViewById(R.id.mandatoryComponent);

        if (mandatoryComponent != null) {
            mandatoryComponent.setVisibility(VISIBLE);
        }

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String text = editText.getText().toString();
                    // An empty field is set to 18 by either button, so the first press does not
                    // step. Starting empty, plus gives 18 and a second plus gives 19.
                    if (text.isEmpty()) {
                        editText.setText(String.valueOf(18));
                    } else {
                        // Increments stop at 65: 64 becomes 65, and 65 stays 65. A typed value
                        // above 65 is left as it is.
                        if (Integer.parseInt(text) < 65) {
                            editText.setText(String.valueOf(Integer.parseInt(text) + 1));
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        });

        lessButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String text = editText.getText().toString();
                    if (text.isEmpty()) {
                        editText.setText(String.valueOf(18));
                    } else {
                        // Decrements stop at 18: 19 becomes 18, and 18 stays 18. A typed value
                        // below 18 is left as it is.
                        if (Integer.parseInt(text) > 18) {
                            editText.setText(String.valueOf(Integer.parseInt(text) -1));
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        });
    }

    /**
     * Returns 0 for empty or non-numeric text instead of throwing. Values typed outside 18 to 65
     * are returned as typed.
     */
    public int getAge() {
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
