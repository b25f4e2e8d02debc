/* Stand-in for the store billing's result: response 0 is success, any other a failure. */
package com.torbezo.util;

public class IabResult {
	final int response;
	final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
