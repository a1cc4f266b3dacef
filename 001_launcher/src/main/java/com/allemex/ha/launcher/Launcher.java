/*
 * Boots an OSGi framework from config.ini in the working directory, layered over built-in
 * defaults. main loads the properties, expands ${key} references in them, and copies them over the
 * defaults. It then turns the osgi.bundles entry into BundleSetting records, using
 * BundleVersionComparator to pick one jar per entry. The framework comes from ServiceLoader and is
 * initialised; each bundle is installed with its start level, and the framework is started and
 * raised to the highest level seen. The static fw field is shared with the shutdown hook, which
 * stops the framework.
 */
package com.allemex.ha.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.startlevel.FrameworkStartLevel;

public class Launcher {

	/**
	 * Assigned in main and read by ShutdownHookThread when the JVM exits.
	 */
	static Framework fw = null;

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new ShutdownHookThread());

		
		// prepair defualt configurations
		Map<String, String> configurations = new HashMap<String, String>();
		populateDefaultConfigs(configurations);

		// override by property file
		Properties prop = new Properties();
		loadProperties(prop, "config.ini");
		// Expansion runs before the copy below, so both the framework configuration and the bundle
		// list see expanded values.
		updateBundlePath(prop);

		Enumeration<?> propEnum = prop.propertyNames();
		while (propEnum.hasMoreElements()) {
			String name = propEnum.nextElement().toString();
			// Property file values replace defaults with the same key.
			configurations.put(name, prop.getProperty(name));
		}

		ArrayList<BundleSetting> bundles = new ArrayList<BundleSetting>();
		// Holds the highest start level among bundles that were found, or -1 when none were.
		int max_startlevel = generateBundleList(prop, bundles);

		ServiceLoader<FrameworkFactory> sl = ServiceLoader.load(FrameworkFactory.class);
		// Uses the first provider the ServiceLoader yields.
		FrameworkFactory ff = sl.iterator().next();
		fw = ff.newFramework(configurations);
		try {
			// The bundle context exists only after init, so installation has to come between init
			// and start.
			fw.init();
			BundleContext bc = fw.getBundleContext();
			for (BundleSetting bs : bundles) {
				System.out.println(bs.filename + " " + bs.startlevel + " " + bs.started);
				Bundle b = bc.installBundle("file:" + bs.filename);
				BundleStartLevel bsl = b.adapt(BundleStartLevel.class);
				bsl.setStartLevel(bs.startlevel);
				if (bs.started) {
					// Start only marks the bundle for starting; it activates once the framework
					// start level reaches the bundle's level.
					b.start();
				}
			}

			fw.start();
			FrameworkStartLevel fsl = fw.adapt(FrameworkStartLevel.class);
			// Raising the framework to the highest bundle level lets every marked bundle activate.
			fsl.setStartLevel(max_startlevel);
		} catch (BundleException e) {
			System.err.println("Bundle exception is occurred-----");
			e.printStackTrace();
		} catch (Exception e) {
			System.err.println("Exception is occurred-----");
			e.printStackTrace();
		}

		System.out.println("Launcher is ended");
	}

	private static void populateDefaultConfigs(Map<String, String> configurations) {
		configurations.put("osgi.console", "true");
		configurations.put("org.osgi.framework.storage.clean", "onFirstInit");
		configurations.put("org.osgi.service.http.port", "8888");
		configurations.put("equinox.ds.print", "true");
	}

	private static void loadProperties(Properties prop, String configLocation) {
		FileInputStream fis = null;
		try {
			File f = new File(configLocation);
			// A relative name resolves against the working directory.
			System.out.println("Framwork use the config file at " + f.getCanonicalPath());
			fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
		} catch (IOException e) {
			// A missing or unreadable file leaves prop empty, so only the defaults apply and no
			// bundles are installed.
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int generateBundleList(Properties prop, ArrayList<BundleSetting> bundles) {

		String bundlesConfigString = prop.getProperty("osgi.bundles", "");
		StringTokenizer st = new StringTokenizer(bundlesConfigString, ",");

		int maxStartlevel = -1;
		while (st.hasMoreTokens()) {
			String bundleConfigString = st.nextToken();
			bundleConfigString = bundleConfigString.trim();
			// ignore when starts with #
			if (bundleConfigString.length() == 0 || bundleConfigString.charAt(0) == '#') {
				continue;
			}

			// Entries look like name[@level][:start|:install]; "plugins/foo@3:start" gives groups
			// "plugins/foo", "3", ":start", while "plugins/foo" leaves groups 2 and 3 null. A
			// token with a second @ or letters after @ does not match and is skipped without a
			// message.
			Pattern pattern = Pattern.compile("^([^@]*)(?:@([0-9]*)((:start)|(:install))?)?$");
			Matcher matches = pattern.matcher(bundleConfigString);

			if (matches.find()) {
				String filename = matches.group(1);
				String startlevel = matches.group(2);
				String started = matches.group(3);

				File f = new File(filename);
				File dir = f.getParentFile() != null ? f.getParentFile() : new File(".");
				String[] fileList = dir.list();
				String matchingFilename = null;
				if (fileList != null) {
					ArrayList<String> filenames = new ArrayList<String>();
					for (String name : fileList) {
						// The entry name is a prefix, so "foo" matches "foo-1.2.0.jar" as well as
						// any other file starting with "foo".
						if (name.startsWith(f.getName())) {
							filenames.add(name);
						}
					}

					if (filenames.size() > 0) {
						// The comparator sorts the newest version first, so index 0 is the
						// preferred jar.
						Collections.sort(filenames, new BundleVersionComparator());
						matchingFilename = filenames.get(0);
					}
				}

				if (matchingFilename == null) {
					System.out.println("cannot found " + bundleConfigString);
					continue;
				}

				try {
					BundleSetting bs = new BundleSetting();
					// The canonical path is later turned into a "file:" URL for installBundle.
					bs.filename = new File(dir, matchingFilename).getCanonicalPath();
					System.out.println(bs.filename);

					// keep the default start level when none is given
					if (startlevel != null && startlevel.length() > 0) {
						bs.startlevel = Integer.parseInt(startlevel);
					}
					// The default level 4 also counts towards the maximum.
					if (bs.startlevel > maxStartlevel) {
						maxStartlevel = bs.startlevel;
					}

					// equalsIgnoreCase returns false for null, so ":install" or no suffix leaves
					// the bundle installed only.
					if (":start".equalsIgnoreCase(started)) {
						bs.started = true;
					}
					bundles.add(bs);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return maxStartlevel;
	}

	// expands ${key} references, repeating while replacements still contain references
	private static void updateBundlePath(Properties prop) {
		Set<String> keys = prop.stringPropertyNames();
		boolean needReeval = false;
		do {
			needReeval = false;
			for (String key : keys) {
				String value = prop.getProperty(key);
				Pattern pattern = Pattern.compile("\\$\\{([^}]*)\\}");
				Matcher matches = pattern.matcher(value);
				int index = 0;
				// Starting the search after the inserted text stops a replacement from being
				// rescanned in this pass. Example: a=${b}/x, b=${c}, c=lib gives a "${c}/x" in one
				// pass, flags another pass, and then "lib/x". An unknown key is replaced by an
				// empty string.
				while (matches.find(index)) {
					String replacant = prop.getProperty(matches.group(1), "");
					if (replacant.indexOf("${") != -1) {
						needReeval = true;
					}
					value = value.substring(0, matches.start(0)) + replacant + value.substring(matches.end(0));
					index = matches.start(0) + replacant.length();
					// A fresh matcher is needed because value has changed; the start offset was
					// read from the old match first.
					matches = pattern.matcher(value);
				}
				prop.setProperty(key, value);
			}
		} while (needReeval);
	}

	/**
	 * Orders jar names so that for one base name higher versions come first; differing names fall
	 * back to reverse lexicographic order.
	 */
	static class BundleVersionComparator implements Comparator<String>, Serializable {

		@Override
		public int compare(String o1, String o2) {
			// jar filename format is name-version.jar
			String name1 = null;
			String firstVer1 = null;
			String secondVer1 = null;
			String thirdVer1 = null;
			String fourthVer1 = null;

			String name2 = null;
			String firstVer2 = null;
			String secondVer2 = null;
			String thirdVer2 = null;
			String fourthVer2 = null;

			// "foo-1.2.3.rc.jar" gives name "foo-", versions 1, 2, 3 and "rc"; "foo.jar" gives
			// name "foo" and no versions.
			Pattern pattern = Pattern
					.compile("^(.*?)(?:([0-9]+)(?:\\.([0-9]+)(?:\\.([0-9]+)(?:\\.(.*))?)?)?)?\\.jar$");

			Matcher matches = pattern.matcher(o1);
			// When o1 is not a .jar name, o2 is not parsed either, so both names and versions stay
			// empty and the result is 0.
			if (matches.find()) {
				name1 = matches.group(1);
				firstVer1 = matches.group(2);
				secondVer1 = matches.group(3);
				thirdVer1 = matches.group(4);
				fourthVer1 = matches.group(5);

				matches = pattern.matcher(o2);
				if (matches.find()) {
					name2 = matches.group(1);
					firstVer2 = matches.group(2);
					secondVer2 = matches.group(3);
					thirdVer2 = matches.group(4);
					fourthVer2 = matches.group(5);
				}
			}

			name1 = name1 == null ? "" : name1;
			name2 = name2 == null ? "" : name2;

			if (!name1.equals(name2)) {
				// Stripping one trailing separator makes "foo-" from "foo-1.0.jar" equal "foo"
				// from "foo.jar".
				if (name1.endsWith("-") || name1.endsWith("_")) {
					name1 = name1.substring(0, name1.length() - 1);
				}
				if (name2.endsWith("-") || name2.endsWith("_")) {
					name2 = name2.substring(0, name2.length() - 1);
				}
				if (!name1.equals(name2)) {
					return o2.compareTo(o1);
				}
			}

			// now versions
			int i1 = 0;
			int i2 = 0;
			try {
				// parseInt throws on a null or non-numeric part, so a missing component counts as
				// 0.
				i1 = Integer.parseInt(firstVer1);
			} catch (Exception e1) {
				i1 = 0;
			}
			try {
				i2 = Integer.parseInt(firstVer2);
			} catch (Exception e1) {
				i2 = 0;
			}

			if (i1 != i2) {
				// Reversed difference sorts descending: "foo-2.0.jar" against "foo-1.5.jar"
				// returns 1 - 2 = -1, putting 2.0 first.
				return i2 - i1;
			}

			try {
				i1 = Integer.parseInt(secondVer1);
			} catch (Exception e1) {
				i1 = 0;
			}
			try {
				i2 = Integer.parseInt(secondVer2);
			} catch (Exception e1) {
				i2 = 0;
			}

			if (i1 != i2) {
				return i2 - i1;
			}

			try {
				i1 = Integer.parseInt(thirdVer1);
			} catch (Exception e1) {
				i1 = 0;
			}
			try {
				i2 = Integer.parseInt(thirdVer2);
			} catch (Exception e1) {
				i2 = 0;
			}

			if (i1 != i2) {
				return i2 - i1;
			}

			fourthVer1 = fourthVer1 == null ? "" : fourthVer1;
			fourthVer2 = fourthVer2 == null ? "" : fourthVer2;

			// The qualifier is compared as text, also reversed.
			return fourthVer2.compareTo(fourthVer1);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			// Every instance orders the same way, so any two compare equal; the constant hashCode
			// matches that.
			return obj instanceof BundleVersionComparator;
		}

		@Override
		public int hashCode() {
			return 1;
		}
	}

	static class BundleSetting {
		String filename;
		int startlevel = 4;
		boolean started = false;
	}

	static class ShutdownHookThread extends Thread {
		public void run() {
			try {
				// Reports how many bundles are installed before stopping.
				Bundle bundles[] = Launcher.fw.getBundleContext().getBundles();
				System.err.println(bundles.length + " bundles");
				Launcher.fw.stop();
				// A timeout of 0 waits without limit, so the hook does not return until the
				// framework has stopped.
				Launcher.fw.waitForStop(0);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

}
