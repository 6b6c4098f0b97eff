// Stand-in for the pull-to-refresh library's refresh listener (renamed copy the app was built
// against): a() is called on a pull down from the top of the list, b() on a pull up from its end.
package com.handmark.pulltorefresh.library;

public interface h {

	void a();

	void b();
}
