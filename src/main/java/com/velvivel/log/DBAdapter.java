/*
 * Wraps an SQLite table, dtl_files, that records files by name, local path, size, url and creation
 * time. A caller builds the adapter, then calls createDatabase and open to obtain mDb, which every
 * query method reads; addData also reassigns mDb itself. The read methods return lists ordered by
 * file name, and getAllData turns rows into dtl_data objects, parsing the stored time back into a
 * Date. Some write methods swallow every exception, while others rethrow SQL errors.
 */
package com.velvivel.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBAdapter {

	 protected static final String TAG = "DBAdapter";
	 private final Context mContext;	 
	 private SQLiteDatabase mDb;
	 private DatabaseHelper mDbHelper;	  

	 /**
	  * df_cre_on defaults to CURRENT_TIMESTAMP, which is text of the form yyyy-MM-dd HH:mm:ss, the
	  * same pattern getAllData parses.
	  */
	 static final String CREATE_TABLE_FILES = "CREATE TABLE if not exists"+" "+"dtl_files"
				+" ("+"df_id"+" INTEGER PRIMARY KEY  NOT NULL  DEFAULT (null), "
				+"df_url"+" TEXT NOT NULL ,"
				+"df_cre_on"+" DATETIME  NULL  DEFAULT (CURRENT_TIMESTAMP) ,"
				+"df_file_size"+" INT, "
				+"df_filename"+" TEXT, "
				+"df_localpath"+" TEXT)";

	 public DBAdapter(Context context) {
	  this.mContext = context;
	  mDbHelper = new DatabaseHelper(mContext);
	 }

	 public DBAdapter createDatabase() throws SQLException {
	  try {
	   mDbHelper.createDatabase();
	  } catch (IOException mIOException) {
	   
	   // An IOException from the helper becomes an Error, which callers catching Exception won't
	   // catch.
	   throw new Error("UnableToCreateDatabase");
	  }
	  return this;
	 }

	 /**
	  * Must run before any query method, since those use mDb without a null check.
	  */
	 public DBAdapter open() throws SQLException {
	  try {
	   mDbHelper.openDataBase();
	   // The helper is closed and then asked for a readable database, and that handle becomes mDb.
	   mDbHelper.close();
	   mDb = mDbHelper.getReadableDatabase();
	  } catch (SQLException mSQLException) {
	   
	   throw mSQLException;
	  }
	  return this;
	 }

	 public void close() {
	  mDbHelper.close();
	 }

	 /**
	  * Returns every df_id as text, sorted by file name; a null cursor yields a single null entry,
	  * and no rows yields an empty list.
	  */
	 public ArrayList<String> GetId() {
	    ArrayList<String> id = new ArrayList<String>();	   
         try{
        	 String sql="select "+"df_id"+" from "+"dtl_files"+" Order By " +"df_filename";
              Cursor cur = mDb.rawQuery(sql, null);
              if(cur!=null){
                   if (cur.moveToFirst()){
                	   do{
                          // Always true once moveToFirst has succeeded, so each row is added.
                          if(cur.getCount()>0){
                        	 id.add(cur.getString(cur.getColumnIndex("df_id")));
                        	  
                          }
                	   }while(cur.moveToNext());
                       }
                   cur.close();
                   }
             else{
                  id.add(null);
                  }        	         
             return id;
         }
              catch(SQLException mSQLException){  
              throw mSQLException;
         }
     }
	 
/**
 * field is put into the SQL text as is and is also the column name read back, so it must be a
 * column of dtl_files.
 */
public ArrayList<String> GetValues(String field) {       
           ArrayList<String> values = new ArrayList<String>();	    
           try{
              String sql="select "+field+" from "+"dtl_files"+" Order By " +"df_filename";
              Cursor cur = mDb.rawQuery(sql, null);
              if(cur!=null){
                   if (cur.moveToFirst()){
                	   do{
                          if(cur.getCount()>0){
                        	  values.add(cur.getString(cur.getColumnIndex(field)));
                        	  
                          }
                	   }while(cur.moveToNext());
                       }
                   cur.close();
                   }
             else{
                  values.add(null);
                  }
        	         
            return values;
           }
             catch(SQLException mSQLException){ 
              throw mSQLException;
           }
      }    
/**
 * Returns the df_url of the row with this id, or "" when no row matches.
 */
public String GetValues_id(int id) {       
    String values = "";      
    try{
       String sql="select "+"df_url"+" from "+"dtl_files"+" where " +"df_id"+ " = "+id;
       Cursor cur = mDb.rawQuery(sql, null);
       if(cur!=null){
            if (cur.moveToFirst()){
                   if(cur.getCount()>0){
                 	  values = cur.getString(cur.getColumnIndex("df_url"));                 	             	  
                   }
                }
            cur.close();
            }
	  return values; 	         
    }
      catch(SQLException mSQLException){ 
       throw mSQLException;
    }
}

/**
 * Drops the table with all its rows, then recreates it empty from CREATE_TABLE_FILES.
 */
public void drop_cre_tbl() {  
  try{
	         mDb.execSQL("drop table if exists dtl_files");
	         mDb.execSQL(CREATE_TABLE_FILES);
	   }
        catch(SQLiteException mSQLException)
         {
          throw mSQLException;
         }

  }

/**
 * Inserts a row with an empty url and leaves df_cre_on at its default, the current time. Any
 * exception is caught and dropped, so the caller can't tell whether the row was stored.
 */
public void crefileData(String fname,String fpath, Long Fsize) {  
	  try{          
  	         
		       String INSERT_TABLE_FILES;
	           INSERT_TABLE_FILES = "INSERT INTO "+"dtl_files"+"("+"df_url"+","+"df_file_size"+","+"df_filename"+","+"df_localpath"+") "+" VALUES "
			   +"('',?,?,?)";
		       mDb.execSQL(INSERT_TABLE_FILES, new Object[] { Fsize, fname, fpath });
		  } 
	   catch(SQLiteException e){}
	   catch (Exception e) {}
   }


/**
 * Returns only rows whose name ends in .json, sorted by name.
 */
public ArrayList<dtl_data> getAllData() {
    
    ArrayList<dtl_data> dataList = new ArrayList<dtl_data>();    
        
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());



    String Select_Files_Query = "SELECT df_file_size, df_filename, df_localpath, "+"df_cre_on"+" FROM dtl_files where "+"df_filename"+" like '%.json'" +" order by df_filename asc";

        try {
                Cursor cur = mDb.rawQuery(Select_Files_Query, null);       
                if(cur.moveToFirst()) {
                   do {
                        dtl_data ddata=new dtl_data();
                               // Sizes are read as text and parsed; a null or non-numeric size
                               // throws, and the catch below ends the loop, returning the rows
                               // gathered so far.
                               ddata.setfsize(Long.parseLong(cur.getString(0)));                 
                               ddata.setfname(cur.getString(1).trim());                
                               ddata.setfpath(cur.getString(2));
                        // A stored time in any format other than the pattern above makes parse
                        // throw, with the same early end.
                        Date date=format.parse(cur.getString(3));
                               ddata.setlastmodi(date);                                                    
                          dataList.add(ddata);                 
                    } while (cur.moveToNext());
   
                }
                cur.close();
             } catch(SQLiteException e){}
              catch(Exception ex){}                       
    return dataList;
    }






