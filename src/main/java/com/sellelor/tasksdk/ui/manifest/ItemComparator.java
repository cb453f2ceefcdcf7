/*
 * Orders the root entries of the manifest list, which mix Manifest, SmartManifest and Folder
 * objects. compare picks a helper from the runtime types of both sides; each cross-type helper
 * handles one orientation, and the mirrored case negates its result. The result is smart manifests
 * first (ascending mfType), then mfType 2 manifests, then folders of folderType 1 and 2, then
 * other manifests and folders by descending orderNum. Nulls and unknown types go last.
 */
package com.sellelor.tasksdk.ui.manifest;

import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;

import java.util.Comparator;

/**
 * @Description: 清单列表的list的排序比较
 */
public class ItemComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        // A null on either side is placed after the other, so nulls collect at the end.
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        Object left = lhs, right = rhs;
        if (left instanceof Manifest) {
            if (right instanceof Manifest) {
                return compareManifests((Manifest) left, (Manifest) right);
            } else if (right instanceof SmartManifest) {
                return compareManifestToSmart((Manifest) left, (SmartManifest) right);
            } else if (right instanceof Folder) {
                return compareManifestToFolder((Manifest) left, (Folder) right);
            }
            // unexpected compare, force order left first
            return -1;
        } else if (left instanceof SmartManifest) {
            // compareManifestToSmart(right, left) is 1, and negating it gives -1, so the smart
            // manifest comes first.
            if (right instanceof Manifest) {
                // -1/1 reverse in order, smart order before manifest
                return -compareManifestToSmart((Manifest) right, (SmartManifest) left);
            } else if (right instanceof SmartManifest) {
                return compareSmartManifests((SmartManifest) left, (SmartManifest) right);
            } else if (right instanceof Folder) {
                return compareSmartToFolder((SmartManifest) left, (Folder) right);
            }
            // unexpected compare, force order left first
            return -1;
        } else if (left instanceof Folder) {
            // The Manifest and SmartManifest helpers are reused with sides swapped. For example, a
            // folder against a mfType 2 manifest gives -(-1) = 1.
            if (right instanceof Manifest) {
                // -1/1 reverse in order
                return -compareManifestToFolder((Manifest) right, (Folder) left);
            } else if (right instanceof SmartManifest) {
                // -1/1 reverse in order, smart manifest order before folder
                return -compareSmartToFolder((SmartManifest) right, (Folder) left);
            } else if (right instanceof Folder) {
                return compareFolders((Folder) left, (Folder) right);
            }
            // unexpected compare, force order left first
            return -1;
        }
        // unexpected compare order, force order right first
        return 1;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }

    /**
     * mfType 2 manifests lead and tie among themselves; the rest follow by descending orderNum.
     */
    private int compareManifests(Manifest left, Manifest right) {
        if (left.mfType == 2) {
            return right.mfType == 2 ? 0 : -1;
        }
        if (right.mfType == 2) {
            return 1;
        }
        // Larger orderNum goes first: 500 vs 200 gives -1. Equal values give 0.
        return left.orderNum == right.orderNum ? 0 : (left.orderNum > right.orderNum ? -1 : 1);
    }

    public int compareManifestToSmart(Manifest left, SmartManifest right) {
        return 1;
    }

    /**
     * Sorts by ascending mfType using the difference: 1 against 3 gives -2.
     */
    public int compareSmartManifests(SmartManifest left, SmartManifest right) {
        return left.mfType - right.mfType;
    }

    /**
     * Folder type 1 leads and type 2 comes next, each tying with its own kind; the remaining
     * folders sort by descending orderNum.
     */
    public int compareFolders(Folder left, Folder right) {
        if (left.folderType == 1) {
            return right.folderType == 1 ? 0 : -1;
        }
        if (right.folderType == 1) {
            return 1;
        }

        if (left.folderType == 2) {
            return right.folderType == 2 ? 0 : -1;
        }
        if (right.folderType == 2) {
            return 1;
        }

        return left.orderNum == right.orderNum ? 0 : (left.orderNum > right.orderNum ? -1 : 1);
    }

    public int compareSmartToFolder(SmartManifest left, Folder right) {
        return -1;
    }

    /**
     * No case returns 0. A mfType 2 manifest precedes any folder, and folders of type 1 or 2
     * precede other manifests. Otherwise the larger orderNum goes first, and a tie places the
     * folder first: 300 vs 100 gives -1, while 100 vs 100 gives 1.
     */
    public int compareManifestToFolder(Manifest left, Folder right) {
        if (left.mfType == 2) {
            return -1;
        }
        if (right.folderType == 1) {
            return 1;
        }
        if (right.folderType == 2) {
            return 1;
        }
        return left.orderNum - right.orderNum > 0 ? -1 : 1;
    }
}
