/*
 * Program node that writes one script line calling the grip function from the installation node's
 * script. It has no settings, so its view hooks are empty and it always reports itself defined.
 * The grip node service creates one instance per node in the program tree.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

/**
 * Program node that emits a single call to ZalmerixGrip(), which the installation script defines.
 */
public class ZalmerixGripperGripNodeContribution implements ProgramNodeContribution {
	
	private final DataModel model;
    private final URCapAPI api;

    public ZalmerixGripperGripNodeContribution(URCapAPI api, DataModel model) {
    	this.api = api;
        this.model = model;
	}

    @Override
	public void closeView() {
	}

    @Override
	public void generateScript(ScriptWriter writer) {
    	// The call works only because the installation script, which defines ZalmerixGrip, comes
    	// before the program's own lines.
    	writer.appendLine("ZalmerixGrip()");
	}
	
	@Override
	public String getTitle() {
		return "Zalmerix Grip";
	}

	@Override
	public boolean isDefined() {
    	// With nothing to configure, the node never blocks the program from running.
    	return true;
	}

	@Override
	public void openView() {
	}
	
	private ZalmerixGripperInstallationNodeContribution getInstallation() {
        return api.getInstallationNode(ZalmerixGripperInstallationNodeContribution.class);
	}
		
}
