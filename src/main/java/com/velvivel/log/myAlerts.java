/*
 * Shows a notification for a new online alert, returns downloaded JSON text, or indexes .json
 * files on device storage, depending on the mode passed to getValue. The constructor needs a
 * Context that also implements AsyncResponse, and it opens the database before any task runs.
 * getValue records the mode and starts a GetNotification task: onPreExecute shows a progress
 * dialog, and doInBackground either scans storage into the database (mode 11) or downloads the URL
 * held by AppVariable. For mode 1 it also compares the first alert with the last viewed id kept in
 * shared preferences. onPostExecute clears the AppVariable URL and text, closes the database and,
 * for modes 3 and 11, hands the result to the delegate.
 */
package com.velvivel.log;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.velvivel.jsoneditor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences, system services and dialogs all go through mContext, the Context given to the
 * constructor, not through this activity's own context.
 */
public class myAlerts extends Activity {
    /**
     * Receives the .json file entries found by fillList; opened by the constructor and closed at
     * the end of each task.
     */
    private DBAdapter DBadapter;
    public Context mContext;
    /**
     * Separate from the dialog that each GetNotification creates; in this class only onBackPressed
     * reads it.
     */
    private ProgressDialog mDialog;
    /**
     * Mode set by getValue and copied by each task: 1 checks for a new alert, 3 fetches and
     * returns the text, 11 scans storage. Any other value fetches without a notification or a
     * delegate callback.
     */
    private int m_flag;

    /**
     * Recomputed for each path as its separator count minus one, not counted from the actual
     * recursion depth.
     */
    private int recursionLevel = 0;
    /**
     * Secondary storage root; as a field it keeps its value across tasks, and it stays null while
     * SECONDARY_STORAGE is unset.
     */
    File f_secs;
    String secStore;

    /**
     * Preferences file that holds the last viewed alert id under the key "alert".
     */
    private static String prefs_name = "com.velvivel.jsoneditor_alert";

    /**
     * Holds the "alert" array of the last parsed response; only index 0 is read.
     */
    JSONArray msgArray = null;

    private static Integer mdate = 22042017; // ddMMyyyy

    /**
     * The cast throws ClassCastException if the context does not implement AsyncResponse.
     * createDatabase runs before open.
     */
    public myAlerts(Context context){
        this.mContext = context;
        this.delegate = (AsyncResponse) context;


        DBadapter = new DBAdapter(mContext);
        DBadapter.createDatabase();
        DBadapter.open();
    }


