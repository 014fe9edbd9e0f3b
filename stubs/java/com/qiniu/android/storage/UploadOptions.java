// Stands in for the Qiniu SDK's UploadOptions (com.qiniu.android.storage): extra upload settings; the app passes none.
package com.qiniu.android.storage;

public final class UploadOptions {
}
