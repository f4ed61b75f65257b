/*
 * Hands out the single SandboxInfoSerializer instance as a KSerializer.
 */
package app.sandbox;

import serialization.KSerializer;

public final class ThirdSerializerAccess
{
	public final KSerializer serializer()
	{
		return SandboxInfoSerializer.INSTANCE;
	}
}
