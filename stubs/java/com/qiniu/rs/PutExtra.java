// Stand-in for the Qiniu Android SDK 6.x upload options (com.qiniu.rs.PutExtra): the callers set
// none.
package com.qiniu.rs;

public class PutExtra {
}
