/*
 * Listens to a price-list request. Progress updates drive the shared loading dialog, and a
 * successful response's file is handed to PdfReader for display. Request failures and any
 * exception thrown while opening the file are passed to ErrorHandler together with the owning
 * activity.
 */
package mz.co.bci.spiceRequests;

import android.app.Activity;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.utils.PdfReader;

public class PriceListRequestListener implements RequestProgressListener,RequestListener<ResponsePriceList> {

	private static final String TAG = "PriceListRequestListener";
	private final Activity activity;

	public PriceListRequestListener(Activity activity){
		this.activity = activity;
	}


	@Override
	public void onRequestFailure(SpiceException e) {
		ErrorHandler.handlePrivateError(null,activity,e);
	}

	@Override
	public void onRequestSuccess(ResponsePriceList response) {
		// A null response is ignored, so nothing opens and no error is reported.
		if(response!=null){
			try {
				PdfReader.openPdf(response.getFile(),activity);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorHandler.handlePrivateError(null,activity,new SpiceException(e));
			}
		}
	}

	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		LoadingFragmentHandler.handleProgress(progress,activity);
	}

}
