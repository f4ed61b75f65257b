/*
 * Hands out the single AccessEntitySerializer instance as a KSerializer.
 */
package app.access.serializer;

import serialization.KSerializer;

public final class SerializerAccess
{
	public final KSerializer serializer()
	{
		return AccessEntitySerializer.INSTANCE;
	}
}
