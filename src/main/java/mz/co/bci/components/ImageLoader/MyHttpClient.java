package mz.co.bci.components.ImageLoader;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Apache HTTP client used for the direct image and PDF downloads, with the caller's connection
 * parameters (timeouts). HTTP and HTTPS use the library's default schemes, so HTTPS servers are
 * checked against the platform's trusted certificates.
 */
public class MyHttpClient extends DefaultHttpClient {

    private final Context context;

    public MyHttpClient(BasicHttpParams params, Context context) {
        super(params);
        this.context = context;
    }
}
