/*
 * Identity document types for the data update flow, each an id paired with a description. The list
 * is whatever setDocumentTypes was last given, null before that. A DocumentType has no setters, so
 * its id and description stay as they were passed to the constructor.
 */
package mz.co.bci.jsonparser.Responseobjs.updateData;

import java.io.Serializable;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

public class ResponseDocTypes extends ResponseObjects implements Serializable {

	private static final long serialVersionUID = 807365799335463041L;
	private List<DocumentType> documentTypes;

	public List<DocumentType> getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(List<DocumentType> documentTypes) {
		this.documentTypes = documentTypes;
	}

	public static class DocumentType implements Serializable {

		private static final long serialVersionUID = 658265590517454753L;
		private String id;
		private String description;

		public DocumentType(String id, String description) {
			super();
			this.id = id;
			this.description = description;
		}

		public String getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

	}

}
