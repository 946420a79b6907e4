package services;

/**
 * Stand-in for the app store's licence service, which is not rebuilt here: it refuses every
 * package, so the app always runs as unlicensed.
 */
public final class LicenseService
{
	public static boolean isLicensed(String packageName)
	{
		return false;
	}
}
