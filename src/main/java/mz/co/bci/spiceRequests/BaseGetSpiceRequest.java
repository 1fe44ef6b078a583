/*
 * Runs a GET request against a service under the shared base URL and converts the reply body into
 * the response class given at construction. loadDataFromNetwork formats each URL part, joins the
 * parts as path segments after the service name, builds headers with createHttpHeaders and calls
 * the RestTemplate supplied by the spice service. The headers come from HeaderInfo and from the
 * cookies held in CommunicationCenter.msCookieManager, which this request only reads.
 */
package mz.co.bci.spiceRequests;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import mz.co.bci.components.Object.HeaderInfo;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.utils.FormatterClass;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class BaseGetSpiceRequest<RESP> extends SpringAndroidSpiceRequest<RESP> {

    private final String   TAG          = "CommunicationCenter";
    private FragmentManager         fragMan;
    private Class<RESP>             respClazz;

    private String                  service;
    private String[]                urlInfo;

    public BaseGetSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, String[] urlInfo, String service) {
        super(respClazz);
        this.respClazz = respClazz;
        this.fragMan = fragMan;
        this.urlInfo = urlInfo;
        this.service = service;

        Log.v(TAG, "Created Base Get SpiceRequest: " + "Service: " + service + " | " + respClazz.getSimpleName());
    }

    @Override
    public RESP loadDataFromNetwork() throws Exception {

        Gson gs = new Gson();

        // A null urlInfo counts as zero parts, so the loop is skipped and the URL ends at the
        // service name.
        int urlInfoLength = urlInfo != null ? urlInfo.length : 0;

        for (int i = 0; i < urlInfoLength; i++) {
            // The formatted value is written back into the caller's array, so a second request
            // given the same array formats each part again.
            urlInfo[i] = FormatterClass.formatGetParameter(urlInfo[i]);
        }

        // Example: base URL B, service "accounts" and parts {"12","34"} give "B/accounts/12/34",
        // while a null or empty array gives "B/accounts".
        StringBuilder urlBuilder = (new StringBuilder(CommunicationCenter.getBaseUrl())).append("/").append(service);

        if (urlInfo != null && urlInfo.length > 0) {
            urlBuilder.append("/").append(TextUtils.join("/", this.urlInfo));
        }

        String url = urlBuilder.toString();

        Log.v(TAG, "Start communication: " + url);
        HttpHeaders httpHeader = createHttpHeaders();

        // The RestTemplate's message converters turn the body into respClazz, and a reply with no
        // body yields null, which is logged and returned as it is.
        RESP rv = getRestTemplate().exchange(url, HttpMethod.GET, new HttpEntity<Object>(httpHeader), respClazz).getBody();

        // Gson is used here only to render the result for the log line.
        Log.v(TAG, "End communication. Response: " + gs.toJson(rv));
        return rv;
    }


    /**
     * Builds a fresh HttpHeaders on every call, reading the six ITSAPP values from HeaderInfo at
     * request time. Subclasses may override it to change the header set.
     */
    protected HttpHeaders createHttpHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.add("ITSAPP_DEV", HeaderInfo.getPhoneModel());
        requestHeaders.add("ITSAPP_LANG", HeaderInfo.getLanguage());
        requestHeaders.add("ITSAPP_SO", HeaderInfo.getApiLevel());
        requestHeaders.add("ITSAPP_VER", HeaderInfo.getAppVersion());
        requestHeaders.add("ITSAPP_RSASDK", HeaderInfo.getRsaSdk());
        requestHeaders.add("ITSAPP_MDWVER", HeaderInfo.getMdwVersion());

        // The Cookie header is added only when the shared store holds cookies. All of them are
        // joined with "; " into one header value.
        if (CommunicationCenter.msCookieManager.getCookieStore().getCookies().size() > 0) {
            requestHeaders.add("Cookie", TextUtils.join("; ",CommunicationCenter.msCookieManager.getCookieStore().getCookies()));

        }
        return requestHeaders;
    }
}
