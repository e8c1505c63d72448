/*
 * Wraps one response code; isSuccess is true only for 0, so every other code, including 1 for a
 * cancel, counts as a failure.
 */
package com.belrelix.store;

/**
 * The outcome of a billing operation: the billing service's response code, 0 for success.
 */
public class IabResult {
	final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "response " + mResponse;
	}
}
