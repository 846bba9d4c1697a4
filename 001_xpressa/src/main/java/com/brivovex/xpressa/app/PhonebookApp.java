/*
 * Shows the phonebook form modally and, depending on its result, either dials the selected number
 * through the shell's dialing strategy or aborts that strategy.
 */
package com.brivovex.xpressa.app;

import com.brivovex.stapi.PAddress;
import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.app.phonebook.PhonebookForm;
import com.brivovex.xpressa.sys.Shell;

/**
 * Phonebook Application. Lets the user pick a number from the phonebook
 * and dials it.
 */
public class PhonebookApp extends Application {
    
    public PhonebookApp() {
    }
    
    public void main(String [] args) {
        Shell shell = Shell.getInstance();

        PhonebookForm form = new PhonebookForm(this);
        
        // A result of 0 leads to dialing the selected number; any other result aborts the pending
        // dial through the same dialing strategy.
        if (form.showModal() == 0) {
            String strNumber = form.getSelectedPhoneNumber();
            shell.getDialingStrategy().dial(new PAddress(strNumber));
        } else {
            shell.getDialingStrategy().abort();
        }
    }
}
