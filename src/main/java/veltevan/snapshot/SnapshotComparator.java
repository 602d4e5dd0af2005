package veltevan.snapshot;

import java.util.Comparator;

import veltevan.DummyBAT;
import veltevan.DummySASMediaExtent;

/**
 * Orders snapshot objects by an index, ascending. The key names the index:
 * "batIndex" sorts DummyBATs by the image's index in its snapshot set, "sasMeIndex" sorts
 * DummySASMediaExtents by the extent's index in its pool.
 */
public class SnapshotComparator implements Comparator {
    private String key;

    public SnapshotComparator(String key) {
        this.key = key;
    }

    public int compare(Object o1, Object o2) {
        long v1 = indexOf(o1);
        long v2 = indexOf(o2);
        if (v1 < v2) return -1;
        if (v1 > v2) return 1;
        return 0;
    }

    private long indexOf(Object o) {
        if ("batIndex".equals(key))
            return ((DummyBAT) o).getRealBAT().getIndexOfBAT();
        if ("sasMeIndex".equals(key))
            return ((DummySASMediaExtent) o).getRealSASMediaExtent().getMediaExtentIndexInSAS();
        return 0;
    }
}
