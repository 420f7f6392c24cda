package com.lorvidex.ui.dialogs;

/**
 * Title, message and the caller's id of an alert dialog.
 */
public class DialogParams {

    public final String title;
    public final String message;
    public final int id;

    public DialogParams(String title, String message, int id) {
        this.title = title;
        this.message = message;
        this.id = id;
    }
}
