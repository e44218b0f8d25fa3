// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface ProgramNodeService {

	String getId();

	String getTitle();

	InputStream getHTML();

	boolean isDeprecated();

	boolean isChildrenAllowed();

	ProgramNodeContribution createNode(URCapAPI api, DataModel model);
}
