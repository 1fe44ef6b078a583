/*
 * Enum giving each credential kind a fixed integer code, read through getCode.
 */
package mz.co.bci.jsonparser.Objects;

public enum CredentialTypes {


		PASSWORD(1), MAXTRIX(2), SMS_TOKEN(3);

		private int code;

		private CredentialTypes(int code){
			this.code=code;
		}

		public int getCode() {
			return code;
		}

}
