// Stand-in for ShareSDK's PlatformDb (not served by any registry): what is known of a platform.
// Only its name, as the app reads it (getPlatformNname, spelled as the app calls it).
package cn.sharesdk.framework;

public class PlatformDb {

	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getPlatformNname() {
		return name;
	}
}
