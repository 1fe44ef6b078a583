/*
 * Login request that bundles a user id, a password, a RequestPublicInfo and a numeric business
 * module id. The constructor fills all four, and the accessors read or replace each one without
 * checks.
 */
package mz.co.bci.jsonparser.RequestObjects;

public class RequestLogin {

	/*
	 * User
	 * Id do Utilizador na plataforma
	 * */
	private String user;
	
	/*
	 * Password
	 * */
	private String pwd;

	/*
	 * Public Info
	 * */
	private RequestPublicInfo publicInfo;

	/*
	 * businessModuleId
	 * */
	private int busModId;

	/**
	 * @param user
	 * @param pwd
	 */
	public RequestLogin(String user, String pwd, RequestPublicInfo publicInfo, int busModId) {
		// busModId is a primitive and cannot be null; the three reference fields are stored as
		// null if the caller passes null.
		super();
		this.user = user;
		this.pwd = pwd;
		this.publicInfo = publicInfo;
		this.busModId = busModId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public RequestPublicInfo getPublicInfo() {
		return publicInfo;
	}

	public void setPublicInfo(RequestPublicInfo publicInfo) {
		this.publicInfo = publicInfo;
	}

	public int getBusModId() {
		return busModId;
	}

	public void setBusModId(int busModId) {
		this.busModId = busModId;
	}
}
