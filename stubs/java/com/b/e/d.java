// Stand-in for the cloud upload SDK's PutExtra (Qiniu-like SDK 6, obfuscated as com.b): extra upload parameters, none used.
package com.b.e;

public class d {
}
