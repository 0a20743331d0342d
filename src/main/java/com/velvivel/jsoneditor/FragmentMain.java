/*
 * Lists the files recorded in the app's database and filters them as text is typed in the search
 * box; tapping a row opens CommonActivity on that file with flag 0, so it is read from disk.
 * fillValues rebuilds the list from a fresh query each time, opening and closing its own
 * DBAdapter. onCreateView runs it once, and onResume runs it again only when the shared
 * AppVariable flag, raised by a save in the editor, is 1, then clears the flag.
 */
package com.velvivel.jsoneditor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivel.log.AppVariable;
import com.velvivel.log.DBAdapter;
import com.velvivel.log.MyCustmAdapter;
import com.velvivel.log.dtl_data;

import java.io.File;
import java.util.ArrayList;

public class FragmentMain extends Fragment {

    ArrayList<String> arrTitle;
    private ListView ListV;
    View view;
    ArrayList<String> arr_fileName;
    ArrayList<String> arr_filepath;
    ArrayList<String> arr_filesize;
    EditText txtSearch;
    ArrayList<dtl_data> mdtl;
    String secStore;
    File f_secs;
    private int mMst_id;
    public static final String RESOURCE_ID = "resID";
    private DBAdapter dbAdapter;
    MyCustmAdapter cus = null;

    public void fillValues() {
        arr_fileName = new ArrayList<>();
        arr_filepath = new ArrayList<>();
        arr_filesize = new ArrayList<>();
        txtSearch = view.findViewById(R.id.inSearch);

        dbAdapter = new DBAdapter(getActivity());
        dbAdapter.createDatabase();
        dbAdapter.open();

        mdtl = dbAdapter.getAllData();
        dbAdapter.close();

        cus = new MyCustmAdapter(getActivity(), 0, mdtl);

        ListV.setAdapter(cus);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                cus.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // With no rows the empty-list notice is shown only when the fragment's id argument is 11;
        // otherwise its visibility is left as it was.
        if (mdtl.isEmpty()) {
            if (mMst_id == 11) {
                view.findViewById(R.id.txt_no_bm).setVisibility(View.VISIBLE);
            }
        } else {
            view.findViewById(R.id.txt_no_bm).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_titles, container, false);

        ListV = view.findViewById(R.id.titleListView);

        // Arguments must carry RESOURCE_ID; it is read before fillValues, which needs it for the
        // empty-list notice.
        mMst_id = getArguments().getInt(RESOURCE_ID);
        fillValues();

        ListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                try {
                    // Name and path come from the tapped row's own views, so the right file opens
                    // even while the filter has changed positions; a row without these views is
                    // ignored.
                    String mName = ((TextView) row.findViewById(R.id.txtFname))
                            .getText().toString();
                    String mPath = ((TextView) row.findViewById(R.id.txtfpath))
                            .getText().toString();
                    openEdit(mName, mPath);
                } catch (ClassCastException | NullPointerException e) {
                }

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        if (AppVariable.av_getupdlst() == 1) {
            fillValues();
            // Cleared after the reload, so any number of saves before this resume cause one
            // reload.
            AppVariable.av_setupdlst(0);
        }
        super.onResume();
    }

    private void openEdit(String m_Name, String m_Path) {
        Intent mIntent = new Intent(getActivity().getBaseContext(), CommonActivity.class);
        mIntent.putExtra("fname", m_Name);
        mIntent.putExtra("fpath", m_Path);
        mIntent.putExtra("flag", 0);
        getActivity().startActivity(mIntent);
    }
}
