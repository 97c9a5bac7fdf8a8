package com.GarmeTra.hunter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Shows the app's version and copyright, opened from the drawer.
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);
        Toolbar tb = mView.findViewById(R.id.tbAboutF);

        // The cast requires the host to be an AppCompatActivity. setSupportActionBar must run
        // first, so that getSupportActionBar then returns the bar backed by this toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(tb);

        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView tvAbout = mView.findViewById(R.id.tvAbout);
        tvAbout.setText(String.format("v. %1$s\n%2$s", BuildConfig.VERSION_NAME, getString(R.string.app_copyright)));

        return mView;
    }
}
