// Stand-in for ShareSDK's Platform (not served by any registry): one place a share can go to.
// Only getDb(), whose platform name the app reads after the user picks a platform.
package cn.sharesdk.framework;

public class Platform {

	private final PlatformDb db;

	public Platform(String name) {
		db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}
}
