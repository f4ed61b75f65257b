/*
 * Hands out the single CreateSandboxRequestSerializer instance as a KSerializer.
 */
package app.sandbox;

import serialization.KSerializer;

public final class FirstSerializerAccess
{
	public final KSerializer serializer()
	{
		return CreateSandboxRequestSerializer.INSTANCE;
	}
}
