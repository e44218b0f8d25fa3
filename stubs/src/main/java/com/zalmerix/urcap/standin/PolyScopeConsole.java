// Stand-in for PolyScope, the robot's screen that hosts URCaps: a plain console, not the real host.
// It starts Apache Felix, installs and starts the bundle jar, takes the node services that the bundle
// registered, binds each node page's inputs to the node's @Input fields and methods, and joins the
// installation's and the program nodes' scripts into one URScript program.
package com.zalmerix.urcap.standin;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolyScopeConsole implements URCapAPI {

	private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final InstallationNodeService installationService;
	private final InstallationNodeContribution installation;
	private final Map<String, ProgramNodeService> services = new LinkedHashMap<>();
	private final List<ProgramNodeContribution> program = new ArrayList<>();
	private final PrintStream out;

	private Object screen;
	private Runnable closeScreen;
	private final Map<String, Object> inputs = new LinkedHashMap<>();

	public PolyScopeConsole(InstallationNodeService installationService, List<ProgramNodeService> programServices, PrintStream out) {
		this.installationService = installationService;
		this.installation = installationService.createInstallationNode(this, new Model());
		for (ProgramNodeService service : programServices) {
			services.put(service.getId(), service);
		}
		this.out = out;
	}

	/** Arguments: the bundle jar. Commands come from standard input, one a line. */
	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]).getAbsoluteFile();
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.ur.urcap.api.contribution,com.ur.urcap.api.domain,"
				+ "com.ur.urcap.api.domain.data,com.ur.urcap.api.domain.script,com.ur.urcap.api.ui.annotation,com.ur.urcap.api.ui.component");
		config.put(Constants.FRAMEWORK_STORAGE, jar.getParent() + "/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix felix = new Felix(config);
		felix.start();
		BundleContext context = felix.getBundleContext();
		context.installBundle(jar.toURI().toString()).start();
		List<ProgramNodeService> programServices = new ArrayList<>();
		for (ServiceReference<ProgramNodeService> reference : context.getServiceReferences(ProgramNodeService.class, null)) {
			programServices.add(context.getService(reference));
		}
		InstallationNodeService installationService = context.getService(context.getServiceReference(InstallationNodeService.class));
		PolyScopeConsole console = new PolyScopeConsole(installationService, programServices, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			console.command(line);
		}
		felix.stop();
		felix.waitForStop(0);
	}

	public void command(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		String argument = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "":
			break;
		case "installation":
			open(installation, installation::openView, installation::closeView, installationService.getHTML());
			inputs.forEach((id, input) -> out.println(id + ": " + input));
			break;
		case "add":
			ProgramNodeService service = services.get(argument);
			if (service == null) {
				out.println("unknown node id: " + argument);
				break;
			}
			ProgramNodeContribution node = service.createNode(this, new Model());
			program.add(node);
			open(node, node::openView, node::closeView, service.getHTML());
			out.println("added: " + node.getTitle());
			break;
		case "set":
			if (!(inputs.get(argument) instanceof Text)) {
				out.println("no text field on this screen: " + argument);
				break;
			}
			change(() -> ((Text) inputs.get(argument)).setText(words.length > 2 ? words[2] : ""));
			out.println(argument + ": " + inputs.get(argument));
			break;
		case "select":
			if (!(inputs.get(argument) instanceof Radio)) {
				out.println("no radio button on this screen: " + argument);
				break;
			}
			change(((Radio) inputs.get(argument))::setSelected);
			out.println(argument + ": " + inputs.get(argument));
			break;
		case "run":
			Script script = new Script();
			script.defineFunction("program");
			installation.generateScript(script);
			for (ProgramNodeContribution programNode : program) {
				out.println(programNode.getTitle());
				programNode.generateScript(script);
			}
			script.end();
			out.print(script.text);
			break;
		default:
			out.println("unknown command: " + words[0]);
		}
	}

	@Override
	public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNodeType) {
		return installationNodeType.cast(installation);
	}

	/** Leaves the open screen, and opens the node's page with its inputs bound to the node's @Input fields. */
	private void open(Object node, Runnable openView, Runnable closeView, InputStream html) throws Exception {
		if (closeScreen != null) {
			closeScreen.run();
		}
		screen = node;
		closeScreen = null;
		inputs.clear();
		if (html == null) {
			out.println("missing page: " + node.getClass().getName() + " has no HTML");
			return;
		}
		// Only input tags with double-quoted attributes are read here; other elements that URCap
		// HTML pages use, such as select lists, get no component.
		Matcher tag = INPUT.matcher(new String(html.readAllBytes(), StandardCharsets.UTF_8));
		while (tag.find()) {
			Map<String, String> attributes = new HashMap<>();
			for (Matcher attribute = ATTRIBUTE.matcher(tag.group(1)); attribute.find();) {
				attributes.put(attribute.group(1), attribute.group(2));
			}
			// Any input whose type is not radio becomes a text field here, whereas the URCap API
			// gives check boxes and buttons their own component types.
			inputs.put(attributes.get("id"), "radio".equals(attributes.get("type")) ? new Radio(attributes.get("name")) : new Text());
		}
		for (Field field : node.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(Input.class)) {
				field.setAccessible(true);
				field.set(node, inputs.get(field.getAnnotation(Input.class).id()));
			}
		}
		openView.run();
		closeScreen = closeView;
	}

	/** Makes the change, then sends ON_CHANGE to the @Input methods of each input whose value it changed. */
	private void change(Runnable change) throws Exception {
		Map<String, String> before = new HashMap<>();
		inputs.forEach((id, input) -> before.put(id, input.toString()));
		change.run();
		for (Method method : screen.getClass().getDeclaredMethods()) {
			Input input = method.getAnnotation(Input.class);
			if (input != null && inputs.containsKey(input.id()) && !before.get(input.id()).equals(inputs.get(input.id()).toString())) {
				method.setAccessible(true);
				method.invoke(screen, (InputEvent) () -> InputEvent.EventType.ON_CHANGE);
			}
		}
	}

	private static class Text implements InputTextField {
		private String text = "";

		@Override
		public String getText() {
			return text;
		}

		@Override
		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private class Radio implements InputRadioButton {
		private final String group;
		private boolean selected;

		Radio(String group) {
			this.group = group;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public void setSelected() {
			for (Object input : inputs.values()) {
				if (input instanceof Radio && ((Radio) input).group.equals(group)) {
					((Radio) input).selected = false;
				}
			}
			selected = true;
		}

		@Override
		public String toString() {
			return selected ? "selected" : "not selected";
		}
	}

	/** Keeps one node's values by key. */
	private static class Model implements DataModel {
		/**
		 * Values live only in this map while the console runs; PolyScope saves a node's data model
		 * with the installation or program and restores it on load.
		 */
		private final Map<String, Object> values = new HashMap<>();

		@Override
		public Double get(String key, Double defaultValue) {
			return (Double) values.getOrDefault(key, defaultValue);
		}

		@Override
		public String get(String key, String defaultValue) {
			return (String) values.getOrDefault(key, defaultValue);
		}

		@Override
		public void set(String key, Double value) {
			values.put(key, value);
		}

		@Override
		public void set(String key, String value) {
			values.put(key, value);
		}
	}

	/** Writes URScript lines, two spaces deeper inside each def, thread, while and if block. */
	private static class Script implements ScriptWriter {
		private final StringBuilder text = new StringBuilder();
		private int depth;

		@Override
		public void appendLine(String line) {
			text.append("  ".repeat(depth)).append(line).append('\n');
		}

		private void open(String line) {
			appendLine(line);
			depth++;
		}

		@Override
		public void defineFunction(String name) {
			open("def " + name + "():");
		}

		@Override
		public void defineThread(String name) {
			open("thread " + name + "():");
		}

		@Override
		public void whileTrue() {
			open("while (True):");
		}

		@Override
		public void ifCondition(String expression) {
			open("if " + expression + ":");
		}

		@Override
		public void elseIfCondition(String expression) {
			depth--;
			open("elif " + expression + ":");
		}

		@Override
		public void assign(String variable, String expression) {
			appendLine(variable + " = " + expression);
		}

		@Override
		public void sleep(double seconds) {
			appendLine("sleep(" + seconds + ")");
		}

		@Override
		public void end() {
			depth--;
			appendLine("end");
		}
	}
}
