package com.brivovex.xpressa.samples.visualcallerid;

import com.brivovex.xpressa.Application;

public class VisualCallerID extends Application {
	private Object m_objCompletion;
	
	public static void onLoad() {
		// no initialization required
	}
		
	public static void onUnload() {
		// no cleanup required
	}
	
	public void main(String[] args) {
              // Constructing the form shows its modal dialog, so the directory is read only after
              // it closes.
              InputForm inputFile = new InputForm (this, "Web directory for Images");  
   	          String directoryName = inputFile.imageDirectory;
			  m_objCompletion = new Object();
			  new VisualHook(this, directoryName);
			  // keep the application alive while the hook is installed
			  synchronized (m_objCompletion) {
				 try {
					// Blocks main so the listener and hook stay in use; an interrupt ends main.
					m_objCompletion.wait();
				 }
				 catch (InterruptedException e) {
				 }
			  }
	}

}
