/*
 * Declares a Fragment with a no-argument constructor and a constructor taking a string, an account
 * detail, a payment response, a dealer and a payment request; neither body keeps its arguments.
 */
package mz.co.bci.banking.Private.ServicePayments;

import androidx.fragment.app.Fragment;

import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.TVDealer;
import mz.co.bci.jsonparser.RequestObjects.RequestTVPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVPayment;

public class TVPaymentsDoneFragmentTablet extends Fragment{
	public TVPaymentsDoneFragmentTablet(){
	}

	public TVPaymentsDoneFragmentTablet(String data, CurrentAccountDetail currentAccountDetail,
			ResponseTVPayment responsePayment, TVDealer tvDealer, RequestTVPayment requestTVPayment){
		
	}
}
