/*
 * Orders KeyValue items by their value parsed as an int, so "9" sorts before "10". A null value
 * sorts before any number, and text that is not an integer makes compare throw.
 */
package viewmodel;

import model.KeyValue;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class BetComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        String first = ((KeyValue) a).getValue();
        Comparable firstValue = (Comparable) (first != null ? Integer.valueOf(Integer.parseInt(first)) : null);
        String second = ((KeyValue) b).getValue();
        return ComparisonsKt.compareValues(firstValue, (Comparable) (second != null ? Integer.valueOf(Integer.parseInt(second)) : null));
    }
}
