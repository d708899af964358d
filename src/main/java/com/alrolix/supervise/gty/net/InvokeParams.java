/*
 * Request parameters for one service call. The constructor asks YdzfParams for the resident
 * parameters, adds each one as a query-string parameter and then points the URI at the service
 * URL. Callers add their own parameters afterwards.
 */
package com.alrolix.supervise.gty.net;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class InvokeParams extends YdzfParams implements Serializable {
	
	private static final long serialVersionUID = 7952189972051065194L;
	
	private IServiceType serviceType;
	public InvokeParams() {
		// With a null service type, the service key is left out of the resident parameters.
		this(null);
	}

	public InvokeParams(IServiceType serviceType) {
		this.serviceType = serviceType;
		ResidentParams rp = getResidentParams(serviceType);
		addMapParameter(rp.getResidentParams());
		setUri(getServiceUrl());
	}
	
	public void addMapParameter(Map<String, String> mapParams) {
		if (mapParams != null) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				addQueryStringParameter(key, mapParams.get(key));
			}
		}
	}
	
	public void addObjectMapParameter(Map<String, Object> mapParams) {
		if (mapParams != null) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				// Values are sent as toString() text; a null value throws NullPointerException.
				addBodyParameter(key, mapParams.get(key).toString());
			}
		}
	}
	
	public IServiceType getServiceType() {
		return serviceType;
	}
	

}
