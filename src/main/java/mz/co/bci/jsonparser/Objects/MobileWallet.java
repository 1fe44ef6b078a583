/*
 * Serializable holder for one wallet entity: an identifier, a description, and minimum and maximum
 * authorized amounts as BigDecimal, set by the constructor and replaced through setters.
 */
package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class MobileWallet implements Serializable {


	private static final long serialVersionUID = -1714574377668542880L;
		private String entityId;
		private String description;
		/**
		 * Min and max are stored as given; neither the constructor nor the setters check that min
		 * is at most max or that either is non-null.
		 */
		private BigDecimal minAuthorized;
		private BigDecimal maxAuthorized;


		public MobileWallet(String entityId, String description, BigDecimal minAuthorized, BigDecimal maxAuthorized) {
			super();
			this.entityId = entityId;
			this.description = description;
			this.minAuthorized = minAuthorized;
			this.maxAuthorized = maxAuthorized;
		}
		public String getEntityId() {
			return entityId;
		}
		public void setEntityId(String entityId) {
			this.entityId = entityId;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public BigDecimal getMinAuthorized() {
			return minAuthorized;
		}
		public void setMinAuthorized(BigDecimal minAuthorized) {
			this.minAuthorized = minAuthorized;
		}
		public BigDecimal getMaxAuthorized() {
			return maxAuthorized;
		}
		public void setMaxAuthorized(BigDecimal maxAuthorized) {
			this.maxAuthorized = maxAuthorized;
		}


}
