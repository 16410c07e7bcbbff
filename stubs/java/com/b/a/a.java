// Stand-in for the cloud upload SDK's Authorizer (Qiniu-like SDK 6, obfuscated as com.b): holds the upload token.
package com.b.a;

public class a {

	public String uploadToken;

	public void a(String token) {
		uploadToken = token;
	}
}
