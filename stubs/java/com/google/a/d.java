// Stand-in for an obfuscated ads-SDK size holder: a = standard banner, b = leaderboard. The app only
// stores these in an array it never reads.
package com.google.a;

public final class d {

	public static final d a = new d();
	public static final d b = new d();

	private d() {
	}
}
