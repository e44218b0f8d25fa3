/*
 * Supplies the gripper's installation screen: its title and HTML view. It builds the installation
 * contribution around the API and data model passed in, where the threshold and hysteresis
 * settings are kept.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class ZalmerixGripperInstallationNodeService implements InstallationNodeService {

	@Override
	public InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model) {
		return new ZalmerixGripperInstallationNodeContribution(api, model);
	}

	@Override
	public String getTitle() {
		return "Zalmerix Gripper";
	}

	@Override
	public InputStream getHTML() {
		// Resolved from the bundle's classpath. It yields null if the resource is absent.
		return getClass().getResourceAsStream("/com/zalmerix/urcap/gripper/impl/installation.html");
	}

}
