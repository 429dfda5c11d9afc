/*
 * Base for ThreeTen temporal objects that supplies default get, query and range on top of the
 * subclass's isSupported and getLong. range accepts a ChronoField only when isSupported agrees,
 * then gives the field's full fixed range. Other fields compute their range from this object.
 * query answers null for zone, chronology and precision, and otherwise lets the query inspect this
 * object.
 */
package app.time.field;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import org.threeten.bp.temporal.ValueRange;

public abstract class AbstractTemporalAccessor implements TemporalAccessor
{
    @Override
    public int get(TemporalField field) {
        // range(field) is evaluated before getLong, so an unsupported ChronoField throws first.
        return range(field).checkValidIntValue(getLong(field), field);
    }

    @Override
    public Object query(TemporalQuery query) {
        if (query == TemporalQueries.zoneId() ||
            query == TemporalQueries.chronology() ||
            query == TemporalQueries.precision()) {
            // Callers therefore see no zone, calendar system or precision. Other queries, such as
            // a local date query, fall through to queryFrom.
            return null;
        }
        return query.queryFrom(this);
    }

    @Override
    public ValueRange range(TemporalField field) {
        if (field instanceof ChronoField) {
            if (!isSupported(field)) {
                // Thrown for a ChronoField that isSupported rejects, so get fails here before
                // getLong is reached.
                throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
            }
            // The field's own fixed range, not one narrowed by this object's values. For example,
            // DAY_OF_MONTH gives 1 to 28-31 whatever the month.
            return field.range();
        }
        // A field outside ChronoField decides its own range and may call back into this object's
        // isSupported and getLong.
        return field.rangeRefinedBy(this);
    }
}
