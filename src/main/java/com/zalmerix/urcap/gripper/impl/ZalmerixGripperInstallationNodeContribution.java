/*
 * Holds the gripper's two installation settings, a grip threshold and a hysteresis, in the data
 * model, and writes the URScript preamble the program nodes rely on. The preamble declares global
 * state, then defines the blow-off, grip and level-conversion functions, and finally starts a
 * background thread. Every 0.05 s the thread samples the tool analog input, converts the sample to
 * a level and keeps gripped and lost flags and counters. A level above the threshold counts as
 * gripped, and one below threshold minus hysteresis counts as lost. Two text fields edit the
 * settings, which are parsed into doubles on each change.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputTextField;

public class ZalmerixGripperInstallationNodeContribution implements InstallationNodeContribution {
	
	/**
	 * These strings serve both as data model keys and as ids of the HTML input fields.
	 */
	private static final String PARM_GRIP_THRESHOLD = "parmGripThreshold";
	private static final String PARM_GRIP_HYSTERESIS = "parmGripHysteresis";
	
	/**
	 * Tool digital output numbers placed into the generated set_tool_digital_out calls.
	 */
	private static final Integer OUTPUT_VACUUM = 0;
	private static final Integer OUTPUT_BLOWOFF = 1;

	/**
	 * Tool analog input that the monitor thread reads on each pass.
	 */
	private static final Integer INPUT_VACUUM_LEVEL = 0;
	
	/**
	 * ZalmerixLevelPercentage uses these: level = (raw - 0.887) * 26.882. For example, raw 2.0 gives
	 * 1.113 * 26.882 ≈ 29.92.
	 */
	private static final Double LEVEL_SCALING = 26.882;
	private static final Double LEVEL_OFFSET = 0.887;
	
	private final DataModel model;
    private final URCapAPI api;

    public ZalmerixGripperInstallationNodeContribution(URCapAPI api, DataModel model) {
    	this.api = api;
        this.model = model;
	}
	
	@Override
	public void closeView() {
	}

    @Override
	public void generateScript(ScriptWriter writer) {
		// Globals come first because the functions and the thread read them. ZalmerixLevelPercentage
		// must be defined before the thread is started at the end.
		generateZalmerixInit(writer);
		generateFunctionZalmerixBlowoff(writer);
		generateFunctionZalmerixGrip(writer);
		generateFunctionZalmerixLevel(writer);
		// The settings are read now and written into the thread as literal numbers, so a changed
		// setting reaches the robot only after the script is generated again.
		generateThreadZalmerixMonitor(writer, getGripThreshold(), getGripHysteresis());
	}
	
	/**
	 * Written as raw lines with the indentation inside the strings. The function sets
	 * zalmerixVacuumOn to False, drives the blow-off output to its argument and switches the
	 * vacuum output off.
	 */
	public void generateFunctionZalmerixBlowoff(ScriptWriter writer) {
		writer.appendLine("def ZalmerixBlowoff(blowoff):");
		writer.appendLine("  zalmerixVacuumOn=False");
		writer.appendLine("  set_tool_digital_out(" + OUTPUT_BLOWOFF + ", blowoff)");
		writer.appendLine("  set_tool_digital_out(" + OUTPUT_VACUUM + ", False)");
		writer.appendLine("end");
	}

	/**
	 * Mirrors the blow-off function. It turns blow-off off before turning vacuum on, then sets
	 * zalmerixVacuumOn, which the monitor checks before counting a loss.
	 */
	private void generateFunctionZalmerixGrip(ScriptWriter writer) {
		writer.defineFunction("ZalmerixGrip");
		writer.appendLine("set_tool_digital_out(" + OUTPUT_BLOWOFF + ", False)");
		writer.appendLine("set_tool_digital_out(" + OUTPUT_VACUUM + ", True)");
		writer.assign("zalmerixVacuumOn", "True");
		writer.end();
	}
	
	private void generateFunctionZalmerixLevel(ScriptWriter writer) {
		writer.appendLine("def ZalmerixLevelPercentage(raw):");
		writer.appendLine("  level = (raw - " + LEVEL_OFFSET + ") * " + LEVEL_SCALING); 
		// Readings below the offset clamp to zero. For example, raw 0.5 gives (0.5-0.887)*26.882 ≈
		// -10.4, which is returned as 0.0. There is no upper clamp.
		writer.appendLine("  if (level < 0.0):");
		writer.appendLine("    level = 0.0");
		writer.appendLine("  end");
		writer.appendLine("  return level");
		writer.appendLine("end");
	}
	
	/**
	 * All monitor state starts at program start with the flags False, the counters at 0 and the
	 * levels at 0.0.
	 */
	private void generateZalmerixInit(ScriptWriter writer){
		writer.appendLine("global zalmerixGripped=False");
		writer.appendLine("global zalmerixGrippedCnt=0");
		writer.appendLine("global zalmerixLost=False");
		writer.appendLine("global zalmerixLostCnt=0");
		writer.appendLine("global zalmerixVacuumOn=False");
		writer.appendLine("global zalmerixVacuumLvl=0.0");
		writer.appendLine("global zalmerixVacuumRaw=0.0");
	}
	
	private void generateThreadZalmerixMonitor(ScriptWriter writer, Double threshold, Double hysteresis) {
		writer.defineThread("ZalmerixMonitor");
		writer.whileTrue();
		writer.assign("zalmerixVacuumRaw", "get_tool_analog_in(" + INPUT_VACUUM_LEVEL + ")");
		writer.assign("zalmerixVacuumLvl", "ZalmerixLevelPercentage(zalmerixVacuumRaw)");
		// The loss bound sits below the grip bound, leaving a dead band. With threshold 60 and
		// hysteresis 10, a level below 50 means lost, above 60 means gripped, and 50 to 60 keeps
		// the previous state.
		Double limit = threshold - hysteresis;
		// A loss is counted once per drop, and only while the vacuum is on, because gripped is
		// cleared right after.
		writer.ifCondition("zalmerixVacuumLvl < " + limit.toString() ); { //Object lost
			writer.ifCondition("zalmerixGripped and zalmerixVacuumOn"); {
				writer.assign("zalmerixLostCnt", "zalmerixLostCnt+1");
				writer.assign("zalmerixLost", "True");
			}
			writer.end();
			
			writer.assign("zalmerixGripped", "False");
		}
		// The grip counter rises only on the change from not gripped to gripped.
		writer.elseIfCondition("zalmerixVacuumLvl>" + threshold.toString()); { //Object gripped 
			writer.ifCondition("not zalmerixGripped"); {
				writer.assign("zalmerixGrippedCnt", "zalmerixGrippedCnt+1");
			}
			writer.end();
			writer.assign("zalmerixGripped", "True");
			writer.assign("zalmerixLost", "False");
		}
		writer.end();
		// With the vacuum off, neither flag holds, so releasing also clears a pending loss.
		writer.ifCondition("not zalmerixVacuumOn"); {
			writer.assign("zalmerixGripped", "False");
			writer.assign("zalmerixLost", "False");
		}
		writer.end();
		// A 0.05 s sleep gives 20 samples per second. The two ends that follow close the loop and
		// then the thread.
		writer.sleep(0.05);
		writer.end();
		writer.end();
		// The thread starts as soon as the preamble runs. Its handle is kept in monitor.
		writer.appendLine("monitor = run ZalmerixMonitor()");
	}
	
	private Double getModel(String key) {
		// A missing key reads as 0.0. A stored NaN, for example from typing "NaN", also becomes
		// 0.0, so the script never gets NaN as text.
		Double value = this.model.get(key, 0.0); 
		if (value.isNaN()) {
			value = 0.0;
		}
		return value;
	}
	
	/**
	 * Only ON_CHANGE events store a value. Text that fails to parse, such as "12a" or null, is
	 * saved as 0.0.
	 */
	private void inputTextToModel(InputEvent event, InputTextField field, String key) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
        	String input = field.getText();
        	Double value = 0.0;
        	try {
				value = Double.parseDouble(input);
        	} catch(Exception  e) {
			}
        	this.model.set(key, value);
        }
	}
	
	/**
	 * The same id on the field and on the handler binds the text field to its change events.
	 */
	@Input(id = PARM_GRIP_THRESHOLD)
    private InputTextField parmGripThreshold;
	@Input(id = PARM_GRIP_THRESHOLD)
	public void onParmGripThreshold(InputEvent event) {
		inputTextToModel(event, this.parmGripThreshold, PARM_GRIP_THRESHOLD);
    }

	@Input(id = PARM_GRIP_HYSTERESIS)
    private InputTextField parmGripHysteresis;
	@Input(id = PARM_GRIP_HYSTERESIS)
	public void onParmGripHysteresis(InputEvent event) {
		inputTextToModel(event, this.parmGripHysteresis, PARM_GRIP_HYSTERESIS);
    }

    @Override
	public void openView() {
    	// The fields are refilled from the model on each opening, so they show the parsed values.
    	// For example, "5" appears as "5.0".
    	updateView();
	}

	private Double getGripHysteresis() {
		return getModel(PARM_GRIP_HYSTERESIS);
	}

	private Double getGripThreshold() {
		return getModel(PARM_GRIP_THRESHOLD);
	}
	
	private void updateView() {
		this.parmGripHysteresis.setText(getGripHysteresis().toString());
		this.parmGripThreshold.setText(getGripThreshold().toString());
	}
	
}
