/*
 * Callback that receives a list of integer favorite ids to remove at once.
 */
package mz.co.bci.components.interfaces;

import java.util.List;

public interface RemoveFavoriteInterfaceAdapter {

    public void removeFavorites(List<Integer> favoriteIdToRemove);

}
