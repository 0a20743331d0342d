/*
 * Lists stored file records from the database and opens a chosen record in CommonActivity.
 * fillValues reads four columns into lists, binds URLs, names and dates to the ListView and
 * switches an empty-state message. It runs in onCreateView and again on each onResume, so records
 * saved elsewhere appear on return. A row tap takes the name and local path at the same position
 * and opens CommonActivity with flag 0.
 */
package com.velvivel.jsoneditor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivel.log.CustmAdapter;
import com.velvivel.log.DBAdapter;

import java.util.ArrayList;

public class Open_URLFrag extends Fragment {
    public static final String RESOURCE_ID = "resID";
    private ListView ListV;
    ArrayList<String> arrTitle11;
    ArrayList<String> arrName;
    ArrayList<String> arrPath;
    View view;
    /**
     * Needs view and ListV set first, which onCreateView does before calling it. It assumes each
     * GetValues call returns rows in the same order, so index i in every list is the same record.
     * The database is closed before the arrays are built.
     */
    private void fillValues() {
        DBAdapter dbAdapter = new DBAdapter(getActivity().getApplicationContext());
        dbAdapter.createDatabase();
        dbAdapter.open();
        arrName = dbAdapter.GetValues("df_filename");
        ArrayList<String> arr_file_url = dbAdapter.GetValues("df_url");
        ArrayList<String> arrCre = dbAdapter.GetValues("df_cre_on");
        arrPath = dbAdapter.GetValues("df_localpath");
        dbAdapter.close();
        String[] names = arrName.toArray(new String[0]);
        String[] urls = arr_file_url.toArray(new String[0]);
        String[] dates = arrCre.toArray(new String[0]);
        CustmAdapter cus = new CustmAdapter(getActivity(), urls, names, dates,1);
        ListV.setAdapter(cus);
        final TextView tv=view.findViewById(R.id.txt_no_bm);
        // The empty message depends only on the URL count.
        if(urls.length==0){
            tv.setVisibility(View.VISIBLE);
            tv.setText("No History Found !");
        }
        else
            tv.setVisibility(View.GONE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_titles, container, false);
        ListV = view.findViewById(R.id.titleListView);
        fillValues();
        ListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row shows its URL and date, so the stored name and path are taken by
                // position; this list is never filtered.
                String mName = arrName.get(position);
                String mPath = arrPath.get(position);
                openEdit(mName,mPath);
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        // Reloads before super.onResume, so on first display the list is filled twice, once here
        // and once in onCreateView.
        fillValues();
        super.onResume();
    }
    private void openEdit(String m_Name,String m_Path){
        final Intent mIntent = new Intent(getActivity().getBaseContext(),CommonActivity.class);
        mIntent.putExtra("fname",m_Name);
        mIntent.putExtra("fpath",m_Path);
        // Opens the stored name and path with flag 0, where the start screen uses 1 and 3.
        mIntent.putExtra("flag",0);
        getActivity().startActivity(mIntent);
    }
}
