// Stand-in for the cloud upload SDK's CallRet (Qiniu-like SDK 6, obfuscated as com.b): the result of a failed upload.
package com.b.e;

public class b {

	public final int statusCode;
	public final String response;
	public final Exception exception;

	public b(int statusCode, String response, Exception exception) {
		this.statusCode = statusCode;
		this.response = response;
		this.exception = exception;
	}

	@Override
	public String toString() {
		return "statusCode=" + statusCode + ", response=" + response
				+ (exception != null ? ", exception=" + exception : "");
	}
}
