/*
 * Loads campaign banner images for one business module and switches between a default image and a
 * ViewPager. The constructor builds the campaign list, either by saving a supplied list into
 * PubsData or by filtering PubsData by module. requestImages then compares each campaign with its
 * stored copy: if the image update date matches and the bitmap is in PersistentData or on disk, it
 * is reused, otherwise GetImageSpiceRequest downloads it. Downloads end in
 * onGetImageRequestComplete, which records the path, caches the bitmap and shows the pager;
 * displayImage serves the pages and finalize deletes unused files.
 */
package mz.co.bci.components.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.PubsData;
import mz.co.bci.jsonparser.Objects.CampaignList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCampaignImage;
import mz.co.bci.spiceRequests.GetImageSpiceRequest;
import mz.co.bci.utils.ScreenDensityChecker;

public class ImageCollection {

    private FragmentManager fragmentManager;
    private final String TAG="ImageCollection";
    private SpiceManager spiceManager;
    private int busModId;
    private FileCache fileCache;
    private PersistentData memoryCache;
    private List<CampaignList> pubsList;
    private ImageView imageViewDefault;
    private ViewPager imageViewPager;
    private Context context;

    public ImageCollection(List<CampaignList> campaignList, int BusModID,
                           FragmentManager fragmentManager, SpiceManager spiceManager, ImageView imageViewDefault,
                           ViewPager imageViewPager, Context context) {

        this.fragmentManager = fragmentManager;
        this.spiceManager = spiceManager;		// Object capable of executing requests


        this.busModId = BusModID;
        this.imageViewDefault = imageViewDefault;
        this.imageViewPager = imageViewPager;
        this.context = context;

        //Receives campaigns by response
        if(campaignList != null){
            PubsData.addCampaigns(campaignList);
            // The supplied campaigns are stored first, and the module's list is read back from
            // PubsData.
            pubsList = PubsData.getCampaignsByBusModID(BusModID);
            if(pubsList.isEmpty())
                restoreDefaultCampaignImage();
        }//Fetch the campaigns from the database
        else{
            // Without a supplied list, the table is refreshed and filtered locally, and the pager
            // is shown as soon as banners exist, before any bitmap is confirmed.
            PubsData.refreshPubsTable();
            getPubsListFromBD();
            if(!pubsList.isEmpty()) // There are banners
                onImagesDownloaded();
            else
                restoreDefaultCampaignImage();
        }
        // Both caches must exist before requestImages, which reads them; the branches above only
        // touch views, so setting the caches here is still early enough.
        this.fileCache = new FileCache();
        this.memoryCache = PersistentData.getSingleton();

        requestImages();
    }

    private void requestImages() {

        // Request each image
        for (int i = 0; i < pubsList.size(); i++) {

            final CampaignList post = pubsList.get(i);
            CampaignList supportedPost = PubsData.getCampaignById(post.getCampaignId());
            /*
             * If it does not have a LastImageUpdateDate attribute, the image
             * is downloaded and saved to cache
             */
            if (supportedPost.getLastImageUpdateDate() == null) {
                getImage(post);
                continue;
            } // The campaign exists and was already downloaded
            else if (supportedPost != null && post.getLastImageUpdateDate().equals(supportedPost.getLastImageUpdateDate())) {
                String imageFilename = PubsData.getFilePath(post.getCampaignId());
                // Memory is checked first, and a disk hit in loadFromFileCache also fills memory,
                // so later memoryCache.getBitmap calls find it.
                if (imageFilename != null && (memoryCache.containsKey(imageFilename) ||
                        loadFromFileCache(imageFilename))) {
                    // Marks the file as in use so clearUnusedImages keeps it.
                    fileCache.addUsedFilename(imageFilename);
                    onImagesDownloaded();
                } else {
                    getImage(post);
                }
            } //Campaign was downloaded but the last update has changed
            else {
                // The stored update date differs, so the image is fetched again.
                getImage(post);

            }
        }
    }

    /**
     * Fetches the campaigns that belong to the Module
     */
    private void getPubsListFromBD() {

        pubsList = new ArrayList<CampaignList>();
        int postCount = PubsData.getCount();

        for (int i = 0; i < postCount; i++) {

            CampaignList post = PubsData.getCampaignByPosition(i);
            // A module id of 0 is treated as belonging to every module.
            if (post.getBusModId() == busModId || post.getBusModId() == 0)
                pubsList.add(post);
        }
    }

