package com.GarmeTra.hunter;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class ViewPagerFragment extends Fragment {

    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Null until onViewCreated assigns it.
     */
    public ViewPager viewPager;
    private DrawerLayout drawer;
    private TabLayout tabLayout;
    private NavigationView navigationView;

    private SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        navigationView = v.findViewById(R.id.navigation_view);
        // Uses this fragment's own FragmentManager rather than a child manager, so the pages live
        // in the same manager as this fragment.
        sectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        viewPager = v.findViewById(R.id.container);

        tabLayout = v.findViewById(R.id.tabs);
        drawer = v.findViewById(R.id.drawer_layout);
        viewPager.setAdapter(sectionsPagerAdapter);
        // A limit of 3 with only three pages keeps every page alive once it has been created, so
        // switching tabs does not rebuild, for example, the map page.
        viewPager.setOffscreenPageLimit(3);

        // setupWithViewPager rebuilds the tabs from the adapter, so the icons are set after it;
        // the tab count then equals getCount, 3.
        tabLayout.setupWithViewPager(viewPager);
        TextView tvVersion = navigationView.getHeaderView(0).findViewById(R.id.textView);
        String Version = "";
        try {
            Version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, versionName "1.2" yields "v. 1.2", a newline, then the app_copyright
        // string.
        tvVersion.setText(String.format("v. %1$s\n%2$s", Version, getString(R.string.app_copyright)));

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (sectionsPagerAdapter != null)
                tabLayout.getTabAt(i).setIcon(sectionsPagerAdapter.getDrawableId(i));
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        // Unmatched item ids do nothing, but the drawer still closes and true is
                        // returned.
                        switch (menuItem.getItemId()) {
                            case R.id.action_logout:
                                ((MainActivity) getActivity()).logOut(true);
                                break;
                            case R.id.action_about:
                                addFragment(new AboutFragment(), "ABOUT_FRAGMENT");
                                break;
                            case R.id.action_settings:
                                addFragment(new SettingsFragment(), "SETTINGS_FRAGMENT");
                                break;
                        }

                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });


    }

    /**
     * add (not replace) stacks the fragment over the current content of main_frame_layout, and
     * addToBackStack lets Back remove it. Each call adds a new instance even if one with the same
     * tag is already shown. Any exception, such as committing after state is saved, is printed and
     * swallowed, so nothing appears.
     */
    public void addFragment(Fragment fragment, String TAG){
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_frame_layout, fragment, TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order must match the getItem positions 0–2.
         */
        private int[] drawablesIds = new int[]{
                R.drawable.tab_icons_1,
                R.drawable.tab_icons_2,
                R.drawable.tab_icons_3
        };

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions outside 0–2 throw ArrayIndexOutOfBoundsException.
         */
        int getDrawableId(int position) {
            return drawablesIds[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ObjectsFragment();
                case 1:
                    return new MapFragment();
                case 2:
                    return new QueryFragment();
                default:
                    // Reached only for positions outside getCount.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the length of drawablesIds and the cases in getItem.
            return 3;
        }
    }

}
