/*
 * Turns parallel arrays of icons, labels and values into list rows, one row per label. Each
 * getView call reuses or inflates a row, fills its icon and texts, sizes address rows to their
 * measured text width, and colours values by the lastValidPos flag. It then hides parts of the row
 * by the isUse flags or an empty value. Each row's set button passes that row's outNum and
 * activeOut entries to the listener registered through setCustomButtonListner. Every array must be
 * at least as long as desc, because desc is handed to ArrayAdapter and sets the row count.
 */
package adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.GarmeTra.hunter.R;

public class DetailsListAdapter extends ArrayAdapter<String> {

    /**
     * desc, value and imageId are read at the same row position, so their lengths must line up.
     */
    private String[] desc;
    private String[] value;
    private Integer[] imageId;
    private Integer[] outNum;
    private Boolean[] activeOut;
    private Context context;
    /**
     * Only the first constructor sets this flag; the other two leave it false, so matching rows
     * get dark red text.
     */
    private boolean lastValidPos;

    /**
     * Null under the first constructor; then each row stays visible and its set button stays
     * hidden.
     */
    private Boolean[] isUse;

    private customBtnSetOutListner customBtnOutListner;

    /**
     * Called with the clicked row's outNum and activeOut entries, not with the raw row position.
     */
    public interface customBtnSetOutListner {
        public void onButtonClickListener(int position, boolean active);
    }

    public void setCustomButtonListner(customBtnSetOutListner listener) {
        this.customBtnOutListner = listener;
    }

    public DetailsListAdapter(Context context, Integer[] imageId, String[] desc, String[] value, boolean bLastValidPos) {
        super(context, R.layout.list_details , desc);

        this.desc = desc;
        this.value = value;
        this.imageId = imageId;
        this.context = context;
        this.lastValidPos = bLastValidPos;
    }

    /**
     * Leaves lastValidPos false and outNum and activeOut unset.
     */
    public DetailsListAdapter(Context context, Integer[] imageId, String[] desc, String[] value, Boolean[] isUse) {
        super(context, R.layout.list_details , desc);

        this.desc = desc;
        this.value = value;
        this.imageId = imageId;
        this.isUse = isUse;
        this.context = context;
    }

    /**
     * The only constructor that supplies outNum and activeOut, which the set button reads when
     * clicked.
     */
    public DetailsListAdapter(Context context, Integer[] imageId, String[] desc, String[] value, Boolean[] isUse, Integer[] outNum, Boolean[] activeOut) {
        super(context, R.layout.list_details, desc);

        this.desc = desc;
        this.value = value;
        this.imageId = imageId;
        this.isUse = isUse;
        this.outNum = outNum;
        this.activeOut = activeOut;
        this.context = context;
    }

    /**
     * Holds the row's views; a new one is filled on every getView call and stored as the row's
     * tag.
     */
    private class ViewHolder {
        TextView description;
        ImageView img;
        TextView text;
        ImageButton btnSet;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        if (convertView == null) {
            // Inflated with no parent, so layout params from a parent are not applied.
            convertView = mInflater.inflate(R.layout.list_details, null, true);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.img = convertView.findViewById(R.id.imgInfo);
        viewHolder.img.setImageResource(imageId[position]);

        viewHolder.description = convertView.findViewById(R.id.txtDescription);
        viewHolder.description.setText(desc[position]);

        viewHolder.text = convertView.findViewById(R.id.txtValue);
        viewHolder.text.setText(value[position]);

        // Labels are matched case-insensitively against string resources, so the matching follows
        // the current locale.
        if(desc[position].equalsIgnoreCase(context.getString(R.string.descAddress)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descFromAddr)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descToAddr))) {

            // Size the address field to as many lines as its text needs at the current screen width
            int iPerc = 70;
            int iOrientation = convertView.getResources().getConfiguration().orientation;

            if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                iPerc = 90;
            }

            // Example: a 1080 px wide portrait screen at 70% gives 756 px; a value measuring 1600
            // px gives 1600/756 = 2, plus 1, so 3 lines.
            int iDisplayWidth = (convertView.getResources().getDisplayMetrics().widthPixels * iPerc) / 100;
            int iTextPixelLen = (int) viewHolder.text.getPaint().measureText(value[position]);
            int iLines = (iTextPixelLen/iDisplayWidth)+1;
            // setLines fixes both the minimum and maximum line count, which is why other rows
            // reset both.
            viewHolder.text.setLines(iLines);

        } else {
            // Other rows wrap freely, also in a view recycled from an address row
            viewHolder.text.setMinLines(0);
            viewHolder.text.setMaxLines(Integer.MAX_VALUE);
        }

        // These labels get the primary colour when the last position is valid, otherwise dark red;
        // every other label always gets the primary colour.
        if(desc[position].equalsIgnoreCase(context.getString(R.string.descEngine)) || desc[position].equalsIgnoreCase(context.getString(R.string.descDriver)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descLongitude)) || desc[position].equalsIgnoreCase(context.getString(R.string.descLatitude)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descAltitude)) || desc[position].equalsIgnoreCase(context.getString(R.string.descAddress)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descSpeed)) || desc[position].equalsIgnoreCase(context.getString(R.string.descAccDec)) ||
                desc[position].equalsIgnoreCase(context.getString(R.string.descHeading))) {

            if(lastValidPos){
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.dark_red));
            }
        } else {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        viewHolder.btnSet = convertView.findViewById(R.id.btnSetOut);

        // A false isUse entry hides the whole row, button included; an empty array is treated like
        // null.
        if(isUse != null && isUse.length != 0) {
            boolean isActive = isUse[position];

            viewHolder.img.setVisibility(isActive ? View.VISIBLE : View.GONE);
            viewHolder.description.setVisibility(isActive ? View.VISIBLE : View.GONE);
            viewHolder.text.setVisibility(isActive ? View.VISIBLE : View.GONE);
            viewHolder.btnSet.setVisibility(isActive ? View.VISIBLE : View.GONE);

        } else {
            viewHolder.img.setVisibility(View.VISIBLE);
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.btnSet.setVisibility(View.GONE);

        }

        // An empty value hides the icon and texts but leaves the button's visibility as set above.
        if (value[position].equals("")) {
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.description.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a recycled view reports the position it now
        // shows.
        viewHolder.btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customBtnOutListner != null)
                    customBtnOutListner.onButtonClickListener(outNum[position], activeOut[position]);
            }
        });

        convertView.setTag(viewHolder);

        return convertView;

    }

}
