/*
 * Menu rows in position order; the int arguments are not stored.
 */
package com.priratec.mimsconsult;

enum LeftPanelItem {
    VERSION(0),
    SHARE(1),
    PRIVACY_POLICY(2),
    USER_NAME(3),
    LOG_OUT(4);

    LeftPanelItem(int value) {}
}
