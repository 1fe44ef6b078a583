/*
 * Handles delete on one PIN digit field, on key release. If PinMenu records no digit for this
 * index, it calls moveToEditText with this field and the target set through setTarget. Otherwise
 * it only clears that record, so a second delete triggers the move.
 */
package mz.co.bci.utils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class BackPinKeyHandler implements View.OnKeyListener{

    private PinMenu pM;
    private int index;
    private EditText target;

    public BackPinKeyHandler(PinMenu pM, int index){
        this.pM = pM;
        this.index = index;

    }

    public void setTarget(EditText target){
        this.target = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // only react when the key is not being pressed down
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            return false;
        if( keyCode == KeyEvent.KEYCODE_DEL){
            if(!pM.getHadPin(index)){
              pM.moveToEditText((EditText)v, target);
            }else{
                pM.putHadVal(false, index);
            }
        }
        // Returning false leaves the event unconsumed, so the field's own delete handling still
        // runs.
        return false;
    }


}
