package com.allemex.ha.launcher;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.startlevel.BundleStartLevel;

/** Packed into the test bundles: leaves a file in the working folder when the bundle starts and stops. */
public class MarkerActivator implements BundleActivator {

	public void start(BundleContext context) throws IOException {
		mark(context, "started");
	}

	public void stop(BundleContext context) throws IOException {
		mark(context, "stopped");
	}

	private void mark(BundleContext context, String what) throws IOException {
		int level = context.getBundle().adapt(BundleStartLevel.class).getStartLevel();
		new File(what + "-" + context.getBundle().getVersion() + "@" + level).createNewFile();
	}
}
