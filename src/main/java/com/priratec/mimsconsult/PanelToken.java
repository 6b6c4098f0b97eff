package com.priratec.mimsconsult;

/**
 * Empty marker interface with no methods, implemented by PanelTokenImpl.
 */
public abstract interface PanelToken
{
}
