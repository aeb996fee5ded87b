package com.dralatix.webservice;

import com.dralatix.webservice.module.WebServiceModuleInterface;

/**
 * Sends the requests that modules build and reports the replies to a callback.
 */
public interface WebService {

	/**
	 * @param methodType one of WebServiceModule.METHOD_TYPES; picks the module's request builder
	 *                   and response handler
	 * @param flag       true for survey and post submissions
	 */
	void requestAsynchronously(int methodType, WebServiceModuleInterface module, boolean flag);
}