public void addData(dtl_data d){
   // mDb is replaced here and stays open, so the other methods can query it after the insert.
   mDb= mDbHelper.getReadableDatabase();
   try{        
	   ContentValues values = new ContentValues();
	   values.put("df_url", "");	  
       values.put("df_file_size", d.getfsize());
       values.put("df_filename", d.getfname().trim());
       values.put("df_localpath", d.getfpath());
       // Here df_cre_on takes the record's last-modified value instead of the default time.
       values.put("df_cre_on", d.getlastmodi());     
       mDb.insert("dtl_files",null, values);
          }
     
        catch(SQLiteException e){}
        catch(Exception ex){}
}

/**
 * Sets size and time on every row matching both name and local path; mlastmod should follow
 * yyyy-MM-dd HH:mm:ss, or getAllData will stop at that row.
 */
public void UpdateData(String mfname,String mfpath,Long msize,String mlastmod){
	   try{
		   String UPDATE_TABLE_FILES = "UPDATE dtl_files " +
					"SET df_file_size=?, " +
					"df_cre_on "+" =?"+ " WHERE df_filename=?"+ " and " + "df_localpath = ?";
		          mDb.execSQL(UPDATE_TABLE_FILES, new Object[] { msize, mlastmod, mfname, mfpath });
		      } 
		   catch(SQLiteException mSQLException)
		      {
		       throw mSQLException;
		      }	   
	   }

}
