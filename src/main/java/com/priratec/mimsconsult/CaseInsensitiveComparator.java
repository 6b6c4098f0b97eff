/*
 * Orders two strings alphabetically ignoring case, and is used to sort guideline page names; both
 * arguments must be Strings or the casts throw.
 */
package com.priratec.mimsconsult;

import java.util.Comparator;

final class CaseInsensitiveComparator
  implements Comparator
{
  CaseInsensitiveComparator(GuidelinesActivity paramGuidelinesActivity) {}
  
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    return ((String)paramObject1).compareToIgnoreCase((String)paramObject2);
  }
}
