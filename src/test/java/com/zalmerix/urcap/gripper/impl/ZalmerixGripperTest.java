package com.zalmerix.urcap.gripper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.zalmerix.urcap.standin.PolyScopeConsole;

import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the Activator as PolyScope would, and drives the registered services through the PolyScope
 * stand-in's console.
 */
public class ZalmerixGripperTest {

	private final List<Object[]> registered = new ArrayList<>();
	private final List<ProgramNodeService> programServices = new ArrayList<>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PolyScopeConsole console;

	@Before
	public void startBundle() throws Exception {
		// The handler returns null for every call, since the add result is discarded either way,
		// so a context method with a primitive return type would throw a NullPointerException if
		// start called it.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (proxy, method, args) -> registered.add(args) ? null : null);
		new Activator().start(context);
		InstallationNodeService installationService = null;
		for (Object[] registration : registered) {
			// Recordings are read as registerService arguments, with the service class at index 0
			// and the service at index 1; if no installation service is found, the console
			// constructor fails on null.
			if (registration[0] == ProgramNodeService.class) {
				programServices.add((ProgramNodeService) registration[1]);
			} else if (registration[0] == InstallationNodeService.class) {
				installationService = (InstallationNodeService) registration[1];
			}
		}
		console = new PolyScopeConsole(installationService, programServices, new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	private String run(String... commands) throws Exception {
		// Clearing the buffer first makes each run return only its own commands' output, which the
		// second run in the release test depends on.
		out.reset();
		for (String command : commands) {
			console.command(command);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void activatorRegistersOneInstallationAndTwoProgramServices() {
		// The count covers every call recorded on the context, not only registrations.
		assertEquals(3, registered.size());
		assertEquals(2, programServices.size());
		assertNotEquals(programServices.get(0).getId(), programServices.get(1).getId());
	}

	@Test
	public void installationSettingsSetTheMonitorsDeadBand() throws Exception {
		String program = run("installation", "set parmGripThreshold 60", "set parmGripHysteresis 10", "run");
		// With threshold 60 and hysteresis 10, the test expects the lost branch below 60 − 10 =
		// 50.0 and the gripped branch above 60.0.
		assertTrue(program.contains("      if zalmerixVacuumLvl < 50.0:\n"));
		assertTrue(program.contains("      elif zalmerixVacuumLvl>60.0:\n"));
		assertTrue(program.contains("zalmerixLostCnt = zalmerixLostCnt+1\n"));
		assertTrue(program.contains("zalmerixGrippedCnt = zalmerixGrippedCnt+1\n"));
	}

	@Test
	public void textThatIsNotANumberStoresZero() throws Exception {
		// The last command reopens the installation page, whose fresh text fields start empty, so
		// the 0.0 values printed must come from openView refilling them; hysteresis, never set,
		// also shows 0.0.
		String screen = run("installation", "set parmGripThreshold 60", "set parmGripThreshold sixty", "installation");
		assertTrue(screen.endsWith("parmGripThreshold: 0.0\nparmGripHysteresis: 0.0\n"));
	}

	@Test
	public void gripNodeCallsZalmerixGrip() throws Exception {
		// The node's call sits two spaces deep inside def program(), and the closing end sits at
		// depth zero.
		assertTrue(run("add ZalmerixGripNode", "run").endsWith("\n  ZalmerixGrip()\nend\n"));
	}

	@Test
	public void releaseNodeFollowsTheSelectedButtonBothWays() throws Exception {
		String program = run("add ZalmerixReleaseNode", "select parmBlowoffActive", "run");
		assertTrue(program.contains("\nZalmerix Blow-off activate\n") && program.endsWith("\n  ZalmerixBlowoff(True)\nend\n"));
		// No second add is needed, because the release node's page stays open and select fires its
		// ON_CHANGE method on it.
		program = run("select parmBlowoffInactive", "run");
		assertTrue(program.contains("\nZalmerix Blow-off deactivate\n") && program.endsWith("\n  ZalmerixBlowoff(False)\nend\n"));
	}
}
