package biblia.nuevo.testamento.espanol;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Feeds one PermissionPageFragment per entry in the positions list.
 */
public class SliderPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private List<Integer> positions;


    public SliderPagerAdapter(androidx.fragment.app.FragmentManager fm, int behavior, List<Integer> pos) {
        super(fm, behavior);
        positions = pos;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its entry from the list plus the total page count.
        return PermissionPageFragment.newInstance(positions.get(position), getCount());
    }

    @Override
    public int getCount() {
        return positions.size();
    }

}
