// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

public interface URCapAPI {

	<T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNodeType);
}
