// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.domain.script;

public interface ScriptWriter {

	void appendLine(String line);

	void defineFunction(String name);

	void defineThread(String name);

	void whileTrue();

	void ifCondition(String expression);

	void elseIfCondition(String expression);

	void assign(String variable, String expression);

	void sleep(double seconds);

	void end();
}
