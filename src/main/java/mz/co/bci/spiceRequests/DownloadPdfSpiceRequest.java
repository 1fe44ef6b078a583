/*
 * Downloads a file from an absolute URL, writes its bytes into the app's private files directory
 * under a name the caller chooses, and returns an instance of the response class built from that
 * File. loadDataFromNetwork chooses the HTTP client by platform level, writes the bytes, and then
 * reflectively calls a constructor of respClazz that takes one File. The URL is used as given and
 * is not joined to the shared base URL.
 */
package mz.co.bci.spiceRequests;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.FileOutputStream;

import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.components.ImageLoader.MyHttpClient;
import mz.co.bci.components.Object.HeaderInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpHeaders;

public class DownloadPdfSpiceRequest<RESP> extends SpringAndroidSpiceRequest<RESP> {

    private final String   TAG          = "CommunicationCenter";
    private FragmentManager         fragMan;
    private Context context;
    private Class<RESP> respClazz;
    private String                  url;
    private String targetFileName;

    public DownloadPdfSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, final String url, final String targetFileName) {
        super(respClazz);
        this.respClazz = respClazz;
        this.fragMan = fragMan;
        this.url = url;
        this.targetFileName = targetFileName;

        Log.v(TAG, "Created Download Pdf SpiceRequest: " + "Service: " + url + " | " + respClazz.getSimpleName());
    }

    /**
     * loadDataFromNetwork reads context, and only this constructor sets it.
     */
    public DownloadPdfSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, final String url, final String targetFileName, final Context context) {
        this(respClazz, fragMan, url, targetFileName);
        this.context = context;
    }

    @Override
    public RESP loadDataFromNetwork() throws Exception {
        byte[] response;
        // targetFileName is resolved inside getFilesDir(), so an existing file with that name is
        // overwritten by the download.
        File pdfFile = new File(context.getFilesDir(), targetFileName);

        Log.v(TAG, "Start communication: " + url);

        // On API level 11 and above, the spice RestTemplate fetches the raw bytes. Below that
        // level, an Apache HttpClient with 20-second connect and read timeouts is used instead.
        if (Build.VERSION.SDK_INT >= 11) {

            response = getRestTemplate().getForObject(url, byte[].class);

        } else {

            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            
            HttpClient httpClient = new MyHttpClient(httpParams, new ApplicationClass().getAppContext());
            HttpGet request = new HttpGet(url);
            HttpResponse resp = httpClient.execute(request);
            // EntityUtils reads the whole entity into memory before anything is written to disk.
            response= EntityUtils.toByteArray(resp.getEntity());
        }

        // The stream is closed in finally, so a failed write still releases the file handle, but
        // the partly written file stays on disk.
        FileOutputStream outStr = new FileOutputStream(pdfFile);
        try {
            outStr.write(response);
        } finally {
            outStr.close();
        }

        // respClazz must declare a public constructor that takes one File. Otherwise
        // getConstructor throws NoSuchMethodException and the written file is left in place.
        RESP res = respClazz.getConstructor(File.class).newInstance(pdfFile);

        Log.v(TAG, "End communication. Response Object: " + respClazz.getSimpleName());

        return res;
    }

    /**
     * Adds five ITSAPP values from HeaderInfo. Unlike the GET and POST requests, it adds no
     * ITSAPP_MDWVER header and no Cookie header.
     */
    protected HttpHeaders createHttpHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.add("ITSAPP_DEV", HeaderInfo.getPhoneModel());
        requestHeaders.add("ITSAPP_LANG", HeaderInfo.getLanguage());
        requestHeaders.add("ITSAPP_SO", HeaderInfo.getApiLevel());
        requestHeaders.add("ITSAPP_VER", HeaderInfo.getAppVersion());
        requestHeaders.add("ITSAPP_RSASDK", HeaderInfo.getRsaSdk());

        return requestHeaders;
    }
}
