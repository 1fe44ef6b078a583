/*
 * Contract for a favorite-form section binder: field validation, building the FavoriteMeter
 * payload, keyboard hiding and component toggling.
 */
package mz.co.bci.components.favorite.utils.bind;

import android.app.Activity;

import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;

public interface UiBinderInterface {
    void enableVisualComponent(String componentType);

    FavoriteMeter getRequestData();

    void hideKeyBoard(Activity activity);

    boolean validateFields(FavoriteMeter favoriteMeter);
}
