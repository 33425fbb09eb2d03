package app.presets.sliders;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.device.MainHost;

import com.gartaro.djapp.presets.PresetsFragment;

/**
 * Pages of the presets panel: one PresetsFragment of ten presets per page. Each page gets the
 * host as its preset provider, also when the fragment manager restores a page.
 */
public class PresetsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Ten pages of ten presets, so preset indexes 0 to 99.
     */
    public static final int PAGE_COUNT = 10;

    private final MainHost presetProvider;
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public PresetsPagerAdapter(FragmentManager fragmentManager, MainHost presetProvider) {
        super(fragmentManager);
        this.presetProvider = presetProvider;
    }

    @Override
    public Fragment getItem(int position) {
        return PresetsFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof PresetsFragment) {
            ((PresetsFragment) fragment).setPresetProvider(presetProvider);
        }
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * The page's fragment while the pager holds it, else null.
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
