package app.time.field;

import q6.l;
import q6.m_2;
import q6.n_2;
import q6.o_2;
import q6.q_2;
import q6.r_2;

public abstract class AbstractTemporalAccessor implements l
{
    @Override
    public int get(m_2 field) {
        // range(field) is evaluated before getLong, so an unsupported q6.a_2 field throws first.
        return range(field).a(getLong(field), field);
    }

    @Override
    public Object query(o_2 query) {
        // These three queries always answer null.
        if (query == n_2.a ||
            query == n_2.b ||
            query == n_2.c) {
            return null;
        }
        return query.a(this);
    }

    @Override
    public r_2 range(m_2 field) {
        if (field instanceof q6.a_2) {
            if (!isSupported(field)) {
                throw new q_2(com.google.crypto.tink.shaded.protobuf.a_2.f("Unsupported field: ", field));
            }
            return field.range();
        }
        return field.rangeRefinedBy(this);
    }
}
