// Stand-in for afollestad material-dialogs 0.9 (com.afollestad.materialdialogs): which dialog button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
