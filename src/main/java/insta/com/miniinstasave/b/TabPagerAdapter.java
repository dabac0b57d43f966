package insta.com.miniinstasave.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import insta.com.miniinstasave.fragment.ImageFragment;
import insta.com.miniinstasave.fragment.SavedVideosFragment;

/**
 * Pager adapter that supplies the tab fragments
 */
public class TabPagerAdapter
        extends FragmentPagerAdapter
{
    CharSequence[] titles;
    int count;
    /**
     * getItem returns fragments only while it is false.
     */
    boolean disabled;

    /**
     * Creates the pager adapter
     *
     * @param fm       fragment manager
     * @param titles   names of tabs
     * @param count    number of tabs
     * @param disabled true if tabs need to be disabled
     */
    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, int count, boolean disabled)
    {
        super(fm);
        this.titles = titles;
        this.count = count;
        this.disabled = disabled;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions 0 and 1 map to images and saved videos. Any other position, or a true flag,
        // returns null.
        if (!this.disabled)
        {
            switch (position)
            {
                case 0:
                    return new ImageFragment();
                case 1:
                    return new SavedVideosFragment();
            }
        }
        return null;
    }

    @Override
    public int getCount()
    {
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // titles must have at least count entries, otherwise a page title lookup throws
        // ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }
}
