/*
 * Hosts a ViewPager of four child pages with an icon-only TabLayout above it. ViewPagerAdapter
 * holds the pages in insertion order, and its instantiateItem stores the page at position 1 in
 * treeViewFragment. The page-change listener then calls that fragment's onResume whenever any page
 * is selected, so it refreshes on tab switches. The tab icons in imageResId must follow the same
 * order as the pages added in onCreateView.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldazo.smartsensor.R;

import java.util.ArrayList;
import java.util.List;

public class MasterFragment extends Fragment {
    public MasterFragment() { }
    public static MasterFragment newInstance() {
        MasterFragment fragment = new MasterFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    interface Callbacks {
        void onMasterItemClicked(int fragmentNumber);
    }

    /**
     * Static, so one value is shared by all instances; onDetach sets it to null.
     */
    static private Callbacks callbacks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pager_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Setup ViewPager
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Add Fragments
        adapter.addFragment(new GridViewFragment(), "FRAG1");
        // Insertion order sets each page's position; TreeViewFragment must stay at index 1,
        // because rememberTreeViewFragment casts whatever is at position 1.
        adapter.addFragment(new TreeViewFragment(), "FRAG2");
        adapter.addFragment(new FragmentThree(), "FRAG3");
        adapter.addFragment(new AccountFragment(), "FRAG4");
        viewPager.setAdapter(adapter);

        // Setup Tabs in ViewPager
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the custom views are set
        // afterwards. The getTabAt(0..3) calls need at least four pages or they return null.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        tabLayout.getTabAt(1).setCustomView(getTabView(1));
        tabLayout.getTabAt(2).setCustomView(getTabView(2));
        tabLayout.getTabAt(3).setCustomView(getTabView(3));

        // A height of zero hides the selected-tab underline, so selection shows only through the
        // custom views.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Notify TreeViewFragment when the page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // treeViewFragment stays null until the pager instantiates position 1, which is
                // why the null check is needed.
                if (treeViewFragment != null) {
                    treeViewFragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }
    public View getTabView(int position) {

        // Inflated without a parent, so the tab gets the layout root's view but not its layout
        // params.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.imgView);
        img.setImageResource(imageResId[position]);

        return v;
    }

    private int[] imageResId = {
            R.drawable.ic_home_white_36dp,
            R.drawable.ic_notifications_white_36dp,
            R.drawable.ic_live_help_white_36dp,
            R.drawable.ic_account_circle_white_36dp
    };
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        /**
         * The container argument is not used. The cast throws ClassCastException if position 1
         * ever holds anything other than a TreeViewFragment.
         */
        public void rememberTreeViewFragment(ViewGroup container, int position, Fragment f){
            if(position==1){
                treeViewFragment = (TreeViewFragment)f;
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter first looks for a fragment already attached under this
            // position's tag, for example one restored after recreation, and calls getItem only if
            // there is none. Capturing the result here therefore keeps treeViewFragment pointing
            // at the attached instance.
            createdFragment =
                    (Fragment) super.instantiateItem(container, position);
            rememberTreeViewFragment(container, position, createdFragment);
            return createdFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }
    ViewPager viewPager;
    /**
     * Holds the fragment most recently returned by instantiateItem.
     */
    public Fragment createdFragment;
    public TreeViewFragment treeViewFragment;
}
