/*
 * Queues a stateless request for the locales the service offers and builds its empty parameter
 * list.
 */
package com.dralatix.webservice.module;

import com.dralatix.webservice.WebService;

public class LocaleModule extends WebServiceModule {

	private LocaleModule(){
		super();
	}
	
	public static void getAvailableLocales(WebService ws) {
		LocaleModule module = new LocaleModule();
		ws.requestAsynchronously(METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES, module, false);
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		// Any method other than LOCALIZATION_GET_AVAILABLE_LOCALES returns null without logging.
		RequestBundle bundle = null;
		switch (method) {
			case METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES:
				bundle = getGetAvailableLocalesParams( method );
				break;
		}
		return bundle;
	}
	
	
	/**
	 * Request Building methods
	 */
	
	private RequestBundle getGetAvailableLocalesParams( int method ){
		// The call carries no params at all, so neither the auth token nor an attendee id is sent.
		Object[] params = {	 };
		return new RequestBundle(METHOD_NAMES.LOCALIZATION_GET_AVAILABLE_LOCALES, method, "", params );
	}
	
}
