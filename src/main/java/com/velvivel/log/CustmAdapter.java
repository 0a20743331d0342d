/*
 * Shows rows of a file list built from three parallel arrays (name, id or path, size) and filters
 * them by name text. The constructor wraps the names in a list that serves as both the full and
 * shown data. A filter run records the matching indexes in filteredPos and rebuilds filteredData.
 * getView maps each shown row back through those indexes to read the matching entry of every
 * array, and rows alternate between two background colours.
 */
package com.velvivel.log;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivel.jsoneditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CustmAdapter  extends  BaseAdapter implements Filterable {
	/**
	 * Keeps the full name list; publishResults gives filteredData a new list, so filtering never
	 * shrinks this one.
	 */
	private List<String> originalData = null;
	private List<String> filteredData = null;
	// Index in the arrays of each filtered row; null until a filter result arrives.
	private List<Integer> filteredPos = null;
	private ItemFilter mFilter = new ItemFilter();
	private LayoutInflater mInflater;
	 /**
	  * items, itemId and fsize are parallel: index i of each describes the same file, so they need
	  * equal lengths.
	  */
	 String items [];
	 String itemId[];
	 String fsize[];
	 /**
	  * When equal to 1, rows show only the name and a "Last Downloaded" line; any other value adds
	  * the path view and a byte size.
	  */
	 Integer Impflag;
	 private int[] colors = new int[] { Color.parseColor("#ffecc4"), Color.parseColor("#ebebe9") };

    public CustmAdapter(Activity a,String[] ItemName,String[] ItemId,String fsize[],Integer Impflag )
    {    	 
    	mInflater = LayoutInflater.from(a);
        items = ItemName;
        itemId = ItemId;
        this.fsize = fsize;
        filteredData = new ArrayList<String>(Arrays.asList(items));
        // Both fields name the same list until the first filter result arrives.
        originalData = filteredData; 
        this.Impflag = Impflag;
    }

    public int getCount(){
        return filteredData.size();
    }

    public Object getItem(int position){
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
      
      }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	 ViewHolder holder;
    	 
     
    	   if (convertView == null) {
    	        convertView = mInflater.inflate(R.layout.disp_loader, parent, false);
    	        holder = new ViewHolder();

    	       
    	        holder.tv = convertView.findViewById(R.id.txtFname);
    	        // The path view is looked up only outside mode 1, so holder.tv2 stays null in that
    	        // mode and is not read there.
    	        if (Impflag != 1) {
    				 holder.tv2 = convertView.findViewById(R.id.txtfpath);
    			}    	
    	        holder.tv3 = convertView.findViewById(R.id.txtfsize);
    	        convertView.setTag(holder);
    	    } else {
    	        holder = (ViewHolder) convertView.getTag();
    	    }
    	   // Example: items ["a.json","b.txt","c.json"] with filter "json" gives filteredPos
    	   // [0,2]; shown row 1 gives mpos 2, which reads items[2], itemId[2] and fsize[2].
    	   int mpos = filteredPos == null ? position : filteredPos.get(position);
    	   holder.tv.setText(items[mpos]);
    	   if (Impflag == 1) {
    		   holder.tv3.setText("Last Downloaded: " + fsize[mpos]);
    	   }else {
    		   holder.tv2.setText(itemId[mpos]);
        	   holder.tv3.setText("Size: " +fsize[mpos] + " bytes");
    	   }
    	 
    	  
  	       
           // Sets the same name as above, since filteredData[position] is originalData[mpos].
           holder.tv.setText(filteredData.get(position));
		
           // alternate row background colours
           final int colorPos = position % colors.length;
           convertView.setBackgroundColor(colors[colorPos]);
			return convertView;
      }

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Case is ignored by lowering both sides with the default locale; an empty constraint
			// matches every row because every string contains "".
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults results = new FilterResults();
			final List<String> list = originalData;
			int count = list.size();
			// Indexes are stored rather than strings so that getView can reach the parallel
			// arrays.
			final ArrayList<Integer> nlist = new ArrayList<Integer>(count);
            String filterableString ;            
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase(Locale.getDefault()).contains(filterString)) {
                    nlist.add(i);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after performFiltering; both fields are replaced before
			// notifyDataSetChanged so getCount and getView agree.
			filteredPos = (ArrayList<Integer>) results.values;
			filteredData = new ArrayList<String>();
			for (int i : filteredPos) {
				filteredData.add(originalData.get(i));
			}
            notifyDataSetChanged();
		}
	}
}
