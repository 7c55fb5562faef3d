/*
 * Exercises TPEngine end to end through template transforms, direct script execution and
 * compilation of script source to Java classes. Each test builds its engine through engine(),
 * which registers a P instance so scripts can call it as p. transform encodes the template and
 * decodes the output as UTF-8, so text from P compares exactly.
 */
package jstp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;

import org.junit.Test;
import org.mozilla.javascript.Script;

public class TPEngineTest {

	static TPEngine engine() {
		TPEngine engine = new TPEngine();
		// The key becomes the variable name scripts and templates use.
		Hashtable h = new Hashtable();
		h.put("p", new P());
		engine.initObjects(h);
		return engine;
	}

	static String transform(TPEngine engine, String template) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		engine.transform(new ByteArrayInputStream(template.getBytes("utf-8")), os);
		return os.toString("utf-8");
	}

	@Test
	public void transformsTemplateWithLoopAndExpressions() throws Exception {
		TPEngine engine = engine();
		String out = transform(engine, "<% for (var i = 1; i <= 2; i++) { %>f<%= i %>=<%= p.getP1() %>;\n<% } %>end");
		assertEquals("f1=abc\u00f0\u00fc\u00fei\u00f6\u00e7\u00fd;\nf2=abc\u00f0\u00fc\u00fei\u00f6\u00e7\u00fd;\nend", out);
		// A variable set in one scriptlet stays readable in a later expression tag.
		assertEquals("ab2", transform(engine, "a<% x = 2 %>b<%= x %>"));
	}

	@Test
	public void reportsUnmatchedTagAtItsIndex() throws Exception {
		try {
			transform(engine(), "a<%= 1 %>bc <% x = 1; b");
			fail();
		} catch (Exception ex) {
			// The index counts from zero: "a<%= 1 %>bc " is 12 characters, so 12 is where the
			// second, unclosed tag begins.
			assertEquals("unmatched <% at index 12", ex.getMessage());
		}
	}

	@Test
	public void writeFromTemplateLandsInPlace() throws Exception {
		// Static write output lands between the surrounding literal text, and the array [1, 2]
		// comes out as "1,2".
		String out = transform(engine(), "a<% Packages.jstp.TPEngine.write(new String('W')); %>b<% Packages.jstp.TPEngine.write([1, 2]); %>c");
		assertEquals("aWb1,2c", out);
	}

	@Test
	public void executesScriptWithMapObjects() throws Exception {
		assertEquals("ABC\u00d0\u00dc\u00de\u00dd\u00d6\u00c7I!", engine().execute("p.getP2() + '!'"));
	}

	@Test
	public void compilesScriptToJavaClass() throws Exception {
		TPEngine engine = engine();
		String code = "function twice(s) { return s + s; } twice(p.getP2());";
		byte[] bytes = engine.compileToJavaByteCode(code, "gen", "Foo", "org.mozilla.javascript.NativeScript");
		// The first four bytes must be the Java class-file magic number.
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE }, java.util.Arrays.copyOf(bytes, 4));
		Class c = engine.compileToJavaClass(code, "gen", "Bar");
		assertEquals("gen.Bar", c.getName());
		Script script = (Script) c.newInstance();
		// Running the compiled class in the engine's context and scope must equal concatenating
		// getP2 twice.
		assertEquals(new P().getP2() + new P().getP2(), script.exec(engine.jsCtx, engine.scope));
		// Compilation must leave no .class files in the working directory.
		assertEquals(0, new File(".").list((dir, name) -> name.endsWith(".class")).length);
		assertEquals("6", transform(engine, "<%= 2 * 3 %>"));
	}
}
