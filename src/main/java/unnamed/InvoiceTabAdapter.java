/*
 * Backs a ViewPager with two parallel lists that the owning screen fills. fragments supplies each
 * page and the page count, and titles supplies the tab label at the same index.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a detail screen: a page and a title each, filled by the screen.
 */
public class InvoiceTabAdapter<T extends Fragment> extends FragmentPagerAdapter {

    /**
     * Fill both lists before binding the pager. If titles is shorter than fragments, getPageTitle
     * throws for the missing index.
     */
    public List<T> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public InvoiceTabAdapter(FragmentManager manager) {
        // With this behaviour only the page on screen reaches RESUMED, and the other pages stay at
        // STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
