package viewmodel;

import model.Ranking;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders Ranking items (rank rewards) by rank parsed as an integer, ascending. A null rank sorts
 * before any number, and non-integer text throws NumberFormatException. Items that are not Ranking
 * throw ClassCastException.
 */
public final class QuantityComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        String quantity = ((Ranking) first).getRank();
        Comparable firstQuantity = (Comparable) (quantity != null ? Integer.valueOf(Integer.parseInt(quantity)) : null);
        String otherQuantity = ((Ranking) second).getRank();
        return ComparisonsKt.compareValues(firstQuantity, (Comparable) (otherQuantity != null ? Integer.valueOf(Integer.parseInt(otherQuantity)) : null));
    }
}
