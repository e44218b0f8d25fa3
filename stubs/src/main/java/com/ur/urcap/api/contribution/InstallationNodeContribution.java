// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface InstallationNodeContribution {

	void openView();

	void closeView();

	void generateScript(ScriptWriter writer);
}
