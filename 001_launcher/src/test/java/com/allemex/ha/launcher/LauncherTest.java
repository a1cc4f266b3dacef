/*
 * Tests the launcher in two ways. One test runs it as a separate JVM in a temporary folder that
 * holds two versions of a marker bundle. Files left by MarkerActivator then show which version was
 * started and stopped, and at which start level. The other tests call the private static methods
 * updateBundlePath and generateBundleList through reflection on hand-built Properties, and sort
 * names with BundleVersionComparator. writeBundle builds each test bundle from a manifest plus the
 * compiled MarkerActivator class.
 */
package com.allemex.ha.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

	/**
	 * Each test gets a fresh root folder that is deleted afterwards; the first test uses it as the
	 * child process's working folder, so relative paths in config.ini and the marker files land
	 * there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsTheNewestBundleAtItsLevelAndStopsItOnExit() throws Exception {
		File dir = tmp.getRoot();
		File bundles = new File(dir, "bundles");
		bundles.mkdir();
		// As text "1.2.0" sorts after "1.10.0", so this pair shows whether the launcher compares
		// versions numerically when it picks the newest jar.
		writeBundle(new File(bundles, "marker-1.2.0.jar"), "1.2.0");
		writeBundle(new File(bundles, "marker-1.10.0.jar"), "1.10.0");
		// The launcher must expand ${dir} to "bundles", resolve "marker" to one of the
		// marker-*.jar files, install it at start level 3 and start it.
		Files.write(new File(dir, "config.ini").toPath(), Arrays.asList(
				"dir=bundles", "org.osgi.framework.storage=storage", "osgi.bundles=${dir}/marker@3:start"));

		// Uses the same java executable and class path as the test, so the launcher and the OSGi
		// framework classes are found; all output goes to out.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Launcher.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		try {
			File started = new File(dir, "started-1.10.0@3");
			// Polls every 100 ms, up to 300 times (about 30 seconds), for the marker file.
			for (int i = 0; i < 300 && !started.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(started.exists());
			assertFalse(new File(dir, "started-1.2.0@3").exists());
		} finally {
			p.destroy(); // SIGTERM runs the shutdown hook
			// The return value is ignored, so a hook that does not finish in time shows up as the
			// missing stopped file below.
			p.waitFor(30, TimeUnit.SECONDS);
		}
		assertTrue(new File(dir, "stopped-1.10.0@3").exists());
	}

	@Test
	public void expandsReferencesAlsoInsideExpandedValues() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("root", "/opt");
		// dir itself holds a reference, so expanding bundles needs a second pass: ${dir} becomes
		// "${root}/plugins", then "/opt/plugins"; ${missing} has no property and becomes empty.
		prop.setProperty("dir", "${root}/plugins");
		prop.setProperty("bundles", "${dir}/a@2:start,${missing}b");
		Method m = Launcher.class.getDeclaredMethod("updateBundlePath", Properties.class);
		m.setAccessible(true);
		m.invoke(null, prop);
		assertEquals("/opt/plugins/a@2:start,b", prop.getProperty("bundles"));
		assertEquals("/opt/plugins", prop.getProperty("dir"));
	}

	@Test
	public void parsesLevelStartInstallAndSkippedEntries() throws Exception {
		File dir = tmp.getRoot();
		for (String name : new String[] { "a-1.0.jar", "b-1.0.jar", "c-1.0.jar", "d-1.0.jar" }) {
			new File(dir, name).createNewFile();
		}
		// Canonical path plus a trailing slash makes every entry an absolute name.
		String d = dir.getCanonicalPath() + "/";
		Properties prop = new Properties();
		// The entries are: a at level 2 started, b at level 6 installed only, c commented out with
		// #, d with no level or action, none with no matching file, and a trailing empty entry.
		prop.setProperty("osgi.bundles", d + "a@2:start, " + d + "b@6:install, #" + d + "c@9:start, " + d + "d, "
				+ d + "none@1:start, ");
		ArrayList<Launcher.BundleSetting> list = new ArrayList<Launcher.BundleSetting>();
		Method m = Launcher.class.getDeclaredMethod("generateBundleList", Properties.class, ArrayList.class);
		m.setAccessible(true);
		// The expected 6 equals the highest level among the kept entries (2, 6 and 4).
		assertEquals(6, m.invoke(null, prop, list));
		assertEquals(3, list.size());
		// The bare name "a" resolves to the existing file a-1.0.jar.
		assertEquals(d + "a-1.0.jar", list.get(0).filename);
		assertEquals(2, list.get(0).startlevel);
		assertTrue(list.get(0).started);
		assertEquals(6, list.get(1).startlevel);
		assertFalse(list.get(1).started);
		// d had no level, so it gets 4 and is not started.
		assertEquals(4, list.get(2).startlevel);
		assertFalse(list.get(2).started);
	}

	@Test
	public void ordersVersionsNewestFirst() {
		// The names mix "-" and "_" separators, two- and three-part versions, text qualifiers and
		// no version at all.
		List<String> names = new ArrayList<String>(Arrays.asList("foo-1.2.jar", "foo-1.10.0.a.jar", "foo.jar",
				"foo-1.10.0.b.jar", "foo_2.0.1.jar", "foo-1.2.3.jar"));
		Collections.sort(names, new Launcher.BundleVersionComparator());
		// Expected order: 2.0.1 first, then 1.10.0 with qualifier b before a, then 1.2.3 before
		// 1.2, and the unversioned foo.jar last.
		assertEquals(Arrays.asList("foo_2.0.1.jar", "foo-1.10.0.b.jar", "foo-1.10.0.a.jar", "foo-1.2.3.jar",
				"foo-1.2.jar", "foo.jar"), names);
	}

	/**
	 * Writes a jar whose manifest makes it an OSGi bundle named "marker" with the given version
	 * and MarkerActivator as activator; the class bytes are copied from the test class path, so
	 * each bundle carries its own copy of the class.
	 */
	private void writeBundle(File jar, String version) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "marker");
		a.putValue("Bundle-Version", version);
		a.putValue("Bundle-Activator", MarkerActivator.class.getName());
		// Lists the packages the activator needs at runtime, for BundleActivator and
		// BundleStartLevel.
		a.putValue("Import-Package", "org.osgi.framework,org.osgi.framework.startlevel");
		String cls = MarkerActivator.class.getName().replace('.', '/') + ".class";
		OutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
		try {
			((JarOutputStream) out).putNextEntry(new JarEntry(cls));
			InputStream in = getClass().getClassLoader().getResourceAsStream(cls);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		} finally {
			out.close();
		}
	}
}
