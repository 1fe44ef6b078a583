package mz.co.bci.jsonparser.Objects;

import java.io.Serializable;

/**
 * A login entity remembered on the device: key is the user code, value its stored secret, type the
 * login option it was saved under and state whether it is the selected one.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = -1882029345333534722L;
	private String key;
	private String value;
	private int type;
	private boolean state;

	public Entity(String key, String value, int type, boolean state) {
		super();
		this.key = key;
		this.value = value;
		this.type = type;
		this.state = state;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
