package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import java.util.HashMap;
import java.util.Map;

public enum TrxSgnPayloadType {
	TRANSACTION('T',"TransactiontPayload");
	
	char type = '\u0000';
	
	private static final Map<Character, TrxSgnPayloadType> lookupMap 
		= new HashMap<Character, TrxSgnPayloadType>();
	
	static {
		for (TrxSgnPayloadType t : TrxSgnPayloadType.values()) {
			lookupMap.put(t.getType(), t);
		}
	}		
	
	TrxSgnPayloadType(char type,String description){
		this.type = type;
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	public char getType() {
		return type;
	}

	String description;
	
	public static TrxSgnPayloadType getPayloadType(char type){
		return lookupMap.get(type);
	}
	
	public boolean isTransaction(){
		return this.type == 'T';
	}
}
