/*
 * Carries a single flag reporting whether an edit took effect.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;

public class ResponseEditAccountant extends ResponseObjects implements Serializable {
    /**
     * A primitive boolean defaults to false, so an unset result reads as not edited.
     */
    private boolean isEdited;

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }
}
