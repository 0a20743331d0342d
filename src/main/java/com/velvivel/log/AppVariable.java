package com.velvivel.log;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * App-wide values shared by the screens: the app folder, the flag that marks the file list as
 * stale, the URL to fetch and the text fetched from it.
 */
public class AppVariable {

    private static String av_folder;
    private static int av_updlst = 0;
    private static String av_URL = "";
    private static String av_Jsontxt = "";

    public static void av_setfolder(String mfolder) {
        av_folder = mfolder;
    }

    public static void av_setupdlst(int mupd) {
        av_updlst = mupd;
    }

    public static int av_getupdlst() {
        return av_updlst;
    }

    public static void av_setURL(String murl) {
        av_URL = murl;
    }

    public static String av_getURL() {
        return av_URL;
    }

    public static void av_setJsontxt(String mtxt) {
        av_Jsontxt = mtxt;
    }

    /**
     * The file path behind a file: URI, or the _data column of a content: URI. A null URI throws;
     * a content: URI that gives no row gives null.
     */
    public static String getPathFromURI(Context context, Uri contentUri) {
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String mpath = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mpath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return mpath;
    }
}
