/*
 * Two static helpers that play view animations and set the visibility of views once the motion is
 * over. startAnimation plays a loaded animation on a LinearLayout and then shows or hides it;
 * startButtonAnimation slides one ImageButton and swaps it for another when the slide ends.
 */
package mz.co.bci.components.Graphics;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class AnimatorClass {

    public static void startAnimation(Activity act, int idLinearLayout, int idAnimation, boolean visibility) {
        final LinearLayout myLayout = act.findViewById(idLinearLayout);
        Animation layoutAnimation = AnimationUtils.loadAnimation(act, idAnimation);
        layoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Visibility changes only after the animation finishes, so a hiding animation still
            // plays on a visible layout.
            public void onAnimationEnd(Animation animation) {
                if(visibility){
                    myLayout.setVisibility(View.VISIBLE);
                }else{
                    myLayout.setVisibility(View.GONE);
                }
            }
        });
        // Clearing first stops any animation still running on the layout before the new one
        // starts.
        myLayout.clearAnimation();
        myLayout.startAnimation(layoutAnimation);
    }

    public static void startButtonAnimation(int maxHeight, int minHeight, ImageButton imageButtonInitial, ImageButton imageButtonFinal){
        // Moves from the origin to x = maxHeight and y = minHeight, in pixels relative to the
        // button.
        TranslateAnimation movingAnim = new TranslateAnimation(0,maxHeight,0,minHeight);
        movingAnim.setDuration(500);
        movingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageButtonFinal.setVisibility(View.GONE);
                imageButtonInitial.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The moved button is hidden here, so the second button takes its place once the
                // 500 ms slide ends.
                imageButtonFinal.setVisibility(View.VISIBLE);
                imageButtonInitial.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageButtonInitial.startAnimation(movingAnim);
    }
}
