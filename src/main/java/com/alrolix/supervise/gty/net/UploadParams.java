/*
 * Upload request parameters. They work like InvokeParams, but the resident parameters go in as
 * multipart form-data body fields and files go in as octet-stream parts. The URI is set once in
 * the constructor from the service URL.
 */
package com.alrolix.supervise.gty.net;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class UploadParams extends YdzfParams implements Serializable {

	private static final long serialVersionUID = 7952189972051065194L;

	private IServiceType serviceType;

	public UploadParams() {
		this(null);
	}

	public UploadParams(IServiceType serviceType) {
		this.serviceType = serviceType;
		ResidentParams rp = getResidentParams(serviceType);
		addFormData(rp.getResidentParams());
		setUri(getServiceUrl());
	}

	public void addFormData(String key, Object value) {
		// Every form field is tagged multipart/form-data with UTF-8.
		addBodyParameter(key, value, "multipart/form-data;charset=utf-8");
	}
	public void addFile( String path) {
		File file = new File(path);
		// The part key is the bare file name: "/sdcard/a.jpg" gives "a.jpg", so two files with the
		// same name share a key.
		addBodyParameter(file.getName(), file, "application/octet-stream");
	}

	public void addFormData(Map<String, String> mapParams) {
		if (mapParams != null) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				addFormData(key, mapParams.get(key));
			}
		}
	}

	public IServiceType getServiceType() {
		return serviceType;
	}

}
