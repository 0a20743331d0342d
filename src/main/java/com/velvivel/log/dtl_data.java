/*
 * A plain holder: the four-argument constructor or the setters fill it and the getters read it
 * back. The time is given out as formatted text rather than as a Date.
 */
package com.velvivel.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of dtl_files: file size, name, folder and last-modified time.
 */
public class dtl_data {

    public String _mfilename;
    private Long _mfsize;
    private String _mfpath;
    private Date _mlastmodi;

    public dtl_data() {
    }

    public dtl_data(Long mfsize, String mfilename, String mfpath, Date mlastmodi) {
        _mfsize = mfsize;
        _mfilename = mfilename;
        _mfpath = mfpath;
        _mlastmodi = mlastmodi;
    }

    public void setfsize(Long mfsize) {
        _mfsize = mfsize;
    }

    public Long getfsize() {
        return _mfsize;
    }

    public void setfname(String mfilename) {
        _mfilename = mfilename;
    }

    public String getfname() {
        return _mfilename;
    }

    public void setfpath(String mfpath) {
        _mfpath = mfpath;
    }

    public String getfpath() {
        return _mfpath;
    }

    public void setlastmodi(Date mlastmodi) {
        _mlastmodi = mlastmodi;
    }

    /**
     * The "yyyy-MM-dd HH:mm:ss" text that df_cre_on holds and DBAdapter.getAllData parses back.
     */
    public String getlastmodi() {
        // A new formatter is made on each call, and it uses the device's default locale and time
        // zone, so the text shows local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(_mlastmodi);
    }
}
