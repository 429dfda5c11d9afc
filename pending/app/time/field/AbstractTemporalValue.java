package app.time.field;

import q6.k_2;

/**
 * Adds no members; joins the base accessor with q6.k_2.
 */
public abstract class AbstractTemporalValue extends AbstractTemporalAccessor implements k_2
{
}
