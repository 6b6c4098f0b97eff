/*
 * Abstract action that carries a mutable position and a count starting at 1. execute only
 * delegates to execute2, which does nothing unless a subclass overrides it.
 */
package com.priratec.mimsconsult.utils;

public abstract class IndexedAction
{
	private int position;
	
	private int count = 1;

	public IndexedAction(int position)
	{
		this.position = position;
	}

    public void execute() {
		execute2();
	}

	public void execute2() {
	}

    public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public int getCount()
	{
		return count;
	}
}
