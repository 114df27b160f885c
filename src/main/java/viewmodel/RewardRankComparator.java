/*
 * Comparator for sorting rankings by numeric rank. compare parses both ranks to Integer and leaves
 * the ordering and the null handling to Kotlin's compareValues.
 */
package viewmodel;

import model.Ranking;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders Ranking items (rank rewards) by rank parsed as an integer, ascending. A null rank sorts
 * before any number, and non-integer text throws NumberFormatException. Items that are not Ranking
 * throw ClassCastException.
 */
public final class RewardRankComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        String rank = ((Ranking) first).getRank();
        // Parsing makes the order numeric. For example, "10" and "9" compare as 10 > 9, whereas as
        // text "10" would sort first.
        Comparable firstRank = (Comparable) (rank != null ? Integer.valueOf(Integer.parseInt(rank)) : null);
        String otherRank = ((Ranking) second).getRank();
        return ComparisonsKt.compareValues(firstRank, (Comparable) (otherRank != null ? Integer.valueOf(Integer.parseInt(otherRank)) : null));
    }
}
