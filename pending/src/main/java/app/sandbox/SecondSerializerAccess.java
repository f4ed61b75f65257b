/*
 * Hands out the single SandboxDetailSerializer instance as a KSerializer.
 */
package app.sandbox;

import serialization.KSerializer;

public final class SecondSerializerAccess
{
	public final KSerializer serializer()
	{
		return SandboxDetailSerializer.INSTANCE;
	}
}
