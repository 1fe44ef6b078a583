/*
 * Wraps a list of MeterType entries that stays null until setTypes is called.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

public class ResponseFavoriteTypes implements Serializable {
    /**
     * No initializer, unlike the favorites list, so callers must handle a null result from
     * getTypes.
     */
    private List<MeterType> types;

    public List<MeterType> getTypes() {
        return types;
    }

    public void setTypes(List<MeterType> types) {
        this.types = types;
    }
}
