/*
 * Lists dtl_data file records in rows and filters them by file name. The constructor copies the
 * given records into a full list and a shown list. A filter run builds a new shown list from the
 * full one, and publishResults swaps it in. getCount, getItem and getView all read the shown list
 * rather than the list held by ArrayAdapter, and rows alternate between two background colours.
 */
package com.velvivel.log;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivel.jsoneditor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyCustmAdapter extends ArrayAdapter<dtl_data> {
	private ItemFilter mFilter;
    private ArrayList<dtl_data> originalData = null;
	private ArrayList<dtl_data> filteredData = null;
	private LayoutInflater mInflater;
	Integer Impflag;
	
	private int[] colors = new int[] { Color.parseColor("#ffecc4"), Color.parseColor("#ebebe9") };

	 /**
	  * layoutResourceId goes to ArrayAdapter and also becomes Impflag, so the value 1 selects the
	  * compact row; getView always inflates disp_loader whatever is passed.
	  */
	 public MyCustmAdapter(Activity a,Integer layoutResourceId,ArrayList<dtl_data> listDfDetails)
	    {
		 super(a, layoutResourceId, listDfDetails);
	    	mInflater = LayoutInflater.from(a);
	    	originalData = new ArrayList<dtl_data>();
		    filteredData = new ArrayList<dtl_data>();		
		    // The copies keep later changes to listDfDetails out of this adapter.
		    originalData.addAll(listDfDetails);
	        filteredData.addAll(listDfDetails);
	        Impflag = layoutResourceId;
	    }

	    public int getCount(){
	        return filteredData.size();
	    }

	    public dtl_data getItem(int position){
	        return filteredData.get(position);
	    }

	    public long getItemId(int position){
	        return position;
	    }    
	    
	    static class ViewHolder {

	        ImageView iv;
	        TextView tv;
	        TextView tv2;
	        TextView tv3;
	        TextView tv4;// Last Modified
	      
	      }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	 ViewHolder holder;
	    	 
	     
	    	   if (convertView == null) {
	    	        convertView = mInflater.inflate(R.layout.disp_loader, parent, false);
	    	        holder = new ViewHolder();

	    	       
	    	        holder.tv = convertView.findViewById(R.id.txtFname);
	    	        // The path view is looked up only outside mode 1; in mode 1, tv2 stays null
	    	        // and is not read.
	    	        if (Impflag != 1) {
	    				 holder.tv2 = convertView.findViewById(R.id.txtfpath);
	    			}    	
	    	        holder.tv3 = convertView.findViewById(R.id.txtfsize);
	    	        holder.tv4 = convertView.findViewById(R.id.txtfmodon);
	    	        convertView.setTag(holder);
	    	    } else {
	    	        holder = (ViewHolder) convertView.getTag();
	    	    }
	    	dtl_data dta = filteredData.get(position);
				
	    	holder.tv.setText(dta.getfname());
	    	   if (Impflag == 1) {
	    		   // In mode 1 the size value is shown under a "Last Downloaded" label, and tv4 is
	    		   // not set.
	    		   holder.tv3.setText("Last Downloaded: " + dta.getfsize());
	    	   }else {
	    		   holder.tv2.setText(dta.getfpath());
	        	   holder.tv3.setText("Size: " +dta.getfsize() + " bytes");
	        	   holder.tv4.setText("Modified: " + dta.getlastmodi());
	    	   }
	    	 
	    	  
	  	       
	           // alternate row background colours
	           final int colorPos = position % colors.length;
	           convertView.setBackgroundColor(colors[colorPos]);
				return convertView;
	      }
	    
	    public Filter getFilter() {
		    // Created on the first request and reused afterwards.
		    if (mFilter == null) {
		        mFilter = new ItemFilter();
		    }
		    return mFilter;
		}
	    
	    
	    private class ItemFilter extends Filter {
 

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();
            List<dtl_data> list = originalData;

            int count = list.size();
            final ArrayList<dtl_data> nlist = new ArrayList<dtl_data>();

            // Example: names ["a.json","B.JSON","c.txt"] with filter "Json", lowered to "json",
            // keep the first two records, since each name is lowered before the match.
            if (filterString!= null && filterString.length() > 0){
                


                dtl_data dtl;
                for (int i = 0; i < count; i++) {
                    dtl = list.get(i);
                    if (dtl._mfilename.toLowerCase(Locale.getDefault()).contains(filterString)) {
                        nlist.add(dtl);
                    }
                }
                results.count = nlist.size();

                results.values = nlist;

            } else {


                // An empty filter returns originalData itself, so after publishing, filteredData
                // and originalData are the same list.
                synchronized (this) {
                    results.values = originalData;
                    results.count = originalData.size();

                }
            }


            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the shown list wholesale; results.count is not read here.
            filteredData = (ArrayList<dtl_data>) results.values;
            notifyDataSetChanged();

        }

    }
	    
}
