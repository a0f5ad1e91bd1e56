/*
 * Empty final subclass of GenericTypeToken that adds no members.
 */
package app.epg;

import app.typeref.GenericTypeToken;

public final class ContentViewHolder extends GenericTypeToken
{
}
