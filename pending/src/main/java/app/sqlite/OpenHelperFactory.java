/*
 * Builds an OpenHelper from an OpenHelperConfiguration, so callers depend only on these
 * interfaces.
 */
package app.sqlite;

public interface OpenHelperFactory
{
	OpenHelper create(OpenHelperConfiguration configuration);
}
