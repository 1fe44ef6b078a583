/*
 * Wraps a list of PaymentEntity items as a serializable response. The constructor and setter store
 * the list reference as given, and the getter returns it unchanged.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Objects.PaymentEntity;

public class ResponsePaymentEntity extends ResponseObjects  implements Serializable  {

	private static final long serialVersionUID = -5930589280776998790L;
	
	private List<PaymentEntity> entityList;
	

	public ResponsePaymentEntity(List<PaymentEntity> entityList) {
		this.entityList = entityList;
	}

	public List<PaymentEntity> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<PaymentEntity> entityList) {
		this.entityList = entityList;
	}

}
