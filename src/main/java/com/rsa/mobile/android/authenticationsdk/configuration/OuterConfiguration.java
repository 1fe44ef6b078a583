/*
 * Client-facing container that collects configuration values in a Bundle keyed by OuterKeys
 * constant names and can be passed between components as a Parcelable. The client fills it with
 * put, check confirms that each mandatory key is present, and Configuration.fillMe later copies
 * its entries, found through getKeys, into the SDK's static configuration.
 */
package com.rsa.mobile.android.authenticationsdk.configuration;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.utils.SDKUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The configuration object where the data can be managed from the client side.
 *
 * attribute list:
 *		config - the bundle that carries all the data
 */
public class OuterConfiguration implements Parcelable {


	private static final String TAG = OuterConfiguration.class.getSimpleName();

	private Bundle config;

	public OuterConfiguration() {
		config = new Bundle();
	}

	/**
	 * USER values are turned into their string form and run through SDKUtils.escapeIfNeeded before
	 * storing; all other values are stored as given under key.name().
	 */
	public void put(OuterKeys key, Serializable value) {
		if(OuterKeys.USER.equals(key)){
			String valueString = value.toString();
			String escaped = SDKUtils.escapeIfNeeded(valueString);
			config.putSerializable(key.name(), escaped);
		} else {
            config.putSerializable(key.name(), value);
        }
	}

    public Object getObject(OuterKeys key) {
        return config.get(key.name());
    }

	public String getString(OuterKeys key) {
		if(getObject(key) == null)
			return null;
		else
			return config.get(key.name()).toString();
	}

	/**
	 * valueOf works here because put always stores keys by OuterKeys name(); a Bundle key matching
	 * no constant would make valueOf throw IllegalArgumentException.
	 */
	public Set<OuterKeys> getKeys() {
		Set<String> keys = config.keySet();
		Set<OuterKeys> outerKeys = new HashSet<OuterKeys>();
		for(String key : keys) {
			outerKeys.add(OuterKeys.valueOf(key));
		}
		return outerKeys;
	}

	/**
	 * Stops at the first mandatory key that is missing (USER or ENCRYPTION_TOKEN), logs it and
	 * returns false; a key stored with a null value still counts as defined, since containsKey is
	 * true for it.
	 */
	public boolean check() {
		for(OuterKeys k : OuterKeys.values()) {
			if(k.isMust() && !config.containsKey(k.name())) {
				RsaLog.e(TAG, "The key " + k + " does not define a value!");
				return false;
			}
		}
		return true;
	}

	// Parcelable implementation

	/**
	 * Parcelable implementation - no need to implement this function
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable implementation
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(config);
	}

	/**
	 * Parcelable implementation
	 */
	public static Parcelable.Creator<OuterConfiguration> CREATOR = new Creator<OuterConfiguration>() {
		@Override
		public OuterConfiguration createFromParcel(Parcel source) {
			return new OuterConfiguration(source);
		}

		@Override
		public OuterConfiguration[] newArray(int size) {
			return new OuterConfiguration[size];
		}
	};

	/**
	 * Parcelable implementation
	 */
	public OuterConfiguration(Parcel source) {
		config = source.readBundle();
	}

	public static final String OUTER_CONFIGURATION = "OUTER_CONFIGURATION";
}
