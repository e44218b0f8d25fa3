// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.domain.data;

public interface DataModel {

	Double get(String key, Double defaultValue);

	String get(String key, String defaultValue);

	void set(String key, Double value);

	void set(String key, String value);
}
