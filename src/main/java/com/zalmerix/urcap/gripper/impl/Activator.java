/*
 * Registers the plugin's services with the OSGi framework when the bundle starts: one installation
 * node service, plus program node services for grip and release. Stopping the bundle runs no code.
 */
package com.zalmerix.urcap.gripper.impl;

import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	public void start(BundleContext context) throws Exception {
		// Each service is registered under its API interface with no extra properties.
		context.registerService(InstallationNodeService.class, new ZalmerixGripperInstallationNodeService(), null);
		context.registerService(ProgramNodeService.class, new ZalmerixGripperGripNodeService(), null);
		context.registerService(ProgramNodeService.class, new ZalmerixGripperReleaseNodeService(), null);
	}
	
	public void stop(BundleContext context) throws Exception {
	}

}
