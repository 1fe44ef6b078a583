/*
 * Describes one operation in detail as a serializable value object. It holds audit strings for
 * creation, status and last change, a transaction code, an OperationDetail with further fields,
 * the list of authorizers and a list of authorization rules. The constructor sets eleven of the
 * twelve fields, and justification is filled only through its setter. toString renders the fields
 * into a single line of text.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.OperationDetail;
import mz.co.bci.jsonparser.Objects.OperationDetailAuthorizers;

public class ResponseOperationDetail extends ResponseObjects implements Serializable  {

	private static final long serialVersionUID = -802555402865403791L;
	private String dateTime;
	private String createdBy;
	private String trxCode;
	private String name;
	private String status;
	private String lastChangedBy;
	private String statusDate;
	private String operationId;
	/**
	 * Nested object whose own toString decides how it appears inside this class's toString.
	 */
	private OperationDetail otherFields;
	/**
	 * Declared as the concrete ArrayList type, so the constructor, getter and setter all require
	 * an ArrayList and will not accept another List implementation.
	 */
	private ArrayList<OperationDetailAuthorizers> authList;
	/**
	 * Declared as the List interface, unlike authList, so any List implementation is accepted.
	 */
	private List<String> authRulesList;
	/**
	 * Not a constructor parameter, so it stays null until setJustification is called.
	 */
	private String justification;
	
	public ResponseOperationDetail(String dateTime, String createdBy, String trxCode, String name, String status,
			String lastChangedBy, String statusDate, String operationId, OperationDetail otherFields,
			ArrayList<OperationDetailAuthorizers> authList, List<String> authRulesList) {
		super();
		this.dateTime = dateTime;
		this.createdBy = createdBy;
		this.trxCode = trxCode;
		this.name = name;
		this.status = status;
		this.lastChangedBy = lastChangedBy;
		this.statusDate = statusDate;
		this.operationId = operationId;
		this.otherFields = otherFields;
		// Both lists are stored by reference, not copied, so changes the caller makes to them
		// afterwards are visible here and through the getters.
		this.authList = authList;
		this.authRulesList = authRulesList;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getTrxCode() {
		return trxCode;
	}

	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastChangedBy() {
		return lastChangedBy;
	}

	public void setLastChangedBy(String lastChangedBy) {
		this.lastChangedBy = lastChangedBy;
	}

	public String getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(String statusDate) {
		this.statusDate = statusDate;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public OperationDetail getOtherFields() {
		return otherFields;
	}

	public void setOtherFields(OperationDetail otherFields) {
		this.otherFields = otherFields;
	}

	public ArrayList<OperationDetailAuthorizers> getAuthList() {
		return authList;
	}

	public void setAuthList(ArrayList<OperationDetailAuthorizers> authList) {
		this.authList = authList;
	}

	public List<String> getAuthRulesList() {
		return authRulesList;
	}

	public void setAuthRulesList(List<String> authRulesList) {
		this.authRulesList = authRulesList;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as the text null and renders lists through their
		// own toString; for example, an empty authList appears as authList=[]. justification is
		// not part of the output.
		return "ResponseOperationDetail [dateTime=" + dateTime + ", createdBy=" + createdBy + ", trxCode=" + trxCode
				+ ", name=" + name + ", status=" + status + ", lastChangedBy=" + lastChangedBy + ", statusDate="
				+ statusDate + ", operationId=" + operationId + ", otherFields=" + otherFields + ", authList="
				+ authList + ", authRulesList=" + authRulesList + "]";
	}
	
}
