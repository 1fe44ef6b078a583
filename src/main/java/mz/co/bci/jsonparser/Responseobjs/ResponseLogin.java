/*
 * Holds the data returned after a login: user identity, last login, flags for first app login and
 * new messages, group membership, a segment number, public info, a second credential and
 * per-service property maps. The constructor fills eleven fields. The list of authentication
 * methods and the default method are left null and are filled only through their setters. Getters
 * return the stored objects themselves, so any list or map they hand out can be changed by
 * callers.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.RequiredCredential;

public class ResponseLogin extends ResponseObjects implements Serializable {

	/**
	 * Not set by the constructor, so it is null until setAuthenticationMethods is called.
	 */
	private List<AuthenticationMethod> authenticationMethods;

	private AuthenticationMethod defaultAuthenticationMethod;
	private static final long serialVersionUID = -5930589280776998790L;
	private String user; 
	private String name; 
	private String lastLogin;
	/**
	 * Primitive booleans cannot hold null, unlike a Boolean; the constructor sets both.
	 */
	private boolean firstAppLogin; 
	private boolean newMsg;
	private String defaultGroup;
	private List<String> groupLst;
	private int segmentId;
	/**
	 * The nested ResponsePublicInfo is kept by reference, so later changes to that object show
	 * through this response.
	 */
	private ResponsePublicInfo publicInfoOut;
	private RequiredCredential reqCred2;
	/**
	 * Two-level HashMap of string pairs. Looking up an absent outer key returns null, so callers
	 * must check for null before reading the inner map. Because the type is HashMap rather than
	 * Map, callers must supply a HashMap.
	 */
	private HashMap<String, HashMap<String, String>> serviceProps;
	

	public ResponseLogin(String user, String name, String lastLogin, boolean firstAppLogin, boolean newMsg,
			String defaultGroup, List<String> groupLst, int segmentId, ResponsePublicInfo publicInfoOut,
			RequiredCredential reqCred2, HashMap<String, HashMap<String, String>> serviceProps) {
		super();
		this.user = user;
		this.name = name;
		this.lastLogin = lastLogin;
		this.firstAppLogin = firstAppLogin;
		this.newMsg = newMsg;
		this.defaultGroup = defaultGroup;
		this.groupLst = groupLst;
		this.segmentId = segmentId;
		this.publicInfoOut = publicInfoOut;
		this.reqCred2 = reqCred2;
		this.serviceProps = serviceProps;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public boolean isFirstAppLogin() {
		return firstAppLogin;
	}

	public void setFirstAppLogin(boolean firstAppLogin) {
		this.firstAppLogin = firstAppLogin;
	}

	public boolean isNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}

	public String getDefaultGroup() {
		return defaultGroup;
	}

	public void setDefaultGroup(String defaultGroup) {
		this.defaultGroup = defaultGroup;
	}

	public List<String> getGroupLst() {
		return groupLst;
	}

	public void setGroupLst(List<String> groupLst) {
		this.groupLst = groupLst;
	}

	public int getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}

	public ResponsePublicInfo getPublicInfoOut() {
		return publicInfoOut;
	}

	public void setPublicInfoOut(ResponsePublicInfo publicInfoOut) {
		this.publicInfoOut = publicInfoOut;
	}

	public RequiredCredential getReqCred2() {
		return reqCred2;
	}

	public void setReqCred2(RequiredCredential reqCred2) {
		this.reqCred2 = reqCred2;
	}
	
	

	public HashMap<String, HashMap<String, String>> getServiceProps() {
		return serviceProps;
	}

	public void setServiceProps(HashMap<String, HashMap<String, String>> serviceProps) {
		this.serviceProps = serviceProps;
	}

	public List<AuthenticationMethod> getAuthenticationMethods() {
		return authenticationMethods;
	}

	public void setAuthenticationMethods(List<AuthenticationMethod> authenticationMethods) {
		this.authenticationMethods = authenticationMethods;
	}

	/**
	 * Null until setDefaultAuthenticationMethod is called; nothing here checks that the value is
	 * one of authenticationMethods.
	 */
	public AuthenticationMethod getDefaultAuthenticationMethod() {
		return defaultAuthenticationMethod;
	}

	public void setDefaultAuthenticationMethod(AuthenticationMethod defaultAuthenticationMethod) {
		this.defaultAuthenticationMethod = defaultAuthenticationMethod;
	}

}
