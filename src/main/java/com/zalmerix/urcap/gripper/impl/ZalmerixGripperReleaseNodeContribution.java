/*
 * Program node that writes one call to the installation's blow-off function, passing True or False
 * from a single stored choice. The choice is kept in the data model under the active key as a
 * non-empty or empty string. The active radio button writes it, openView restores the selection
 * from it, and both the title and the script read it.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;

/**
 * Program node that calls ZalmerixBlowoff with True or False, as chosen by the radio buttons.
 */
public class ZalmerixGripperReleaseNodeContribution implements ProgramNodeContribution {
	
	private static final String PARM_BLOWOFF_ACTIVE = "parmBlowoffActive";
	private static final String PARM_BLOWOFF_INACTIVE = "parmBlowoffInactive";
	
	private final DataModel model;
    private final URCapAPI api;
    
    private boolean parmBlowoff = false;
    
    /**
     * Any non-empty string counts as true. A missing key returns the empty default and so reads as
     * false.
     */
    private boolean getModel(String key) {
    	String value = this.model.get(key, ""); 
    	return (value.length() > 0);
    }

    private void setModel(String key, boolean value) {
    	// True is saved as "true" and false as an empty string, matching getModel.
    	this.model.set(key, value?"true":"");
    }
    
	@Input(id = PARM_BLOWOFF_ACTIVE)
    private InputRadioButton parmBlowoffActive;
	@Input(id = PARM_BLOWOFF_ACTIVE)
	public void onParmBlowoffActive(InputEvent event) {
		// On each event from the active button, stores whether that button is now selected.
		setModel(PARM_BLOWOFF_ACTIVE, parmBlowoffActive.isSelected());
    }

	@Input(id = PARM_BLOWOFF_INACTIVE)
    private InputRadioButton parmBlowoffInactive;
	@Input(id = PARM_BLOWOFF_INACTIVE)
	public void onParmBlowoffInactive(InputEvent event) {
    }

    public ZalmerixGripperReleaseNodeContribution(URCapAPI api, DataModel model) {
    	this.api = api;
        this.model = model;
	}

    private boolean isBlowoffActive(){
		return getModel(PARM_BLOWOFF_ACTIVE);
	}
    
	@Override
	public void openView() {
		// One button is always selected on opening. With nothing stored, the inactive one is.
		if (isBlowoffActive()) {
			parmBlowoffActive.setSelected();
		} else {
			parmBlowoffInactive.setSelected();
		}
	}

	@Override
	public void closeView() {
	}

	@Override
	public String getTitle() {
		// The title follows the stored choice, so the program tree shows which way the node sets
		// blow-off.
		return (isBlowoffActive()?"Zalmerix Blow-off activate":"Zalmerix Blow-off deactivate");
	}

	@Override
	public boolean isDefined() {
    	// The node never blocks running, because an unset choice already means blow-off off.
    	return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
    	// URScript writes booleans capitalised, so the literals are True and False.
    	String blowoffState = (isBlowoffActive()?"True":"False");
    	writer.appendLine("ZalmerixBlowoff(" + blowoffState +")");
	}
	
	private ZalmerixGripperInstallationNodeContribution getInstallation() {
        return api.getInstallationNode(ZalmerixGripperInstallationNodeContribution.class);
	}
		
}
