/*
 * Subclasses the support library's FileProvider and forwards getUriForFile to it unchanged,
 * returning a content URI for the file under the given authority.
 */
package com.zentavo.sdk.base;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class LBFP extends FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
