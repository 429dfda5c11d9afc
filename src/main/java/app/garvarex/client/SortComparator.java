package app.garvarex.client;

import app.garvarex.data2.TtsVoice;
import app.garvarex.speech.SpeechEngine;
import calls.CallEntry;
import trie.TrieNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Comparator that applies one of several fixed orderings depending on a type code, casting both
 * arguments to the type that ordering expects. Passing objects of another type throws
 * ClassCastException. Several cases swap the arguments to sort in descending order, and kotlin's
 * compareValues puts nulls before non-null values.
 */
public final class SortComparator implements Comparator {
    // Selects which ordering this comparator applies
    public final int type;

    public SortComparator(final int type) {
        this.type = type;
    }

    @Override
    public final int compare(final Object o, final Object o1) {
        switch (this.type) {
            case 2:
                // Arguments are swapped, so constructors with more parameters come first: a
                // 3-parameter one sorts before a 1-parameter one.
                return ComparisonsKt.compareValues(((Constructor) o1).getParameterTypes().length,
                        ((Constructor) o).getParameterTypes().length);
            case 3:
                // Ascending by method name in natural String order.
                return ComparisonsKt.compareValues(((Method) o).getName(), ((Method) o1).getName());
            case 6:
                {
                    Map.Entry entry = (Map.Entry) o;
                    // Subtraction gives descending key length: keys "abc" and "a" give 1 - 3 = -2,
                    // so "abc" comes first. Lengths are never negative, so the subtraction cannot
                    // overflow.
                    return ((String) ((Map.Entry) o1).getKey()).length() - ((String) entry.getKey()).length();
                }
            case 7:
                // Ascending by engine name.
                return ComparisonsKt.compareValues(((SpeechEngine) o).getName(), ((SpeechEngine) o1).getName());
            case 8:
                // Types 8 and 9 apply the same ascending order by voice id.
                return ComparisonsKt.compareValues(((TtsVoice) o).getVoiceId(), ((TtsVoice) o1).getVoiceId());
            case 9:
                return ComparisonsKt.compareValues(((TtsVoice) o).getVoiceId(), ((TtsVoice) o1).getVoiceId());
            case 10:
                {
                    TrieNode first = (TrieNode) o;
                    TrieNode second = (TrieNode) o1;
                    double e = first.getWeight();
                    double e1 = second.getWeight();
                    // Descending by weight. A NaN compares equal to everything here.
                    return e < e1 ? 1 : e > e1 ? -1 : 0;
                }
            case 12:
                // Arguments are swapped, giving descending order by the Float second value: 0.9
                // sorts before 0.2.
                return ComparisonsKt.compareValues((Float) ((Pair) o1).getSecond(), (Float) ((Pair) o).getSecond());
            case 13:
                // Descending by date, because the arguments are swapped.
                return ComparisonsKt.compareValues(((CallEntry) o1).getDate(), ((CallEntry) o).getDate());
            case 14:
                // Same as type 13: the larger date sorts first.
                return ComparisonsKt.compareValues(((CallEntry) o1).getDate(), ((CallEntry) o).getDate());
            default:
                // Every code not listed above, such as 0 or 1, ends here: ascending by the String
                // key of a map entry.
                return ComparisonsKt.compareValues((String) ((Map.Entry) o).getKey(), (String) ((Map.Entry) o1).getKey());
        }
    }
}
