/*
 * Turns a tap on a list row into an operation-detail request and shows the reply in a dialog. The
 * tapped row is highlighted first, then its date and log id are posted to the detail endpoint, and
 * a good reply is handed, with that log id, to OperationDetailsFragmentTablet. Failures and error
 * replies go to ErrorHandler, progress to LoadingFragmentHandler.
 */
package mz.co.bci.banking.Private.OperationsHistoric;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.OperationList;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

/**
 * Tablets reuse the phone list. On tablet the rows attach no tap handlers of their own, so a tap
 * on a row marks it as selected and opens the operation's details in OperationDetailsFragmentTablet.
 */
public class OperationsHistoricFragmentTablet extends OperationsHistoricFragment {

	/**
	 * Kept for the detail reply, which hands it to the dialog; each reply sets it to its own tap's id.
	 */
	private String logId;

	@Override
	protected void onOperationClick(int position) {
		// Redrawing the rows moves the highlight to the tapped one before the detail request goes
		// out.
		listviewAdapter.setItemSelected(position);
		listviewAdapter.notifyDataSetChanged();

		OperationList operation = (OperationList) listviewAdapter.getItem(position);
		getOperationDetail(operation.getOperDate(), operation.getLogId());
	}

	/*
	 * Get Operation Detail
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
		/**
		 * Each request keeps its own id, so after two quick taps each reply still knows which row
		 * it answers.
		 */
		private final String requestLogId;

		OperationDetailRequestListener(String requestLogId) {
			this.requestLogId = requestLogId;
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail operationDetail) {
			// A later tap may have overwritten the shared field while this request ran; restoring
			// it first gives the dialog built next this reply's id.
			OperationsHistoricFragmentTablet.this.logId = requestLogId;
			onRequestOperationDetailComplete(operationDetail);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null, OperationsHistoricFragmentTablet.this.getActivity(), exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, OperationsHistoricFragmentTablet.this);
		}
	}

	private void getOperationDetail(String operDate, String logId) {
		this.logId = logId;
		Class<ResponseOperationDetail> responseClass = ResponseOperationDetail.class;
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);
		BasePostSpiceRequest<ResponseOperationDetail> req = new BasePostSpiceRequest<ResponseOperationDetail>(responseClass, requestOperationDetail, getParentFragmentManager(), "json/priv/cust/opdet");
		// With no retry policy a failed request is reported once, through onRequestFailure.
		req.setRetryPolicy(null);
		spiceManager.execute(req, new OperationDetailRequestListener(logId));
	}

	public void onRequestOperationDetailComplete(ResponseOperationDetail operationDetail) {
		// A reply whose type is set counts as an error, the same as no reply at all.
		if (operationDetail != null && operationDetail.getType() == null) {
			OperationDetailsFragmentTablet dialog = new OperationDetailsFragmentTablet(operationDetail, logId);
			dialog.show(getParentFragmentManager(), null);
		} else {
			ErrorHandler.handlePrivateError(operationDetail, getActivity());
		}
	}
}
