/*
 * Lets the user choose whether object names are shown on the map, keeping the choice under
 * "MapShowObjName" in the private "HunterPrefsFile" preferences. onAttach captures the host
 * activity as the OnCheckMapObjName listener. onCreateView sets the toolbar as the action bar, and
 * onViewCreated restores the checkbox and attaches the change handler. Each toggle notifies the
 * activity and then saves the value.
 */
package com.GarmeTra.hunter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

    CheckBox cbNameObjVisualization;

    /**
     * Set in onAttach, which runs before onViewCreated, so it is non-null by the time the checkbox
     * can fire.
     */
    OnCheckMapObjName mOnCheckMapObjName;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_settings, container, false);
        Toolbar tb = mView.findViewById(R.id.tbSettingsF);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(tb);

        ActionBar supportActionBar  = activity.getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        return mView;

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Any other code reading this setting must use the same file name and key.
        final SharedPreferences pref = getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);

        cbNameObjVisualization = v.findViewById(R.id.cbNameObjVisualization);
        // Defaults to true when nothing has been saved. The box is checked before the listener is
        // attached, so restoring the state does not call the activity or write back.
        boolean ObjVisualization = pref.getBoolean("MapShowObjName", true);
        cbNameObjVisualization.setChecked(ObjVisualization);

        TextView tvSettings = v.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.tvUserInformation);

        cbNameObjVisualization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The activity is told first; apply then writes the preference asynchronously.
                mOnCheckMapObjName.AddRemoveMapObjName(isChecked);
                pref.edit().putBoolean("MapShowObjName", isChecked).apply();
            }
        });

    }

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * OnCheckMapObjName.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Check if the parent activity implements the interface
        try
        {
            mOnCheckMapObjName = (OnCheckMapObjName) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCheckMapObjName");
        }
    }

    /**
     * Receives the checkbox's new state each time the user toggles it.
     */
    public interface OnCheckMapObjName
    {
        void AddRemoveMapObjName(boolean isChecked);
    }
}
