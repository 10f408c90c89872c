package com.braletor.wallpaddevservice;

import android.app.Service;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceMain extends Service {

	class SaxHandler extends DefaultHandler {
		
		public void endElements(String uri, String localName, String qName) {
			
			
			// localName may be empty when the parser is not namespace-aware.
			ServiceLog("ServiceMain config file Parse endElements Call" + localName );
			
		}
		
		
		
		
		
	}
		
	
	
}
