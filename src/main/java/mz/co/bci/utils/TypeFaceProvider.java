/*
 * Loads Typefaces from assets and caches them by asset path in a static table, so later calls for
 * the same path reuse the stored object instead of loading the file again.
 */
package mz.co.bci.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypeFaceProvider {
    
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(4);  
    
    public static Typeface getTypeFace(Context c, String assetPath) {  
            Typeface tempTypeface = sTypeFaces.get(assetPath);          
            if (tempTypeface == null) {  
                    tempTypeface = Typeface.createFromAsset(c.getAssets(), assetPath);  
                    sTypeFaces.put(assetPath, tempTypeface);
            }
            return tempTypeface;  
    } 
}
