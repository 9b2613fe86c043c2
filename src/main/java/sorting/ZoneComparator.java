package sorting;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.Comparator;

/** Orders zones by name (case-insensitive, unnamed last), then by id; only the same zone compares equal. */
public class ZoneComparator implements Comparator<Zone> {

    @Override
    public int compare(Zone a, Zone b) {
        String nameA = a.getName();
        String nameB = b.getName();
        if (nameA == null || nameB == null) {
            if (nameA != nameB) {
                return nameA == null ? 1 : -1;
            }
        } else {
            int byName = nameA.compareToIgnoreCase(nameB);
            if (byName != 0) {
                return byName;
            }
        }
        return a.getId().compareTo(b.getId());
    }
}
