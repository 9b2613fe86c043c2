/*
 * Holds the hasClvr flag that Gson fills from JSON, read through getHasClvr.
 */
package billing;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulate CLVR information
 */
public final class ClvrStatus {

	@SerializedName("hasClvr")
	public boolean mHasClvr;

	public boolean getHasClvr() {
		return mHasClvr;
	}
}
