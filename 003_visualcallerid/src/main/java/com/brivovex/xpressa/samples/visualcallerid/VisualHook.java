/*
 * Shows a caller's picture when a call rings. The constructor stores the image directory,
 * registers an inner listener with the call manager and installs itself with the hook manager;
 * each step is skipped with a console message if its manager is missing. Inbound alerting events
 * build ringer hook data from the caller's address and pass it to hookAction, which reaches
 * displayPicture just as a hook call from the hook manager does. displayPicture builds a
 * DisplayImageForm and shows it modelessly only when a picture address was found.
 */
package com.brivovex.xpressa.samples.visualcallerid;

import com.brivovex.stapi.PAddress;
import com.brivovex.stapi.PCall;
import com.brivovex.stapi.PCallManager;
import com.brivovex.stapi.event.PConnectionEvent;
import com.brivovex.stapi.event.PConnectionListener;
import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.hook.Hook;
import com.brivovex.xpressa.hook.HookData;
import com.brivovex.xpressa.hook.RingerHookData;
import com.brivovex.xpressa.sys.HookManager;
import com.brivovex.xpressa.sys.Shell;

public class VisualHook implements Hook {
	Application application;	
	PCallManager pCallManager;
	pConnectionListener connectionListener;
	HookManager hookManager;
	RingerHookData ringerHookData;
	String imageDirectory;
	
	
	public VisualHook(Application app, String directory) {
	
		application = app;	
		imageDirectory = directory;	
		
		pCallManager = Shell.getCallManager();
		if (pCallManager != null) {
			// create listener and register it
			connectionListener = new pConnectionListener();		
			pCallManager.addConnectionListener(connectionListener);			
		} 
		else {
			System.out.println("----------------get call manager failed" );
		}
		
		hookManager = Shell.getHookManager();
		if (hookManager != null) {
			// register-Hook
	        hookManager.installHook(2, this);			
		} 
		
		else {
			System.out.println("----------------hook failed" );
		}
	}
	
	/**
	 * data must be RingerHookData for the cast. Its default ring file serves as the caller ID, and
	 * terminate is called once the form has been handed off.
	 */
	public void hookAction(HookData data) {
		// The ringer hook data, from the phone or from the listener, names the caller.
		displayPicture(((RingerHookData) data).getDefaultRingfile());
		data.terminate();
	}
	
	
	/**
	 * Both branches do the same work whether or not a call has focus. A null url means no picture,
	 * so nothing is shown, and any exception is swallowed.
	 */
	public void displayPicture(String callerId){
	  try {

		if (Shell.getCallManager().getInFocusCall() != null) {
			try {
				DisplayImageForm displayImage = new DisplayImageForm(application, callerId, imageDirectory);
				if (displayImage.url !=null)
					displayImage.showModeless();
			}
			catch (Exception e) 
			{
			} 				

		} 
		else {
			try {
				DisplayImageForm displayImage = new DisplayImageForm(application, callerId, imageDirectory);
				if (displayImage.url !=null)
					displayImage.showModeless();
			}
			catch (Exception e) 
			{
			} 				
		}
	  }
	  catch (Exception e) 
	  {
	  } 				

	}
		
	class pConnectionListener implements PConnectionListener {	
		
		PAddress callerAddress;
		PCall aCall;
		
		public void connectionInboundAlerting(PConnectionEvent pConnectionEvent) {
			// Events without an address are ignored; otherwise the address and call are kept in
			// fields that each later event overwrites.
			if (pConnectionEvent.getAddress() != null) {
				callerAddress = pConnectionEvent.getAddress();
				aCall = pConnectionEvent.getCall();
				ringerHookData = new RingerHookData(callerAddress, callerAddress.getAddress());
				hookAction(ringerHookData);				
			}		 		
		}
		
		public void connectionUnknown(PConnectionEvent pConnectionEvent) {
			
		}
		
	    public void connectionOutboundAlerting(PConnectionEvent pConnectionEvent) {
	
		}
	    public void connectionTrying(PConnectionEvent pConnectionEvent) {

		}
		public void connectionConnected(PConnectionEvent pConnectionEvent) {

		}

	    public void connectionDisconnected(PConnectionEvent pConnectionEvent) {

		}

	    public void connectionFailed(PConnectionEvent pConnectionEvent) {

		}

	    public void callCreated(PConnectionEvent pConnectionEvent) {

		}

	    public void callDestroyed(PConnectionEvent pConnectionEvent) {

		}

	    public void callHeld(PConnectionEvent pConnectionEvent) {

		}

	    public void callReleased(PConnectionEvent pConnectionEvent) {

		}
	}
}
