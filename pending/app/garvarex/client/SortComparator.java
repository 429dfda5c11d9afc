package app.garvarex.client;

import app.garvarex.data.TtsVoice;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    // Selects which ordering this comparator applies
    public final int type;

    public SortComparator(final int type) {
        this.type = type;
    }

    @Override
    public final int compare(final Object o, final Object o1) {
        // Each instance applies a single fixed ordering. Any type above 14 uses the ascending
        // string-key order.
        switch (this.type) {
            case 0:
                // compareValues orders a null key before any non-null one.
                return ComparisonsKt.compareValues(((SortEntry) o).sortKey, ((SortEntry) o1).sortKey);
            case 1:
                return ComparisonsKt.compareValues(((h5.g) o).a, ((h5.g) o1).a);
            case 2:
                // Arguments are swapped, so constructors with more parameters sort first.
                return ComparisonsKt.compareValues(((Constructor) o1).getParameterTypes().length,
                        ((Constructor) o).getParameterTypes().length);
            case 3:
                return ComparisonsKt.compareValues(((Method) o).getName(), ((Method) o1).getName());
            case 4:
                return ComparisonsKt.compareValues(((o3.X_2) (l3.o_2) o).getName(), ((o3.X_2) (l3.o_2) o1).getName());
            case 5:
                {
                    Integer integer = u3.p_2.b((D3.o_2) o, (D3.o_2) o1);
                    // A null result from the helper counts as equal.
                    return Integer.valueOf(integer == null ? 0 : integer.intValue()).intValue();
                }
            case 6:
                {
                    Map.Entry entry = (Map.Entry) o;
                    // Longer keys sort first. For example "ab" against "abcd" gives 2, so "abcd"
                    // comes first. Lengths are never negative, so the subtraction cannot overflow.
                    return ((String) ((Map.Entry) o1).getKey()).length() - ((String) entry.getKey()).length();
                }
            case 7:
                return ComparisonsKt.compareValues(((app.garvarex.speech.S_2) o).getName(), ((app.garvarex.speech.S_2) o1).getName());
            case 8:
                return ComparisonsKt.compareValues(((TtsVoice) o).getVoiceId(), ((TtsVoice) o1).getVoiceId());
            case 9:
                return ComparisonsKt.compareValues(((TtsVoice) o).getVoiceId(), ((TtsVoice) o1).getVoiceId());
            case 10:
                {
                    u.a_2 first = (u.a_2) o;
                    u.a_2 second = (u.a_2) o1;
                    double e = first.e;
                    double e1 = second.e;
                    // Descending by e. A NaN compares equal to everything here.
                    return e < e1 ? 1 : e > e1 ? -1 : 0;
                }
            case 11:
                return ComparisonsKt.compareValues(f2.a_2.d((Charset) o), f2.a_2.d((Charset) o1));
            case 12:
                // Arguments are swapped, so the larger second value sorts first.
                return ComparisonsKt.compareValues((Float) ((Pair) o1).getSecond(), (Float) ((Pair) o).getSecond());
            case 13:
                // Descending by d, because the arguments are swapped.
                return ComparisonsKt.compareValues(((z.a_2) o1).d, ((z.a_2) o).d);
            case 14:
                return ComparisonsKt.compareValues(((z.a_2) o1).d, ((z.a_2) o).d);
            default:
                return ComparisonsKt.compareValues((String) ((Map.Entry) o).getKey(), (String) ((Map.Entry) o1).getKey());
        }
    }
}
