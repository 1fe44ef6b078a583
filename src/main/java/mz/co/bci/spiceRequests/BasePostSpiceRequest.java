/*
 * Sends a request object as a JSON POST to the shared base URL plus a service name and converts
 * the reply into a given response class. loadDataFromNetwork builds the headers, performs the
 * exchange and then passes the response headers to processResponseHeaders, which adds each
 * Set-Cookie value to CommunicationCenter.msCookieManager. The GET, image and PDF requests read
 * that same store when they build their Cookie header. A POST that receives a session cookie
 * therefore makes later requests send it back.
 */
package mz.co.bci.spiceRequests;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.HttpCookie;
import java.util.List;

import mz.co.bci.components.Object.HeaderInfo;
import mz.co.bci.jsonparser.communication.CommunicationCenter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class BasePostSpiceRequest<RESP> extends SpringAndroidSpiceRequest<RESP> {

    private final String   TAG          = "CommunicationCenter";
    private Object                  request;
    private Class<RESP>             clazzResp;
    private String                  service;

    /**
     * request must be non-null, because its class name is read for the log line below.
     */
    public BasePostSpiceRequest(Class<RESP> clazzResp, Object request, FragmentManager fragMan, String service) {
        super(clazzResp);
        this.clazzResp = clazzResp;
        this.request = request;
        this.service = service;
        Log.v(TAG, "Created Json SpiceRequest: " + request.getClass().getSimpleName() + " | " + clazzResp.getSimpleName());
    }

    @Override
    public RESP loadDataFromNetwork() throws Exception {

        Gson gs = new Gson();
        HttpHeaders requestHeaders = createHttpHeaders();

        // No path parts are appended, so the URL is always the base URL, "/" and the service name.
        StringBuilder bld = new StringBuilder(CommunicationCenter.getBaseUrl()).append("/").append(service);
        String url = bld.toString();

        Log.v(TAG, "Start communication: " + url);
        Log.v(TAG, "Request Content: " + gs.toJson(request));
        // The application/json Content-Type set in createHttpHeaders limits serialization of
        // request to the converters that can write JSON.
        HttpEntity<Object> requestEntity = new HttpEntity<>(request, requestHeaders);
        ResponseEntity<RESP> responseEntity =  getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, clazzResp);
        RESP rv = responseEntity.getBody();
        // Cookies are stored only after the exchange returns. If the exchange throws, no
        // Set-Cookie value from that reply is recorded.
        processResponseHeaders(responseEntity.getHeaders());

        Log.v(TAG, "End communication. Response: " + gs.toJson(rv));
        return rv;
    }


    protected HttpHeaders createHttpHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.add("Content-Type", "application/json");

        requestHeaders.add("ITSAPP_DEV", HeaderInfo.getPhoneModel());
        requestHeaders.add("ITSAPP_LANG", HeaderInfo.getLanguage());
        requestHeaders.add("ITSAPP_SO", HeaderInfo.getApiLevel());
        requestHeaders.add("ITSAPP_VER", HeaderInfo.getAppVersion());
        requestHeaders.add("ITSAPP_RSASDK", HeaderInfo.getRsaSdk());
        requestHeaders.add("ITSAPP_MDWVER", HeaderInfo.getMdwVersion());


        if (CommunicationCenter.msCookieManager.getCookieStore().getCookies().size() > 0) {
            requestHeaders.add("Cookie",TextUtils.join("; ", CommunicationCenter.msCookieManager.getCookieStore().getCookies()));

        }

        return requestHeaders;
    }

    /**
     * The key is built from the two class names only. For example, response type R and request
     * type Q give "R/Q", so requests with equal types but different payloads or services share one
     * cache key.
     */
    public String createCacheKey() {
        return clazzResp.getSimpleName() + "/" + request.getClass().getSimpleName();
    }

    /**
     * Each Set-Cookie value is parsed, and only the first cookie of the parsed list is added to
     * the shared store under a null URI. A reply without the header leaves the store unchanged.
     */
    private void processResponseHeaders(HttpHeaders response_headers) {
        List<String> response_cookies = response_headers.get("Set-Cookie");

        if (response_cookies != null) {
            for (String cookie : response_cookies) {
                // HttpCookie.parse throws IllegalArgumentException on a malformed value. The
                // exception then leaves loadDataFromNetwork after the body has already been read.
                CommunicationCenter.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                Log.v(TAG, "New Cookie:" + HttpCookie.parse(cookie).get(0).getName());
            }
        }
    }
}
