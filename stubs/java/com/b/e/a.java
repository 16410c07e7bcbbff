// Stand-in for the cloud upload SDK's CallBack (Qiniu-like SDK 6, obfuscated as com.b): upload progress, failure and success, called on the main thread.
package com.b.e;

public abstract class a {

	// progress: bytes sent so far, total bytes
	public abstract void a(long now, long total);

	// failure
	public abstract void a(b ret);

	// success
	public abstract void a();
}
