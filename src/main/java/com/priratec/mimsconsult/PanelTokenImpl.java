/*
 * Empty PanelToken implementation; both constructors ignore the given panel and store nothing.
 */
package com.priratec.mimsconsult;

final class PanelTokenImpl
  implements PanelToken
{
  private PanelTokenImpl(ExpandablePanel paramExpandablePanel) {}

  PanelTokenImpl(ExpandablePanel paramExpandablePanel, byte paramByte)
  {
    this(paramExpandablePanel);
  }
}
