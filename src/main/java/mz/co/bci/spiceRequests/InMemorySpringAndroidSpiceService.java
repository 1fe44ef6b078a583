/*
 * Configures the spice service that runs these requests. It provides a cache with a Gson-based
 * persister, a RestTemplate with fixed timeouts and extra message converters, and a network check
 * that can be bypassed. Requests extending SpringAndroidSpiceRequest reach the RestTemplate built
 * here through getRestTemplate.
 */
package mz.co.bci.spiceRequests;

import android.app.Application;
import android.content.Context;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;

import java.util.List;

import mz.co.bci.banking.ApplicationClass;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class InMemorySpringAndroidSpiceService extends SpringAndroidSpiceService {
	
	/**
	 * 45000 milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static int timeoutConnection = 45000;

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		// The only persister registered is the Gson object persister, so cached results are
		// handled by Gson.
		cacheManager.addPersister(new GsonObjectPersisterFactory(application));
		return cacheManager;
	}

	@Override
	public RestTemplate createRestTemplate() {
		// The timeout lines below cast the template's request factory to
		// SimpleClientHttpRequestFactory. If the factory were of another type, they would throw
		// ClassCastException.
		RestTemplate restTemplate = new RestTemplate();
		((SimpleClientHttpRequestFactory)restTemplate.getRequestFactory()).setReadTimeout(timeoutConnection);
		((SimpleClientHttpRequestFactory)restTemplate.getRequestFactory()).setConnectTimeout(timeoutConnection);

		GsonHttpMessageConverter gsonMes = new GsonHttpMessageConverter();

		FormHttpMessageConverter formMes = new FormHttpMessageConverter();

		StringHttpMessageConverter stringConv = new StringHttpMessageConverter();
		ByteArrayHttpMessageConverter byteArrayHttpMessageConverter = new ByteArrayHttpMessageConverter();

		// The four converters are appended after the ones the RestTemplate already holds.
		// Converters are tried in list order, so an earlier converter that accepts a type wins
		// over these.
		List<HttpMessageConverter<?>> messageConvertiers = restTemplate.getMessageConverters();
		messageConvertiers.add(gsonMes);
		messageConvertiers.add(formMes);
		messageConvertiers.add(stringConv);
		messageConvertiers.add(byteArrayHttpMessageConverter);
		restTemplate.setMessageConverters(messageConvertiers);
		
		return restTemplate;
		
	}
	
	@Override
	protected NetworkStateChecker getNetworkStateChecker() {

		// When ApplicationClass.useLocalServer is set, the network is always reported as available
		// and no permissions are checked, so requests run even without connectivity. Otherwise the
		// library's default checker is used.
		if(ApplicationClass.useLocalServer) {
			return new NetworkStateChecker() {
				@Override
				public boolean isNetworkAvailable(Context context) {
					return true;
				}

				@Override
				public void checkPermissions(Context context) {
					// do nothing
				}
			};
		}
		return super.getNetworkStateChecker();
	}
}
