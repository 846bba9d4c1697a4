/*
 * Stand-in for the phone SDK's adapter that puts text editing buttons on a command bar. The
 * console has a keyboard, so it adds none.
 */
package com.brivovex.xpressa.awt;

public class TextFieldActionEventAdapter {

    public TextFieldActionEventAdapter(PCommandBar commandBar) {
    }

    public void populateCommandbar() {
    }

    public void addTextfield(PTextField field, boolean bAlphanumeric) {
    }
}
