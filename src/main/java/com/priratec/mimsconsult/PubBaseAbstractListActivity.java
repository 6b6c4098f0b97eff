/*
 * Base list activity holding a one-based current page number, starting at 1.
 */
package com.priratec.mimsconsult;

public class PubBaseAbstractListActivity extends AbstractActivity {
	protected int currentPage = 1;
}
