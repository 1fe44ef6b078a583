/*
 * Fetches an image from a service under the shared base URL, stores it in the app's files
 * directory under a ".png" name, and returns an instance of the response class built from that
 * file and the first URL part. The URL gets campaign query parameters only when the service name
 * contains "campaign". The second URL part chooses the client: "tablet" goes through an Apache
 * HttpClient, and any other value goes through the spice RestTemplate with ITSAPP headers, stored
 * cookies and an image/png Accept header. The file name is derived from the first URL part, so
 * fetching the same identifier again overwrites the earlier image.
 */
package mz.co.bci.spiceRequests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.components.ImageLoader.FileCache;
import mz.co.bci.components.ImageLoader.MyHttpClient;
import mz.co.bci.components.Object.HeaderInfo;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.utils.FormatterClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetImageSpiceRequest<RESP> extends SpringAndroidSpiceRequest<RESP> {

    private final String   TAG          = "CommunicationCenter";
    private FragmentManager         fragMan;
    private Context context;
    private Class<RESP> respClazz;

    private String                  service;
    private String[]                urlInfo;

    public GetImageSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, String[] urlInfo, String service) {
        super(respClazz);
        this.respClazz = respClazz;
        this.fragMan = fragMan;
        this.urlInfo = urlInfo;
        this.service = service;

        Log.v(TAG, "Created GetImage SpiceRequest: " + "Service: " + service + " | " + respClazz.getSimpleName());
    }

    /**
     * loadDataFromNetwork places the file under context.getFilesDir(), and only this constructor
     * sets context.
     */
    public GetImageSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, String[] urlInfo, String service, Context context) {
        this(respClazz, fragMan, urlInfo, service);
        this.context = context;
    }


    @Override
    public RESP loadDataFromNetwork() throws Exception {
        byte[] responseImg;
        RESP rv = null;
        // Only a service name containing the substring "campaign" gets query parameters. Here the
        // URL parts are never joined as path segments.
        boolean isCampaignService = service.contains("campaign");

        int urlInfoLength = urlInfo != null ? urlInfo.length : 0;

        // Each part is formatted and written back into the caller's array, and the formatted
        // values are the ones used in the URL and in the file name.
        for (int i = 0; i < urlInfoLength; i++) {
            urlInfo[i] = FormatterClass.formatGetParameter(urlInfo[i]);
        }

        StringBuilder urlBuilder = (new StringBuilder(CommunicationCenter.getBaseUrl())).append("/").append(service);

        if (urlInfo != null && urlInfo.length > 0 && isCampaignService) {
            // No separator is inserted after the service name. Example: base B, a service S
            // containing "campaign", and parts {"7","phone"} give "B/S" followed by
            // "campId=7&dimension=phone".
            urlBuilder.append("campId=" + urlInfo[0]).append('&').append("dimension=" + urlInfo[1]);
        }

        String url = urlBuilder.toString();

        Log.v(TAG, "Start communication: " + url);

        // urlInfo[1] is read whatever the service, so each call needs an array of at least two
        // entries.
        if (urlInfo[1] != null && urlInfo[1].equals("tablet")) {

            // These 20-second connect and read timeouts, in milliseconds, apply only to the Apache
            // client path.
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            // On this path no ITSAPP headers and no Cookie header are sent, since
            // createHttpHeaders is not called.
            HttpResponse response = ((HttpClient) new MyHttpClient(httpParams, ApplicationClass.getAppContext())).execute(new HttpGet(url));
            responseImg = EntityUtils.toByteArray(response.getEntity());

        } else {

            HttpHeaders httpHeader = createHttpHeaders();

            List<MediaType> acceptableMediaTypes = new ArrayList<>();

            // setAccept replaces any Accept value with the single type image/png.
            httpHeader.setAccept(Collections.singletonList(MediaType.valueOf("image/png")));

            HttpEntity<String> entity = new HttpEntity<String>(httpHeader);

            ResponseEntity<byte[]> result = getRestTemplate().exchange(url, HttpMethod.GET, entity, byte[].class);
            responseImg = result.getBody();
        }

        // String.hashCode gives the same value for equal strings, so identifier "7" always maps to
        // the same file name. Different identifiers can still collide on one hash and overwrite
        // each other's file.
        String name = String.valueOf(urlInfo[0].hashCode()) + ".png";
        FileCache cache = new FileCache();
        File imageFile = new File(context.getFilesDir(), name);
        FileOutputStream outStream = new FileOutputStream(imageFile);

        // The stream is closed in finally even when the write fails, and a partly written file
        // stays on disk.
        try {
            outStream.write(responseImg);
        } finally {
            outStream.close();
        }

        // respClazz must expose a public constructor taking (File, String). It receives the
        // written file and the formatted first part.
        rv = respClazz.getConstructor(File.class, String.class).newInstance(imageFile, urlInfo[0]);

        Log.v(TAG, "End communication. Response Object: " + respClazz.getSimpleName());

        return rv;
    }

    /**
     * Adds the ITSAPP values except ITSAPP_MDWVER. When the shared store holds cookies, all of
     * them are joined with "; " into one Cookie header.
     */
    protected HttpHeaders createHttpHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.add("ITSAPP_DEV", HeaderInfo.getPhoneModel());
        requestHeaders.add("ITSAPP_LANG", HeaderInfo.getLanguage());
        requestHeaders.add("ITSAPP_SO", HeaderInfo.getApiLevel());
        requestHeaders.add("ITSAPP_VER", HeaderInfo.getAppVersion());
        requestHeaders.add("ITSAPP_RSASDK", HeaderInfo.getRsaSdk());

        if (CommunicationCenter.msCookieManager.getCookieStore().getCookies().size() > 0) {
            requestHeaders.add("Cookie", TextUtils.join("; ",CommunicationCenter.msCookieManager.getCookieStore().getCookies()));
        }
        return requestHeaders;
    }
}
