/*
 * Turns a list of route entries into list rows, and reuses each row's views through a cached
 * holder. The constructor stores the display language, the stay flag and the totals record that
 * getView reads. getView first hides every optional view, then shows only the fields that the
 * current entry fills. The row numbered 0 also shows the totals. Each row's button carries its
 * route number as a tag, so a click can look up the entry and pass it to the registered listener.
 * setSelectedPosition picks which row gets the pressed background.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.GarmeTra.hunter.ObjectInfo;
import com.GarmeTra.hunter.ObjectInfo.RouteInfo;
import com.GarmeTra.hunter.ObjectInfo.RouteTotalInfo;
import com.GarmeTra.hunter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapQueryListAdapter extends ArrayAdapter<RouteInfo>{
    private Context context;    
	private ArrayList<RouteInfo> data = null;
	/**
	 * getView reads this only for the row whose num is 0, so it must be non-null whenever such a
	 * row exists.
	 */
	public ObjectInfo.RouteTotalInfo rtiData = null;
	private customButtonListener customBtnRouteListner;
	private String lang;
	/**
	 * When true, getView treats an entry as a stay when its EngineType is 2; otherwise it checks
	 * RouteType.
	 */
	private boolean mhFlg = false;
	/**
	 * Starts at 0, so the first row is drawn as selected until setSelectedPosition changes it.
	 */
	private int selectedPos = 0;
	
    /**
     * Holds the view lookups for one row and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
    	TextView tvNum;
        TextView tvsPlace;
        TextView tvePlace;
        TextView tvDuration;
        TextView tvDistance;
        TextView tvStartTS;
        TextView tvEndTS;
    	ImageButton childButton;
    	ImageView imgRouteType;
    	ImageView imgDistance;
    	ImageView imgFrom;
    	ImageView imgTo;
    	ImageView imgBegin;
    	ImageView imgEnd;
    	TextView tvTotalDrive;
    	TextView tvTotalStay;
    	TextView tvTotal;
    	ImageView imgTotalDrive;
    	ImageView imgTotalStay;
    	ImageView imgTotal;
    }
    
    /**
     * May receive null if no current entry has the route number that was tagged on the clicked
     * button.
     */
    public interface customButtonListener {
		public void onButtonClickListener(RouteInfo transferData);
	}
    public void setCustomButtonListner(customButtonListener listener) {
		this.customBtnRouteListner = listener;
	} 
	
	/**
	 * Row ids are route numbers, not positions, so two entries with the same num report the same
	 * id.
	 */
	@Override
    public long getItemId(int position) {
		 RouteInfo item = getItem(position);
		 return item.num;
    }

	/**
	 * Only stores the value; rows take the new background only after they are bound again.
	 */
	public void setSelectedPosition(int pos){
		this.selectedPos = pos;
	}

	/**
	 * Linear scan over the adapter's items; with duplicate numbers the first match wins, and null
	 * is returned when nothing matches.
	 */
	private RouteInfo getItemByID(int id) {
        for (int i = 0; i < getCount(); i++) {
            RouteInfo item = getItem(i);
            if (item != null && item.num == id)
                return item;
        }
        return null;
     }
	
    public MapQueryListAdapter(Context context, ArrayList<RouteInfo> data, String lang, RouteTotalInfo rti, boolean mhFlg) {
        // The adapter's items and getCount come from the list given to super here.
        super(context, R.layout.list_map_query_item, data);
        this.context = context;
        this.data = new ArrayList<RouteInfo>(data);
        this.lang = lang;
        this.rtiData = rti;
        this.mhFlg = mhFlg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;    	
        // The click listener is attached once per inflated row. It reads the route number from the
        // button tag at click time, so a recycled row reports whatever entry it currently shows.
        if (convertView == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.list_map_query_item, null);
            holder = new ViewHolder();
            holder.tvNum = convertView.findViewById(R.id.mq_tv_num);
            holder.imgFrom = convertView.findViewById(R.id.mq_img_From);
            holder.tvStartTS = convertView.findViewById(R.id.mq_tv_beginTS);
            holder.tvsPlace = convertView.findViewById(R.id.mq_tv_sPlace);
            holder.imgTo = convertView.findViewById(R.id.mq_img_To);
            holder.tvEndTS = convertView.findViewById(R.id.mq_tv_endTS);
            holder.tvePlace = convertView.findViewById(R.id.mq_tv_ePlace);
            holder.imgRouteType = convertView.findViewById(R.id.mq_img_movement);
            holder.tvDuration = convertView.findViewById(R.id.mq_tv_duration);
            holder.imgDistance = convertView.findViewById(R.id.mq_img_distance);
            holder.tvDistance = convertView.findViewById(R.id.mq_tv_distance);
            holder.childButton = convertView.findViewById(R.id.mq_childButton);
            holder.tvTotalDrive = convertView.findViewById(R.id.mq_tv_total_drive);
            holder.tvTotalStay = convertView.findViewById(R.id.mq_tv_total_stay);
            holder.tvTotal = convertView.findViewById(R.id.mq_tv_total);
            holder.imgTotalDrive = convertView.findViewById(R.id.mq_img_total_drive);
            holder.imgTotalStay = convertView.findViewById(R.id.mq_img_total_stay);
            holder.imgTotal = convertView.findViewById(R.id.mq_img_total);            
            holder.imgBegin = convertView.findViewById(R.id.mq_img_Begin);            
            holder.imgEnd = convertView.findViewById(R.id.mq_img_End);            
            holder.childButton.setOnClickListener( new View.OnClickListener() 
            {
				@Override
				public void onClick(View v) 
				{
					int id = (Integer)v.getTag();
					RouteInfo item = getItemByID(id);
					if(customBtnRouteListner != null) 
					{
						customBtnRouteListner.onButtonClickListener(item);
					}
				}
				
			});
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RouteInfo item = getItem(position);
        // Recycled rows keep the visibility set for their previous entry, so every optional view
        // is reset first; otherwise fields from an earlier row would stay on screen.
        holder.tvTotalDrive.setVisibility(View.GONE);
        holder.tvTotalStay.setVisibility(View.GONE);
        holder.tvTotal.setVisibility(View.GONE);
        holder.tvDistance.setVisibility(View.GONE);
        holder.tvDuration.setVisibility(View.GONE);
        holder.tvePlace.setVisibility(View.GONE);
        holder.tvsPlace.setVisibility(View.GONE);
        holder.tvStartTS.setVisibility(View.GONE);
        holder.tvEndTS.setVisibility(View.GONE);
        holder.tvNum.setVisibility(View.VISIBLE);
        holder.imgTotalDrive.setVisibility(View.GONE);
        holder.imgTotalStay.setVisibility(View.GONE);
        holder.imgTotal.setVisibility(View.GONE);
        holder.imgFrom.setVisibility(View.GONE);
        holder.imgTo.setVisibility(View.GONE);
        holder.imgRouteType.setVisibility(View.GONE);
        holder.imgDistance.setVisibility(View.GONE);
        holder.imgBegin.setVisibility(View.GONE); 
        holder.imgEnd.setVisibility(View.GONE); 
        
        if(item != null) {
            holder.childButton.setTag(item.num);
            
            try {
            	// Stored stamps use the pattern year-month-day with a 24-hour time. They are shown
            	// month-first with slashes for EN and day-first with dots for any other language.
            	// Any exception, including a parse failure, leaves the start stamp hidden.
            	if(!item.sTS.isEmpty()) {
		    		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		    		if(lang.equalsIgnoreCase("EN")) sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	    Date value = formatter.parse(item.sTS);          
		    	    String start = sdf.format(value);
		    	    
		    	    holder.imgBegin.setVisibility(View.VISIBLE); 
		    	    holder.tvStartTS.setVisibility(View.VISIBLE);
		    	    holder.tvStartTS.setText(start);
            	}
            }catch (Exception e) {}
            
            // For example, with mhFlg false and RouteType 2 the entry is a stay: its start place
            // is hidden and its duration gets the stay icon.
            boolean isStay = (mhFlg) ? (item.EngineType == 2) : (item.RouteType == 2);
            holder.tvNum.setText(String.valueOf(item.num));
            // A stay has no separate start place, so only the end place is shown for it.
            if(!item.sPlace.isEmpty() && !isStay) {
            	holder.tvsPlace.setVisibility(View.VISIBLE);
            	holder.imgFrom.setVisibility(View.VISIBLE); 
            	holder.tvsPlace.setText(item.sPlace);
            }
            if(!item.ePlace.isEmpty()) {
	            	holder.tvePlace.setVisibility(View.VISIBLE);
	            	holder.imgTo.setVisibility(View.VISIBLE); 
	            	holder.tvePlace.setText(item.ePlace);
            }
            
            try {
            	// Same conversion as the start stamp; a failure leaves only the end stamp hidden.
            	if(!item.eTS.isEmpty()) {
		    		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		    		if(lang.equalsIgnoreCase("EN")) sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	    Date value = formatter.parse(item.eTS);          
		    	    String end = sdf.format(value);
		    	    
		    	    holder.imgEnd.setVisibility(View.VISIBLE); 
		    	    holder.tvEndTS.setVisibility(View.VISIBLE);
		    	    holder.tvEndTS.setText(end);
            	}
            }catch (Exception e) {}
            
            if(!item.Duration.isEmpty()) {
            	// The icon next to the duration tells a stay apart from a drive.
            	holder.imgRouteType.setVisibility(View.VISIBLE);
            	holder.tvDuration.setVisibility(View.VISIBLE);
            	if(isStay)
            		holder.imgRouteType.setImageResource(R.drawable.stay);
            	else
            		holder.imgRouteType.setImageResource(R.drawable.clock);
            	holder.tvDuration.setText(String.valueOf(item.Duration));
            }
            if(!item.Distance.isEmpty()) {
            	holder.tvDistance.setVisibility(View.VISIBLE);
            	holder.imgDistance.setVisibility(View.VISIBLE);
            	holder.tvDistance.setText(String.valueOf(item.Distance));
            }
            // Row 0 carries the route totals instead of a numbered entry
            if(item.num == 0) {
	            // The three totals show next to the entry's own fields, and the number is hidden.
	            holder.tvTotalDrive.setVisibility(View.VISIBLE);
	            holder.tvTotalStay.setVisibility(View.VISIBLE);
	            holder.tvTotal.setVisibility(View.VISIBLE);
	            holder.imgTotalDrive.setVisibility(View.VISIBLE);
	            holder.imgTotalStay.setVisibility(View.VISIBLE);
	            holder.imgTotal.setVisibility(View.VISIBLE);
	            holder.tvNum.setVisibility(View.GONE);
	            // Clears the number so a recycled view does not keep the number of its previous
	            // entry.
	            holder.tvNum.setText("");
	            // item.MHFlg picks the ignition-on/off labels instead of drive/stay. Duration_1 is
	            // the drive total, Duration_2 the stay total and Duration_3 the overall total,
	            // each added after a space.
	            holder.tvTotalDrive.setText((item.MHFlg ? context.getString(R.string.rtTotalIGNOn) : context.getString(R.string.rtDrive)) + " " + rtiData.Duration_1);
	            holder.tvTotalStay.setText((item.MHFlg ? context.getString(R.string.rtTotalIGNOff) : context.getString(R.string.rtStay)) + " " + rtiData.Duration_2);
	            holder.tvTotal.setText(context.getString(R.string.descTotal) + " " + rtiData.Duration_3);
            }
            // The background test uses the entry's own MHFlg, not the adapter's mhFlg field. Type
            // 1 gets the drive colours; any other value, stays included, gets the stay-pressed or
            // transparent background.
            int iRType = (item.MHFlg) ? item.EngineType : item.RouteType;
            if(iRType == 1) {
				// Compares list positions, not route numbers, so the selection follows the row
				// index.
				if (this.selectedPos == position)
					convertView.setBackgroundResource(R.drawable.listview_pressed_drive);
				else 
					convertView.setBackgroundResource(R.color.btnBlue); 
			} else {
				if (this.selectedPos == position)
					convertView.setBackgroundResource(R.drawable.listview_pressed_stay);				
				else
					convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
        }
        return convertView;
    }
}
