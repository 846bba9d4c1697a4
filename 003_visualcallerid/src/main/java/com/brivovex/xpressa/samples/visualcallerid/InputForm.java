/*
 * Asks the user for the web directory that holds caller images, prefilled with a sample address,
 * and echoes the confirmed entry in a message box.
 */
package com.brivovex.xpressa.samples.visualcallerid;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.form.MessageBox;
import com.brivovex.xpressa.awt.form.SimpleTextInputForm;

public class InputForm extends SimpleTextInputForm {
	
   String imageDirectory = "";

	public InputForm(Application app, String fileTitle) {
		// Call the super constructor first
		super(app, fileTitle);
		
		super.setLabel("Web Directory for Images:");
		super.setMode(0);
		super.setText("http://www.visualcallerid.example/~");
		super.setInstructions("Enter the address of web directory where images are stored.");

		// Show the form
		if (super.showModal() == 1) {
			// Let user know what they typed in
			MessageBox mb = new MessageBox(app, 0);
			mb.setMessage("The address entered was \"" + super.getText() + "\"");
			// Stays empty unless the dialog returns 1; VisualCallerID reads this field after
			// construction.
			imageDirectory = super.getText();
			mb.showModal();
		}

	}

}
