/*
 * Shows a swipeable pager of images from an ImageCollection, one inflated page per position.
 * instantiateItem sizes each image to the screen on phones and asks the collection to draw it.
 * When the collection reports success, it hides the page's progress bar and a placeholder image
 * that sits beside the pager. Tapping an image opens its link in a browser when the link is a
 * valid web URL. destroyItem removes the same page view that instantiateItem added and returned.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import mz.co.bci.R;
import mz.co.bci.components.ImageLoader.ImageCollection;

public class ImagePubsAdapter extends PagerAdapter {
    private Context context;
    private ImageCollection imageCollection;
    /**
     * Reassigned on every instantiateItem call, so it holds only the most recently fetched
     * inflater.
     */
    LayoutInflater inflater;

    public ImagePubsAdapter(Context context, ImageCollection imageCollection){
        this.context = context;
        this.imageCollection = imageCollection;
        Log.d("ViewPagerAdapter:", "Enter Constructor ViewPager");
    }

    @Override
    public int getCount() {
        // The page count follows the collection's size, so an empty collection yields no pages.
        return imageCollection.getSize();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the page view itself, so a page matches only
        // its own key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int argumentPosition) {
        Log.d("ViewPagerAdapter:", "Enter instantiateItem position: "+argumentPosition);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageLayout = inflater.inflate(R.layout.photo_item_layout, container, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
        // The placeholder is looked up in the pager's parent rather than in the page, so the pager
        // must sit in a layout that also contains imageViewDefault.
        ImageView imageViewDefault = (ImageView) ((View)container.getParent()).findViewById(R.id.imageViewDefault);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display displaySize = wm.getDefaultDisplay();
        Point pointSize = new Point();
        int width;
        int height;
        // getSize fills pointSize with the display size in pixels; the catch falls back to the
        // older getWidth and getHeight when getSize is missing at runtime.
        try{
            displaySize.getSize(pointSize);
        }
        catch (NoSuchMethodError e){
            pointSize.x = displaySize.getWidth();
            pointSize.y = displaySize.getHeight();
        }
        finally {
            width = pointSize.x;
            height = pointSize.y;
            Log.d("ViewPagerSize", "witdh: "+width + " height: "+height);
            imageLayout.getLayoutParams();
            // On a 1080 by 1920 screen this gives the image a 1080 by 1920 frame, and FIT_CENTER
            // then scales the bitmap to fit inside it.
            RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(width, height);

            if(!context.getResources().getBoolean(R.bool.isTablet)) { //set height only for phones. Not for tablets
                imageView.setLayoutParams(parm);
            }

            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.gallery_progressBar);

        // If displayImage returns false, the progress bar and placeholder are left as they are.
        if (imageCollection.displayImage(imageView, argumentPosition)){
            progressBar.setVisibility(View.GONE);
            imageViewDefault.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("CLICKLISTENER", "Current Item: "+argumentPosition);
                // The null check comes first, so the matcher never receives a null link.
                if ((imageCollection.getLinkUrl(argumentPosition) != null) && (Patterns.WEB_URL.matcher(imageCollection.getLinkUrl(argumentPosition)).matches())) {
                    Intent browsingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageCollection.getLinkUrl(argumentPosition)));
                    // A new-task flag is needed because the adapter's context is not guaranteed to
                    // be an Activity.
                    browsingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browsingIntent);
                }
            }
        });

        container.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of photo_item_layout to be a RelativeLayout.
        container.removeView(((RelativeLayout) object));
    }
}
