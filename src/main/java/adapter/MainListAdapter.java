/*
 * Shows a filterable, sortable list of tracked objects, one row per ObjectInfo. The adapter's own
 * item list is what rows show, while OriginalData keeps the full set as the source for text
 * filtering; a filter pass replaces the shown items with the matches. setDataChanges merges live
 * updates by id into both lists and re-sorts when the active comparator depends on a changed
 * field. getView binds each row through a cached ViewHolder, and checkbox and button taps are
 * passed to the registered listeners. The comparators read ascSortingType on every compare, so the
 * direction must be set before sort is called.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.GarmeTra.hunter.Globals;
import com.GarmeTra.hunter.ObjectInfo;
import com.GarmeTra.hunter.R;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * getCount and getItem read only the currently shown, possibly filtered, items, so every method
 * here that loops over them skips objects hidden by the filter.
 */
public class MainListAdapter extends ArrayAdapter<ObjectInfo>implements Filterable {

    /**
     * Used by getView to get a LayoutInflater for new rows.
     */
    private Context context;
    private ObjFilter ObjFlt;
    /**
     * A copy of the constructor's list that filtering never shrinks, so an empty query restores
     * every object; its elements are the same ObjectInfo references the adapter shows.
     */
    private ArrayList<ObjectInfo> OriginalData=null;

    private customButtonListener customBtnDetailsListner;
    private customCheckListener customCheckListner;

	/**
	 * True only while getView sets a checkbox from code, so the checkbox listener can tell that
	 * apart from a user tap.
	 */
	private boolean selectedflg = false;
	/**
	 * Read by every comparator on each compare call; changing it has no effect until the next
	 * sort.
	 */
	private boolean ascSortingType = true;
	
	/**
	 * Compared by reference in setDataChanges, so only the adapter's own comparator fields trigger
	 * a re-sort there.
	 */
	private Comparator<ObjectInfo> currComparator = null;

	/**
	 * Receives the row's object when its details button is tapped.
	 */
	public interface customButtonListener {
		public void onButtonClickListener(ObjectInfo info);
	}
	
	/**
	 * Receives the new checked state and the id of the object whose checkbox changed.
	 */
	public interface customCheckListener {
		public void onCheckListener(boolean isChecked, long ID);
	}

	public MainListAdapter(Context context, ArrayList<ObjectInfo> objects) {
		// The layout id here matches the one getView inflates.
		super(context, R.layout.list_item, objects);
		this.context = context;
		OriginalData = new ArrayList<ObjectInfo>(objects);
	}
	
	public void setCustomButtonListner(customButtonListener listener) {
		this.customBtnDetailsListner = listener;
	}

	public void setCustomCheckBoxListner(customCheckListener listener) {
		this.customCheckListner = listener;
	}
	
	/**
	 * Only stores the direction; the caller must sort again to reorder the rows.
	 */
	public void setAscSortingType(boolean ascSortingType) {
		this.ascSortingType = ascSortingType;
	}

	/**
	 * Only records the comparator for later re-sorts in setDataChanges; it does not sort.
	 */
	public void setCurrComparator(Comparator<ObjectInfo> currComparator) {
		this.currComparator = currComparator;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and reused, so every caller shares one filter.
		if (ObjFlt == null) {
			ObjFlt = new ObjFilter();
		}
		return ObjFlt;
	}

	private class ObjFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

		    constraint = constraint.toString().toLowerCase();
		    FilterResults result = new FilterResults();
		    
		    if (constraint.toString().length() > 0) {
		        ArrayList<ObjectInfo> filteredItems = new ArrayList<ObjectInfo>();
		        int size = OriginalData.size();

		        for (int i = 0; i < size; i++) {
		        	ObjectInfo obj = OriginalData.get(i);
		        	
		            // Joining with spaces lets a query span fields: name "Truck" and regNum "12AB"
		            // give "truck 12ab ...", which the query "truck 12" matches.
		            String data = obj.name + " " + obj.regNum + " " + obj.code;
		            if (data.toLowerCase().contains(constraint))
		                filteredItems.add(obj);
		        }
		        
		        result.count = filteredItems.size();
		        result.values = filteredItems;
		    }
		    else {
		        synchronized(this) {
		            // For an empty query the result is OriginalData itself, not a copy.
		            result.values = OriginalData;
		            result.count = OriginalData.size();
		        }
		    }
		    
