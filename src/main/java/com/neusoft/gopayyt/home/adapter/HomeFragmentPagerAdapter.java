/*
 * Supplies the four home tab pages and builds a custom view for each tab. It also records fragment
 * tags so a page can be refreshed later. instantiateItem records the tag that FragmentPagerAdapter
 * uses for each page, and destroyItem removes it. update(index) looks up the index-th recorded tag
 * through the FragmentManager and refreshes the fragment only when it is a MineFragment.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.fragments.MainFragment;
import com.neusoft.gopayyt.home.fragments.MineFragment;
import com.neusoft.gopayyt.home.fragments.QueryFragment;
import com.neusoft.gopayyt.home.fragments.ServiceFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private FragmentManager mFragmentManager;

    /**
     * Tags are kept in the order pages were instantiated, not by page position.
     */
    private List<String> tagList = new ArrayList<>();


    public HomeFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.mFragmentManager = fm;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to the four pages, and any other position falls back to a new
        // MainFragment.
        switch (position){
            case 0:
                return new MainFragment();
            case 1:
                return new ServiceFragment();
            case 2:
                return new QueryFragment();
            case 3:
                return new MineFragment();
        }
        return new MainFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Pages have no titles because the tabs use the views from getTabView.
        return null;
    }

    /**
     * A new view is inflated on every call with its badge hidden. Only position 0 is marked
     * selected, so the first tab starts highlighted, and the selector drawables follow the
     * selection state.
     */
    public View getTabView(int position){
        View layoutView = LayoutInflater.from(context).inflate(R.layout.view_home_tab_layout, null);
        TextView tabTitle = (TextView) layoutView.findViewById(R.id.tab_title);
        ImageView tabBadge = (ImageView) layoutView.findViewById(R.id.tab_badge);
        ImageView tabIcon = (ImageView) layoutView.findViewById(R.id.tab_icon);
        tabBadge.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                tabTitle.setText(R.string.main_tab_title_main);
                tabIcon.setImageResource(R.drawable.selector_main_tab_main);
                layoutView.setSelected(true);
                break;
            case 1:
                tabTitle.setText(R.string.main_tab_title_service);
                tabIcon.setImageResource(R.drawable.selector_main_tab_service);
                break;
            case 2:
                tabTitle.setText(R.string.main_tab_title_interact);
                tabIcon.setImageResource(R.drawable.selector_main_tab_interact);
                break;
            case 3:
                tabTitle.setText(R.string.main_tab_title_mine);
                tabIcon.setImageResource(R.drawable.selector_main_tab_mine);
                break;
            default:
                break;
        }

        return layoutView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItemId returns the position by default, so for container id X and position 2 the
        // recorded tag is "android:switcher:X:2".
        tagList.add(makeFragmentName(container.getId(), (long)getItemId(position)));

        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // List.remove(Object) drops the first tag equal to the rebuilt string.
        tagList.remove(makeFragmentName(container.getId(),
                (long)getItemId(position)));
    }

    /**
     * The index counts into the recorded tags, not page positions. The method returns quietly when
     * too few tags are recorded or no fragment has the tag.
     */
    public void update(int index){
        Fragment fragment = null;
        if (mFragmentManager != null && tagList != null && tagList.size() > index) {
            fragment = mFragmentManager.findFragmentByTag(tagList.get(index));
        }
        if (fragment ==null) {
            return;
        }

        if (fragment instanceof MineFragment) {
            ((MineFragment) fragment).setData();
        }
    }

    /**
     * This builds the same tag format FragmentPagerAdapter gives its fragments, which is what lets
     * findFragmentByTag find them.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public int getCount() {
        // This must match the four cases handled in getItem and getTabView.
        return 4;
    }

}
