/*
 * Builds one PermissionPageFragment for each entry of the given list; the entry becomes the page's
 * index into its arrays, and the list size is passed as quantity and returned as the count.
 */
package biblia.nuevo.testamento.espanol;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> positions;


    public SliderPagerAdapter(FragmentManager fm, int behavior, List<Integer> pos) {
        super(fm, behavior);
        positions = pos;
    }

    @Override
    public Fragment getItem(int position) {
        return PermissionPageFragment.newInstance(positions.get(position), getCount());
    }

    @Override
    public int getCount() {
        return positions.size();
    }

}