		    return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			ArrayList<ObjectInfo> filteredList = (ArrayList<ObjectInfo>)results.values;
			
			MainListAdapter.this.notifyDataSetChanged();
			
			// Clearing first and adding one by one means the shown list ends up holding exactly
			// the filter result in OriginalData order, dropping any earlier sort.
			MainListAdapter.this.clear();
			
			int size = filteredList.size();
			ObjectInfo obj;
			for (int i = 0; i < size; i++) {
				obj = filteredList.get(i);
			    MainListAdapter.this.add(obj);
			}
			
			// Invalidated rather than changed, so the list rebuilds its rows for the new set.
			MainListAdapter.this.notifyDataSetInvalidated();
		}

	}
	
	@Override
	public long getItemId(int position) {
		ObjectInfo item = getItem(position);
		return item.id;
	}

	/**
	 * Linear search over the shown items only; returns null when the object is filtered out or
	 * absent.
	 */
	private ObjectInfo getItemByID(long id) {
		for (int i=0; i < getCount(); i++) {
			ObjectInfo item = getItem(i);
			if (item != null && item.id == id)
				return item;
		}
		
		return null;
	}
	
	/**
	 * Copies live telemetry from itemByID into obj; name, regNum and code are not touched, so only
	 * sorts on changed fields need redoing.
	 */
	private void refreshNewData(ObjectInfo obj, ObjectInfo itemByID) {
		obj.isOnline=itemByID.isOnline;
		obj.TS=itemByID.TS;
		// Status is a bit field: bit 7 is ignition, bits 0-3 are in1-in4 and bits 8-11 are
		// out1-out4. Each field gets its bit shifted down to 1 or 0. For example lastStatus 132
		// gives ign true, in3 = 1 and all others 0.
		obj.ign=(itemByID.lastStatus & 128) != 0;
		obj.in1 = (itemByID.lastStatus & 1);
		obj.in2 = (itemByID.lastStatus & 2) >> 1;
		obj.in3 = (itemByID.lastStatus & 4) >> 2;
		obj.in4 = (itemByID.lastStatus & 8) >> 3;
		obj.out1 = (itemByID.lastStatus & 256) >> 8;
		obj.out2 = (itemByID.lastStatus & 512) >> 9;
		obj.out3 = (itemByID.lastStatus & 1024) >> 10;
		obj.out4 = (itemByID.lastStatus & 2048) >> 11;
		obj.showObjColorOnMap = itemByID.showObjColorOnMap;
		obj.metrics=itemByID.metrics;
		obj.lastDriver = itemByID.lastDriver;
		obj.lastInventar = itemByID.lastInventar;
		obj.lastSpeed = itemByID.lastSpeed;
		obj.lastAlt = itemByID.lastAlt;
		obj.lastLong = itemByID.lastLong;
		obj.lastLat = itemByID.lastLat;
		obj.lastAcc = itemByID.lastAcc;
		obj.lastDec = itemByID.lastDec;
		obj.battery = itemByID.battery;
		obj.lastAnalog1 = itemByID.lastAnalog1;
		obj.lastAnalog2 = itemByID.lastAnalog2;
		obj.lastAnalog3 = itemByID.lastAnalog3;
		obj.lastAnalog4 = itemByID.lastAnalog4;
		obj.lastDriverID=itemByID.lastDriverID;
		obj.lastDriverCard=itemByID.lastDriverCard;
		obj.address=itemByID.address;
		obj.heading = itemByID.heading;
		obj.extSupply=itemByID.extSupply;
		obj.lastOdometer = itemByID.lastOdometer;
		// State is recomputed on the source object first and only then copied, so obj gets the
		// fresh value.
		Globals.refreshObjState(itemByID);
		obj.state = itemByID.state;
	}
	
	/**
	 * For each incoming object, updates every entry with the same id in OriginalData and in the
	 * shown list, so duplicates are all refreshed. The re-sort sits inside the outer loop and so
	 * runs once per incoming object.
	 */
	public void setDataChanges(ArrayList<ObjectInfo> newdata) {		
		
		for (int i=0; i<newdata.size(); i++) {
			ObjectInfo itemID = newdata.get(i);
			
			for (int j = 0; j < OriginalData.size(); j++) {
				ObjectInfo obj = OriginalData.get(j);
				if (obj==null) continue;
				if (itemID.id != obj.id) continue;
				refreshNewData(obj, itemID);
			}

			for (int j = 0; j < getCount(); j++) {
				ObjectInfo obj = getItem(j);
				if (obj==null) continue;
				if (itemID.id != obj.id) continue;
				refreshNewData(obj, itemID);
			}

			// Name and regNum sorts are skipped because refreshNewData never changes those fields.
			if (currComparator != null)
				if ((currComparator == speedCompare) ||		// if speed sorting, sort onto new speed
					(currComparator == addressCompare) ||
					(currComparator == stateCompare)) // if address or state sorting, sort onto new values
					sort(currComparator);
		}

		// применим изменения
		notifyDataSetChanged();
	}

	/**
	 * True when any shown object has a non-empty lastDriver and a lastDriverID other than 1; the
	 * result decides the driver line for every row alike.
	 */
	private boolean checkAllDrivers() {
		boolean res = false;
		for (int i=0; i < getCount(); i++) {
			ObjectInfo item = getItem(i);
			if (item == null) continue;
			if ((item.lastDriverID != 1) && !item.lastDriver.isEmpty()) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder VH = null;
		
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// is reused.
		if (view==null) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_item, null);
			
			VH = new ViewHolder();
			VH.textName = view.findViewById(R.id.tvObjName);
            VH.textDriver = view.findViewById(R.id.tvDriver);
            VH.textAddr = view.findViewById(R.id.tvAddress);//Выставляем параметры TextView для адреса объекта
            VH.imgAddrInfo = view.findViewById(R.id.imgAddrInfo);
            VH.textSpeed = view.findViewById(R.id.tvSpeed);
			
			VH.imgbutton = view.findViewById(R.id.childButton);//Связываем View с кнопкой
			VH.chbox = view.findViewById(R.id.childCheckBox);//Связываем View с чекбоксом
            VH.imgStatus = view.findViewById(R.id.imgStatus);//Связываем View со статусом
            VH.imgDriver = view.findViewById(R.id.imgDriverInfo);
			
			VH.textIn1 = view.findViewById(R.id.tvMainAnIn1);
			VH.textIn2 = view.findViewById(R.id.tvMainAnIn2);
			VH.textIn3 = view.findViewById(R.id.tvMainAnIn3);
			VH.textIn4 = view.findViewById(R.id.tvMainAnIn4);

			VH.imgIn1 = view.findViewById(R.id.imgAnIn1);
			VH.imgIn2 = view.findViewById(R.id.imgAnIn2);
			VH.imgIn3 = view.findViewById(R.id.imgAnIn3);
			VH.imgIn4 = view.findViewById(R.id.imgAnIn4);

			
			//Связываем checkbox с ChangeListener'om для отметки выбора объекта
			// Attached once per inflated view; the object is found through the checkbox tag, so it
			// stays correct when the view is reused for another row.
			VH.chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (selectedflg) return; // игнорируем

					// The tag holds the object id, set in getView before setChecked, so it names
					// the row's current object.
					long id = (Long)buttonView.getTag();
					ObjectInfo info = getItemByID(id);
					if (info != null) {
						info.selected = buttonView.isChecked();
						
						if (customCheckListner != null) {
							customCheckListner.onCheckListener(isChecked, info.id);
						}
					}
				}
			});
		
			view.setTag(VH);
		}
		else {
			VH=(ViewHolder)view.getTag();
		}
		
		final ObjectInfo tempObjInfo = getItem(position);
		if (tempObjInfo!=null) {

			// Without this guard, setting the checkbox while binding would fire the listener and
			// report a change to customCheckListner as if the user had tapped it.
			selectedflg = true;
			
			{//Загружаем параметр галочки(выбран объект или нет)
				// The tag must be set before setChecked so any listener call during binding
				// already sees the new id.
				VH.chbox.setTag(tempObjInfo.id); //Присваиваем ID объекта checkbox'у
				VH.chbox.setChecked(tempObjInfo.selected);//Выставляем состояние(да/нет) для checkbox'а
			}

			selectedflg = false;
			
			VH.textName.setText(tempObjInfo.regNum + ", " + tempObjInfo.name);

			// Computed per row over all shown items, so the driver line is either shown on all
			// rows or on none.
			boolean allDriversExist = checkAllDrivers();
			VH.textDriver.setVisibility(allDriversExist ? View.VISIBLE:View.GONE);
            VH.imgDriver.setVisibility(allDriversExist ? View.VISIBLE : View.GONE);
			if (allDriversExist) {
				VH.textDriver.setText(tempObjInfo.lastDriver);//Присваиваем имя водителя
			}
			
			// Row and icon are hidden for an empty address so recycled rows do not keep an old
			// address.
			VH.textAddr.setVisibility(tempObjInfo.address.isEmpty() ? View.GONE:View.VISIBLE);
            VH.imgAddrInfo.setVisibility(tempObjInfo.address.isEmpty() ? View.GONE : View.VISIBLE);
			if (!tempObjInfo.address.isEmpty()) {
				VH.textAddr.setText(tempObjInfo.address);
			}
			
			// Metrics "SI" gives km/h and anything else mil/h; lastSpeed 57.5 with "SI" shows
			// "57.5  km/h ".
			VH.textSpeed.setText(String.format("%1$.1f %2$s ", tempObjInfo.lastSpeed, (tempObjInfo.metrics.equals("SI") ?
					" km/h" : " mil/h")));//Выставляем текст с данным скорости объекта
			
			//Связываем кнопку и адаптер
			VH.imgbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (customBtnDetailsListner != null) {
						customBtnDetailsListner.onButtonClickListener(tempObjInfo);
					}
				}//Обработчик нажатий
			});
			
            // Later calls override earlier ones: ignition picks green or blue, offline turns it
            // gray, and with showObjColorOnMap 1 any of in2-in4 set turns it red, so an offline
            // object with in3 = 1 shows red.
            VH.imgStatus.setImageResource(tempObjInfo.ign ? R.drawable.green:R.drawable.blue);
            if (!tempObjInfo.isOnline)
                VH.imgStatus.setImageResource(R.drawable.gray);
            if (tempObjInfo.showObjColorOnMap==1) {
                if ((tempObjInfo.in2 == 1) ||
                    (tempObjInfo.in3 == 1) ||
                    (tempObjInfo.in4 == 1)) {
                    VH.imgStatus.setImageResource(R.drawable.red);
                }
            }
			
			// Slot icon defaults to ana_unknown and is replaced only when the trimmed signal label
			// equals one of four labels, ignoring case.
			if (tempObjInfo.useAna1) {
				VH.textIn1.setVisibility(View.VISIBLE);
				VH.imgIn1.setVisibility(View.VISIBLE);
				VH.textIn1.setText(tempObjInfo.lastAnalog1 + " " + tempObjInfo.anaMEA1);
				VH.imgIn1.setImageResource(R.drawable.ana_unknown);
				
				if (tempObjInfo.anaSignalInfo1.trim().equalsIgnoreCase("ГОРИВО"))
					VH.imgIn1.setImageResource(R.drawable.fuel);
				
				if (tempObjInfo.anaSignalInfo1.trim().equalsIgnoreCase("ОБОРОТИ"))
					VH.imgIn1.setImageResource(R.drawable.rpm);				
				
				if (tempObjInfo.anaSignalInfo1.trim().equalsIgnoreCase("ТЕМПЕРАТУРА"))
					VH.imgIn1.setImageResource(R.drawable.temperature);				
				
				if (tempObjInfo.anaSignalInfo1.trim().equalsIgnoreCase("РАЗХОД НА ГОРИВО"))
					VH.imgIn1.setImageResource(R.drawable.fuel_consumption);				
			}
			else {
				// Hidden explicitly so a recycled row does not show another object's analog value.
				VH.textIn1.setVisibility(View.GONE);
				VH.imgIn1.setVisibility(View.GONE);
			}

			// Same rules as slot 1, using the second analog fields.
			if (tempObjInfo.useAna2) {
				VH.textIn2.setVisibility(View.VISIBLE);
				VH.imgIn2.setVisibility(View.VISIBLE);
				VH.textIn2.setText(tempObjInfo.lastAnalog2 + " " + tempObjInfo.anaMEA2);
				VH.imgIn2.setImageResource(R.drawable.ana_unknown);
				
				if (tempObjInfo.anaSignalInfo2.trim().equalsIgnoreCase("ГОРИВО"))
					VH.imgIn2.setImageResource(R.drawable.fuel);
				
				if (tempObjInfo.anaSignalInfo2.trim().equalsIgnoreCase("ОБОРОТИ"))
					VH.imgIn2.setImageResource(R.drawable.rpm);				
				
				if (tempObjInfo.anaSignalInfo2.trim().equalsIgnoreCase("ТЕМПЕРАТУРА"))
					VH.imgIn2.setImageResource(R.drawable.temperature);				
				
				if (tempObjInfo.anaSignalInfo2.trim().equalsIgnoreCase("РАЗХОД НА ГОРИВО"))
					VH.imgIn2.setImageResource(R.drawable.fuel_consumption);				
			}
			else {
				VH.textIn2.setVisibility(View.GONE);
				VH.imgIn2.setVisibility(View.GONE);
			}

			// Same rules as slot 1, using the third analog fields.
			if (tempObjInfo.useAna3) {
				VH.textIn3.setVisibility(View.VISIBLE);
				VH.imgIn3.setVisibility(View.VISIBLE);
				VH.textIn3.setText(tempObjInfo.lastAnalog3 + " " + tempObjInfo.anaMEA3);
				VH.imgIn3.setImageResource(R.drawable.ana_unknown);
				
				if (tempObjInfo.anaSignalInfo3.trim().equalsIgnoreCase("ГОРИВО"))
					VH.imgIn3.setImageResource(R.drawable.fuel);
				
				if (tempObjInfo.anaSignalInfo3.trim().equalsIgnoreCase("ОБОРОТИ")) {
					VH.imgIn3.setImageResource(R.drawable.rpm);				
				}
				
				if (tempObjInfo.anaSignalInfo3.trim().equalsIgnoreCase("ТЕМПЕРАТУРА"))
					VH.imgIn3.setImageResource(R.drawable.temperature);				
				
				if (tempObjInfo.anaSignalInfo3.trim().equalsIgnoreCase("РАЗХОД НА ГОРИВО"))
					VH.imgIn3.setImageResource(R.drawable.fuel_consumption);				
			}
			else {
				VH.textIn3.setVisibility(View.GONE);
				VH.imgIn3.setVisibility(View.GONE);
			}
			
			// Same rules as slot 1, using the fourth analog fields.
			if (tempObjInfo.useAna4) {
				VH.textIn4.setVisibility(View.VISIBLE);
				VH.imgIn4.setVisibility(View.VISIBLE);
				VH.textIn4.setText(tempObjInfo.lastAnalog4 + " " + tempObjInfo.anaMEA4);
				VH.imgIn4.setImageResource(R.drawable.ana_unknown);
				
				if (tempObjInfo.anaSignalInfo4.trim().equalsIgnoreCase("ГОРИВО"))
					VH.imgIn4.setImageResource(R.drawable.fuel);
				
				if (tempObjInfo.anaSignalInfo4.trim().equalsIgnoreCase("ОБОРОТИ"))
					VH.imgIn4.setImageResource(R.drawable.rpm);				

				if (tempObjInfo.anaSignalInfo4.trim().equalsIgnoreCase("ТЕМПЕРАТУРА"))
					VH.imgIn4.setImageResource(R.drawable.temperature);				
				
				if (tempObjInfo.anaSignalInfo4.trim().equalsIgnoreCase("РАЗХОД НА ГОРИВО"))
					VH.imgIn4.setImageResource(R.drawable.fuel_consumption);				
			}
			else {
				VH.textIn4.setVisibility(View.GONE);
				VH.imgIn4.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	/**
	 * Stores each shown object's selection in preferences under its id as text, and sets selected
	 * on it; filtered-out objects keep their old state. The checkboxes are not refreshed here.
	 */
	public void	setCheckAllObjects(boolean ifselect) {
		SharedPreferences prefs = getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);
		for (int i=0; i < getCount(); i++) {
			ObjectInfo item = getItem(i);
			if (item == null) continue;
						
			// One edit and apply per object.
			prefs.edit().putBoolean(String.valueOf(item.id), ifselect).apply();
			item.selected = ifselect;
		}
	}
	
	/**
	 * Collects selected objects among the shown items only, in their current display order.
	 */
	public ArrayList<ObjectInfo> getAllCheckedObj(){
		ArrayList<ObjectInfo> checkedObjects =new ArrayList<ObjectInfo>();
		for (int i=0; i < getCount(); i++) {

			ObjectInfo item = getItem(i);
			if (item.selected) checkedObjects.add(item);
			
		}
		return checkedObjects;
	
	}

    /**
     * Orders by lastSpeed, ascending or descending per ascSortingType at call time; equal speeds
     * give 0.
     */
    public Comparator<ObjectInfo> speedCompare = new Comparator<ObjectInfo>() {

		@Override
		public int compare(ObjectInfo lhs, ObjectInfo rhs) {
			
			if (ascSortingType) {
				if (lhs.lastSpeed < rhs.lastSpeed)
					return -1;
				else if (lhs.lastSpeed == rhs.lastSpeed)
					return 0;
				else
					return 1;
			} else {
				if (lhs.lastSpeed > rhs.lastSpeed)
					return -1;
				else if (lhs.lastSpeed == rhs.lastSpeed)
					return 0;
				else
					return 1;
			}
		}
    };
    
    /**
     * Case-insensitive regNum order; descending is done by swapping the operands.
     */
    public Comparator<ObjectInfo> regNumCompare = new Comparator<ObjectInfo>() {

		@Override
		public int compare(ObjectInfo lhs, ObjectInfo rhs) {
			return ascSortingType ? lhs.regNum.compareToIgnoreCase(rhs.regNum) :
								  	rhs.regNum.compareToIgnoreCase(lhs.regNum);			
		}
    };
    
    /**
     * Case-insensitive name order, reversed by swapping operands when descending.
     */
    public Comparator<ObjectInfo> nameCompare = new Comparator<ObjectInfo>() {

		@Override
		public int compare(ObjectInfo lhs, ObjectInfo rhs) {
			return ascSortingType ? lhs.name.compareToIgnoreCase(rhs.name) :
								  	rhs.name.compareToIgnoreCase(lhs.name);			
		}
    };
    
    /**
     * Case-insensitive address order; re-applied in setDataChanges because refreshNewData updates
     * address.
     */
    public Comparator<ObjectInfo> addressCompare = new Comparator<ObjectInfo>() {

		@Override
		public int compare(ObjectInfo lhs, ObjectInfo rhs) {
			return ascSortingType ? lhs.address.compareToIgnoreCase(rhs.address) :
								  	rhs.address.compareToIgnoreCase(lhs.address);			
		}
    };
    
    /**
     * Numeric order on state, which refreshNewData copies after recomputing it, hence its re-sort
     * in setDataChanges.
     */
    public Comparator<ObjectInfo> stateCompare = new Comparator<ObjectInfo>() {

		@Override
		public int compare(ObjectInfo lhs, ObjectInfo rhs) {
			if (ascSortingType) {
				if (lhs.state < rhs.state)
					return -1;
				else if (lhs.state == rhs.state)
					return 0;
				else
					return 1;
			} else {
				if (lhs.state > rhs.state)
					return -1;
				else if (lhs.state == rhs.state)
					return 0;
				else
					return 1;
			}
		}
    };

    /**
     * Holds a row's looked-up views; stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder{
		TextView textName;
        TextView textAddr;
        TextView textSpeed;
        TextView textDriver;

		TextView textIn1;
		TextView textIn2;
		TextView textIn3;
		TextView textIn4;

		ImageButton imgbutton;
        ImageView imgIn1;
		ImageView imgIn2;
		ImageView imgIn3;
		ImageView imgIn4;
        ImageView imgStatus;
        ImageView imgAddrInfo;
        ImageView imgDriver;

        CheckBox chbox;
	}
	
}
