/*
 * Shows a caller's picture. The constructor turns the caller ID's second colon-separated token
 * into a GIF address under a directory and checks that the address opens, then loads the image and
 * waits until it is complete. paint copies the image through a 160 by 160 off-screen buffer. url
 * stays null when no picture was found.
 */
package com.brivovex.xpressa.samples.visualcallerid;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.form.SimpleTextForm;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

public class DisplayImageForm extends SimpleTextForm {
	
	/**
	 * Static, so the buffer and picture are shared by every instance of this form.
	 */
	static Image offScreenImage = null;
	static Image myImage = null;
	static Graphics myGraphics = null;	
	URL url = null;


	public DisplayImageForm(Application app, String callerId) {
		super(app,callerId);
	}

	public DisplayImageForm(Application app, String callerId, String directory) {
		// Call the super constructor first
	
		super(app, callerId);
        try {

            // For "sip:1234" the tokens are "sip" and "1234", giving directory + "/1234.gif"; with
            // fewer than two tokens nextToken throws and the outer catch leaves url null.
            StringTokenizer tokenizer = new StringTokenizer(callerId,":");

            // skip the scheme part, the next token names the image
            tokenizer.nextToken();
			String imageName = tokenizer.nextToken();
			if (!isImageName(imageName))
				return;
			String absoluteURLName = directory+"/"+imageName+".gif";
       		URL checkURL = new URL(absoluteURLName);
			InputStream checkStream = checkURL.openStream();
			if (checkStream !=null)
				url = new URL(absoluteURLName);
			checkStream.close();
			myImage = Toolkit.getDefaultToolkit().getImage(url);
			if (myImage != null)
				{
					try {
						MediaTracker imageTracker = new MediaTracker(this);
						imageTracker.addImage(myImage, 0);
						imageTracker.waitForID(0);
					} catch (Exception e) {
					}
				}
  			}
			catch (Exception e) 
			{
			} 
	}
	
	/**
	 * Keeps the name a single path segment by rejecting empty, ".", "..", separators, query,
	 * fragment, percent and control characters.
	 */
	private static boolean isImageName(String name) {
		if (name.length() == 0 || name.equals("..") || name.equals("."))
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '/' || c == '\\' || c == '?' || c == '#' || c == '%' || c < 0x20)
				return false;
		}
		return true;
	}

	public void paint( Graphics g) {
		// Make sure graphics is not null
		if (g == null)
			return;
		if (offScreenImage == null)
			offScreenImage = createImage(160,160);
		myGraphics = offScreenImage.getGraphics();
		
		if (myImage != null)
			myGraphics.drawImage(myImage,0,0,null);		
		myGraphics.dispose();
	
		g.drawImage(offScreenImage, 0, 0, null);
	}	

}
