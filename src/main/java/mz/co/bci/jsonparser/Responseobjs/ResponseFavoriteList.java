/*
 * Holds one page of FavoriteMeter entries with a hasMore flag and a lastId marker. The favorites
 * list starts empty rather than null; the two ints start at 0 and are stored without
 * interpretation.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseFavoriteList implements Serializable {
    /**
     * An int, not a boolean; this class attaches no meaning to its values, and an unset value
     * reads as 0.
     */
    private int hasMore;
    private int lastId;
    /**
     * Starts as an empty ArrayList so getFavorites returns a usable list by default; passing null
     * to setFavorites replaces it with null.
     */
    private List<FavoriteMeter> favorites = new ArrayList<>();

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<FavoriteMeter> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<FavoriteMeter> favorites) {
        this.favorites = favorites;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }
}
