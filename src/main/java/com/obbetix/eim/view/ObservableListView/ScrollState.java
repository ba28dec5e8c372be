/*
 * The three scroll states that onScrollStateChanged receives: STOP, UP and DOWN.
 */
package com.obbetix.eim.view.ObservableListView;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
