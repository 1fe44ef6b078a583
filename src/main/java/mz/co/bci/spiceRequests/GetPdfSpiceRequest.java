/*
 * Downloads a PDF from a service under the shared base URL and returns an instance of the response
 * class wrapping the file written to the app's files directory. The service name decides how the
 * URL parts are added. Substring checks for "operproof", "ccext", "accountpdf" and
 * "bankDetailsPdf" select fixed query parameters, and any other service gets the parts joined as
 * path segments. The exchange goes through the spice RestTemplate with ITSAPP headers, the stored
 * cookies and an application/pdf Accept header.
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

import mz.co.bci.components.Object.HeaderInfo;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.utils.FormatterClass;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetPdfSpiceRequest<RESP> extends SpringAndroidSpiceRequest<RESP> {

    private final String   TAG          = "CommunicationCenter";
    private FragmentManager         fragMan;
    private Context context;
    private Class<RESP> respClazz;

    private String                  service;
    private String[]                urlInfo;

    public GetPdfSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, String[] urlInfo, String service) {
        super(respClazz);
        this.respClazz = respClazz;
        this.fragMan = fragMan;
        this.urlInfo = urlInfo;
        this.service = service;

        Log.v(TAG, "Created GetPdf SpiceRequest: " + "Service: " + service + " | " + respClazz.getSimpleName());
    }

    public GetPdfSpiceRequest(Class<RESP> respClazz, FragmentManager fragMan, String[] urlInfo, String service, Context context) {
        this(respClazz, fragMan, urlInfo, service);
        this.context = context;
    }


    @Override
    public RESP loadDataFromNetwork() throws Exception {

        RESP rv = null;
        // These are substring matches tested in the order of the if-chain below. For example, a
        // service containing both "operproof" and "ccext" takes the operproof form.
        boolean isOperationLogProof = service.contains("operproof");
        boolean isCcExtract = service.contains("ccext");
        boolean isAccountPdf = service.contains("accountpdf");
        boolean isBankDetailsPdf = service.contains("bankDetailsPdf");

        int urlInfoLength = urlInfo != null ? urlInfo.length : 0;

        // Formatting rewrites the caller's array in place before any branch reads it.
        for (int i = 0; i < urlInfoLength; i++) {
            urlInfo[i] = FormatterClass.formatGetParameter(urlInfo[i]);
        }

        StringBuilder urlBuilder = (new StringBuilder(CommunicationCenter.getBaseUrl())).append("/").append(service);

        // The query text follows the service name directly, with no separator. Example: parts
        // {"L","D"} on an operproof service S give "B/S" followed by "logId=L&operDate=D".
        if (urlInfo != null && urlInfo.length > 0 && isOperationLogProof) {
            urlBuilder.append("logId=" + urlInfo[0]).append('&').append("operDate=" + urlInfo[1]);
        } else if (urlInfo != null && urlInfo.length > 0 && isCcExtract)  {
            // This form needs three parts, in this order: card number, extract date and card name.
            urlBuilder.append("cardNum=" + urlInfo[0]).append('&').append("extractDate=" + urlInfo[1]).append('&').append("cardName=" + urlInfo[2]);
        } else if (urlInfo.length > 0 &&  isAccountPdf) {
            // Account PDFs and bank-detail PDFs both use only the first part, and any further
            // parts are ignored.
            urlBuilder.append("accountNumber=" + urlInfo[0]);
        } else if (urlInfo.length > 0 &&  isBankDetailsPdf) {
            urlBuilder.append("accountNumber=" + urlInfo[0]);
        }else if (urlInfo != null && urlInfo.length > 0) {
            // For any other service, base B, service S and parts {"1","2"} give "B/S/1/2".
            urlBuilder.append("/").append(TextUtils.join("/", this.urlInfo));
        }
        Log.v(TAG, "Start communication: " + urlBuilder.toString());

        HttpHeaders httpHeader = createHttpHeaders();

        List<MediaType> acceptableMediaTypes = new ArrayList<>();

        httpHeader.setAccept(Collections.singletonList(MediaType.valueOf("application/pdf")));

        HttpEntity<String> entity = new HttpEntity<String>(httpHeader);

        ResponseEntity<byte[]> result = getRestTemplate().exchange(urlBuilder.toString(), HttpMethod.GET, entity, byte[].class);

        // urlInfo.hashCode() is the array's identity hash, not a hash of its contents. Two arrays
        // holding equal parts therefore usually get different file names.
        String name = String.valueOf(urlInfo.hashCode()) + ".pdf";
        File pdfFile = new File(context.getFilesDir(), name);

        // The stream is closed in finally, and a failed write leaves a partial file under that
        // name.
        FileOutputStream outStream = new FileOutputStream(pdfFile);
        try {
            outStream.write(result.getBody());
        } finally {
            outStream.close();
        }

        // respClazz must declare a public constructor that takes one File. Otherwise
        // getConstructor throws NoSuchMethodException.
        rv = respClazz.getConstructor(File.class).newInstance(pdfFile);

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
