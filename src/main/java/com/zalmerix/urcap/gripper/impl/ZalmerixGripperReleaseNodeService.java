/*
 * Describes the release program node to the framework: its id, title and HTML view, and that it is
 * current and takes no child nodes. It builds a new release contribution for each node, using that
 * node's API and data model.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class ZalmerixGripperReleaseNodeService implements ProgramNodeService {

	@Override
	public String getId() {
		// Must differ from the grip node's id so the two node types stay apart.
		return "ZalmerixReleaseNode";
	}

	@Override
	public String getTitle() {
		return "Zalmerix Release";
	}

	@Override
	public InputStream getHTML() {
		// Resolved from the bundle's classpath. It yields null if the resource is absent.
		return getClass().getResourceAsStream("/com/zalmerix/urcap/gripper/impl/releasenode.html");
	}

	@Override
	public boolean isDeprecated() {
	    return false;
	}

	@Override
	public boolean isChildrenAllowed() {
	    return false;
	}

	@Override
	public ProgramNodeContribution createNode(URCapAPI api, DataModel model) {
	    return new ZalmerixGripperReleaseNodeContribution(api, model);
	}

}
