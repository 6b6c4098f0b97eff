/*
 * Plain holder for one dialog page's strings; the constructor takes the activity but keeps nothing
 * from it.
 */
package com.priratec.mimsconsult;

final class MonographDetailDialogItem
{
	public String id;
	public String name;
	public String title;
	public String subtitle;
	public String content;

	MonographDetailDialogItem(MonographDetailDialogActivity activity)
	{
	}
}
