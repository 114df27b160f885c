/*
 * Orders LeaderboardEntry objects by their rank text parsed as an int, ascending, with a null rank
 * before any number. Each element is cast to LeaderboardEntry, and non-numeric rank text throws
 * NumberFormatException.
 */
package viewmodel;

import model.LeaderboardEntry;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PositionComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        String rank = ((LeaderboardEntry) first).getRank();
        Comparable firstRank = (Comparable) (rank != null ? Integer.valueOf(Integer.parseInt(rank)) : null);
        String otherRank = ((LeaderboardEntry) second).getRank();
        return ComparisonsKt.compareValues(firstRank, (Comparable) (otherRank != null ? Integer.valueOf(Integer.parseInt(otherRank)) : null));
    }
}