    /**
     * Posts with id 0 every time, so a new alert replaces the one on screen and
     * cancelNotification(0) removes it. Tapping the notification and its "Go" action both open
     * mUrl through ACTION_VIEW, with the default notification sound.
     */
    @SuppressWarnings("deprecation")
    public void showNotification(String mMsgtitle, String mTitle, String mNote, String mUrl)
    {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)), 0);

        Notification notification = new Notification.Builder(mContext)
                .setContentTitle(mMsgtitle)
                .setContentText(mTitle)
                .setSubText(mNote)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .setSound(soundUri)
                .addAction(R.mipmap.ic_about, "Go", pIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0,notification);
    }


    /**
     * Goes through the application context's NotificationManager; showNotification always uses id
     * 0.
     */
    @SuppressWarnings("deprecation")
    public void cancelNotification(int notificationId) {
        NotificationManager nMgr = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationId);
    }


    /**
     * Returns 0 when nothing is stored yet or the stored value cannot be read as an int, so on
     * first use any alert id above 0 counts as new.
     */
    public int GetNotificationViewed(){
        int mgetval;
        SharedPreferences localsp =  mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        try {
            mgetval = localsp.getInt("alert", 0);
        } catch (Exception e) {   mgetval = 0; }

        return mgetval;
    }

    public void setNotificationViewed(int alertId){
        SharedPreferences.Editor localEditor = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE).edit();
        localEditor.putInt("alert", alertId);
        // commit writes synchronously; called from doInBackground, it runs on the task's worker
        // thread.
        localEditor.commit();
    }


    /**
     * Starts true, and any failed check sets it false: true only when a ConnectivityManager exists
     * and its active network is both connected and available.
     */
    public boolean isInternetConnected() {
        boolean connected = true;
        NetworkInfo mNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (!mNetworkInfo.isConnected()) {
                    connected = false;
                }
                if (!mNetworkInfo.isAvailable()) {
                    connected = false;
                }
            }
            if (mNetworkInfo == null) { connected  = false; }
        } else {  connected  = false;  }
        return connected;
    }


    // mflag 11 scans local storage for .json files, other values fetch the online resource
    public void getValue(int mflag){
        // Each task copies m_flag when it is created, so a later getValue call does not change
        // the mode of a task that is still running.
        this.m_flag = mflag;

        // On Honeycomb and later the task goes to the thread pool, so several tasks can run at
        // once instead of queueing on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetNotification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mflag);
        } else {
            new GetNotification().execute(mflag);
        }
    }

    /**
     * The task gets its mode twice: as the execute parameter read in doInBackground, and as the
     * copied m_flag read in onPreExecute and onPostExecute.
     */
    public class GetNotification extends AsyncTask<Integer, Void, String> {
        // This task's own dialog and mode, which a later task does not replace.
        private ProgressDialog mDialog;
        private final int m_flag = myAlerts.this.m_flag;

        // Pull File List in External Storage
        private void fillList() {
            File f_exts;
            // If SECONDARY_STORAGE is unset, new File(null) throws before f_secs is assigned; that
            // exception is swallowed, and f_secs keeps whatever an earlier task set.
            String extStore = System.getenv("EXTERNAL_STORAGE");
            f_exts = new File(extStore);

            try {
                secStore = System.getenv("SECONDARY_STORAGE");
                f_secs = new File(secStore);
            }catch (NullPointerException ex){}

            if (f_exts != null)
                listFilesInDirectory(f_exts);

            if (f_secs != null)
                listFilesInDirectory(f_secs);
        }


        /**
         * Recurses depth-first, and for each path ending in ".json" (case-sensitive, so "A.JSON"
         * is skipped) stores the length, trimmed name, parent folder and last-modified date. An
         * unreadable folder whose listFiles gives null, a StackOverflowError or any other
         * exception ends the loop of the call that raised it; the caller's loop goes on.
         */
        private void listFilesInDirectory(File dir) {
         try {
          for (File f : dir.listFiles()) {
           String filePath = f.getAbsolutePath();
           recursionLevel = numberOfOccurrences(filePath, File.separator) - 1;
           // The spacer only prefixes the path, so the endsWith check sees the same ending. For
           // example, "/storage/emulated/0/a.json" has 4 separators, giving level 3 and six
           // leading spaces.
           String output = printSpacer(recursionLevel) + filePath;
           if (f.isDirectory()) {
            listFilesInDirectory(f);
           } else {
            if   (output!= null)
                if (output.endsWith(".json")) {
                 try {
                  Date mlastmod = null;
                  Long mlen;
                  String mName;
                  String mPath;

                  mlastmod = new Date(f.lastModified());
                  mlen = f.length();
                  mName = f.getName().trim();
                  mPath = f.getParent();

                  if ((mName != "") && (mPath != "")) {
                   dtl_data cmdtl_data = new dtl_data(mlen, mName, mPath, mlastmod);
                   DBadapter.addData(cmdtl_data);
                  }
                 } catch (Exception ee) { }
                }
           }
          }
         } catch (StackOverflowError | RuntimeException sofx) {
         } catch (Exception e) {   }
        }

        /**
         * Each search starts one past the last match, so overlapping matches of a longer substring
         * are counted: "aaa" with "aa" gives 2.
         */
        private int numberOfOccurrences(String string, String substring) {

            int len = string.length();
            int num = 0;
            int c = -1;
            while (c < len) {
                c = string.indexOf(substring, c + 1);
                if (c == -1)
                    break;
                num++;
            }
            return num;
        }

        /**
         * Adds two spaces per level; a level of 0 or below gives "".
         */
        private String printSpacer(int recursionLevel) {
            final String spacerIncrement = "  ";
            String spacer = "";
            for (int i = 0; i < recursionLevel; i++) {
                spacer = spacerIncrement + spacer;
            }
            return spacer;
        }


        // Fetches the online resource at the stored URL
        public String fetchUrl() {

            // A null or empty URL, a status other than 200, or any exception gives "". Lines are
            // appended without separators, so line breaks in the response are dropped.
            String get_URL = AppVariable.av_getURL();

            StringBuilder mContent = new StringBuilder();

            if ((get_URL != null) && (get_URL != ""))
                    {

                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(get_URL);
                    try {
                        HttpResponse response = client.execute(httpGet);
                        StatusLine statusLine = response.getStatusLine();
                        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = response.getEntity();
                            InputStream InputStr = entity.getContent();
                            BufferedReader BufReader = new BufferedReader(new InputStreamReader(InputStr));
                            String mLine;
                            while ((mLine = BufReader.readLine()) != null) {
                                mContent.append(mLine);
                            }
                        }
                    }catch (RuntimeException ccEx) { return "";
                    }catch (IOException e) { return "";
                    }catch (Exception ex)  { return "";
                    }
                }
            return mContent.toString();
        }



        /**
         * Mode 11 only scans storage and returns "". Other modes store the downloaded text in
         * AppVariable and return it, except mode 1, which clears it after checking the alert.
         */
        @Override
        protected String doInBackground(Integer... params) {

            String mgetval = "";

            Integer mpara = params[0];
            if (mpara == 11 ) {
                fillList();
            } else {
                mgetval = fetchUrl();
                AppVariable.av_setJsontxt(mgetval);

            try {

            if ((mgetval != "") && (mgetval != null)) {
                if (mpara == 1) {

                    int get_id = GetNotificationViewed();
                    int sid = 0;
                    String smsgtitle = "";
                    String stitle = "";
                    String snote = "";
                    String surl = "";

                    // A missing key, an empty array or a first entry that is not an object throws
                    // and jumps to the catch, which skips both the notification and the id update.
                    JSONObject getJsonobj = new JSONObject(mgetval);
                    msgArray = getJsonobj.getJSONArray("alert");

                    JSONObject alertObject = (JSONObject) msgArray.get(0);
                    sid = alertObject.getInt("id");
                    smsgtitle = alertObject.getString("msgtitle");
                    stitle = alertObject.getString("title");
                    snote = alertObject.getString("note");
                    surl = alertObject.getString("url");
                    Integer sdate = alertObject.getInt("date");

                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
                    // Padded to 8 digits, so a day from 01 to 09 keeps its leading zero.
                    Date l_date = sdf.parse(String.format(Locale.US, "%08d", sdate));
                    Date m_date = sdf.parse(mdate.toString());

                    // m_date: application date, l_date: date from the JSON
                    // sid: id from the online data, get_id: last viewed id stored locally

                    if ((sid > get_id)) {
                        // Both conditions must hold: with stored id 4, an alert with id 5 dated
                        // 22042017 is shown, while an alert with id 4 is not.
                        if ((l_date.after(m_date)) || l_date.equals(m_date)) {
                            showNotification(smsgtitle, stitle, snote, surl);
                        }
                    }

                    // The fetched id is stored whether or not a notification was shown, so the
                    // stored value follows the latest response, even when that id is lower.
                    setNotificationViewed(sid);
                    // Cleared so mode 1 passes "" on to onPostExecute.
                    mgetval = "";
                }
            }

        } catch (ParseException | RuntimeException | JSONException pEx){
        } catch (Exception e) {
            }
          }
            return mgetval;
          }

        /**
         * The AppVariable URL and text are cleared after every mode, so the URL must be set again
         * before each online fetch. An exception thrown by processFinish is swallowed by the
         * catch.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppVariable.av_setJsontxt("");
            AppVariable.av_setURL("");
            // Releases the database that the constructor opened; addData opens it again.
            DBadapter.close();
            try {
                if ( mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                if (( m_flag == 3 ) || (m_flag == 11)) {
                    delegate.processFinish(result);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Built on mContext before the background work starts and not cancelable. Only mode 3 gets
         * a "hide" button, mode 1's dialog is closed by a timer after 99 ms, and the rest stay
         * until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
         try {

            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("loading...");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);

            if (m_flag == 3) {
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "hide", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }
            mDialog.show();

            if (m_flag == 1) {
             Timer tmr = new Timer();
             tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    if ( mDialog != null && mDialog.isShowing())
                      mDialog.dismiss();
                    // Cancelling the Timer stops its thread after this single run.
                    tmr.cancel();
                }
            }, 99);
            }
          } catch (IllegalArgumentException ix) {
            }catch (Exception e){
            }
        }
    }


    // To receive the results from the AsyncTask
    public interface AsyncResponse {
        /**
         * Called from onPostExecute with the fetched text for mode 3, or "" for mode 11.
         */
        void processFinish(String output);
    }

    // Receives the task's result; set from the context in the constructor
    public AsyncResponse delegate = null;


    /**
     * Dismisses this class's own dialog field if it is showing, then finishes; the task dialogs
     * live in each GetNotification.
     */
    @Override
    public void onBackPressed() {
        if ( mDialog != null && mDialog.isShowing() )
            mDialog.dismiss();
        this.finish();
    }
}