    public int getSize() {
        return pubsList.size();
    }
    public String getLinkUrl(int position) {
        return pubsList.get(position).getTargetUrl();
    }

    /**
     * Updates the ImageView with the associated the Bitmap
     *
     * @param imageView
     * @param position
     */
    public boolean displayImage(ImageView imageView, int position) {
        // Returns false when no path is stored or neither cache holds the bitmap, leaving the
        // ImageView unchanged.
        String imageFilename =
                PubsData.getFilePath(pubsList.get(position).getCampaignId());

        //Bitmap First from memoryCache then from fileCache
        if (imageFilename != null && (memoryCache.containsKey(imageFilename) ||
                loadFromFileCache(imageFilename))) {
            imageView.setImageBitmap(memoryCache.getBitmap(imageFilename));
            return true;
        }

        return false;
    }

    /*
     * Tries to load a Bitmap from the FileCache
     */
    private boolean loadFromFileCache(String file_name) {
        // A disk hit is copied into memoryCache under the same path key.
        Bitmap bitmap = fileCache.getBitmap(file_name);

        if (bitmap != null) {
            memoryCache.addBitmap(file_name, bitmap);
            return true;
        }

        return false;

    }

    public interface CampaignImagesDownloadListener {

        public void onImagesDownloaded();
    }

    public void onImagesDownloaded() {
        /**
         * Hides the ImageView with the default image and shows the pager
         *
         */
        imageViewDefault.setVisibility(View.GONE);
        imageViewPager.setVisibility(View.VISIBLE);
    }

    private void restoreDefaultCampaignImage() {
        /**
         * Shows the ImageView with the default image and hides the pager
         *
         */
        imageViewDefault.setVisibility(View.VISIBLE);
        imageViewPager.setVisibility(View.GONE);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs at garbage collection and deletes images in the campaign folder that this instance
        // did not mark as used.
        fileCache.clearUnusedImages();
        super.finalize();
    }

    /********************SpiceManager and Calbacks related Code ************************************/

    private class GetImageRequestListener implements RequestListener<ResponseCampaignImage>{

        @Override
        public void onRequestSuccess(final ResponseCampaignImage campaignImage) {
            onGetImageRequestComplete(campaignImage);

        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Failures are only logged, so the views keep their current visibility.
            Log.e("CommunicationCenter", "Error Image: "+ e.getMessage());
            Log.e("CommunicationCenter", "Error Image Cause: "+ e.getCause());
            Log.e("CommunicationCenter", "Error Image Cause: "+ e.getStackTrace().toString());
            e.printStackTrace();
        }
    }

    public void onGetImageRequestComplete(ResponseCampaignImage responseCampaignImage) {

        File image_file = responseCampaignImage.getFile();
        String campaignId = responseCampaignImage.getCampaignId();

        //Create a new bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(image_file.getAbsolutePath());
        // If decoding fails, nothing is recorded and the views stay as they are.
        if (null != bitmap) {
            // The path is saved by campaign id so displayImage and later runs can find the file.
            PubsData.putFilePath(campaignId, image_file.getAbsolutePath());

            memoryCache.addBitmap(image_file.getAbsolutePath(), bitmap);
            fileCache.addUsedFilename(image_file.getAbsolutePath());
            onImagesDownloaded();
        }
    }

    private void getImage(CampaignList post) {

        @SuppressWarnings("unchecked") Class<ResponseCampaignImage> imgClass = ResponseCampaignImage.class;
        // The request carries the campaign id and the screen density as its parameters.
        String scrnDensity = ScreenDensityChecker.getScreenDensity(ApplicationClass.getAppContext());

        GetImageSpiceRequest<ResponseCampaignImage> request =
                new GetImageSpiceRequest<ResponseCampaignImage>(imgClass,
                        this.fragmentManager, new String[] { String.valueOf(post.getCampaignId()), scrnDensity}, "pub/gen/campaign/img?",context);
        // The retry policy is cleared, so a failed download is not retried by the request itself.
        request.setRetryPolicy(null);
        // Each image gets its own listener, and its response arrives through onRequestSuccess.
        spiceManager.execute(request, new GetImageRequestListener());
    }
}
