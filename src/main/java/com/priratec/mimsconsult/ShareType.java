package com.priratec.mimsconsult;

/**
 * The Enum ShareType.
 *
 */
public enum ShareType {
  /** The news. */
  NEWS,
  /** The settings. */
  SETTINGS,
  /** The videos. */
  VIDEOS,
  /** The company. */
  COMPANY;
}
