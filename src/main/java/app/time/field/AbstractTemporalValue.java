package app.time.field;

import org.threeten.bp.temporal.Temporal;

/**
 * Adds no members; joins the base accessor with Temporal.
 */
public abstract class AbstractTemporalValue extends AbstractTemporalAccessor implements Temporal
{
}
