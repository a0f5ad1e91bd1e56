/*
 * Merge function that keeps the first of two EPGEntity values and drops the second; arguments of
 * any other type fail the casts.
 */
package app.epg;

import com.albevo.wave_iptv.EPGEntity;

import java.util.function.BinaryOperator;

public final class FirstEpgOperator implements BinaryOperator
{
    @Override
    public final Object apply(Object obj, Object obj2)
    {
        EPGEntity epgEntity = (EPGEntity) obj;
        EPGEntity epgEntity2 = (EPGEntity) obj2;
        return epgEntity;
    }
}
