/*
 * Acts as a JavaScript function object bound to the script name out. Its only property, write,
 * resolves to this same object, so a script call out.write(x) lands in call(). call converts its
 * first argument to a string and writes it as UTF-8 bytes to the stream set by setOS, which must
 * be set before any script runs. Other property reads and writes are ignored or report not found.
 */
package jstp;

import java.io.OutputStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class CodeWriter implements Function {

	/**
	 * Shared empty id list, so scripts enumerating this object see no properties.
	 */
	static Object[] ids = new Object[0];

	Scriptable parent;

	Scriptable proto;

	private OutputStream os;

//------------------------------------------------------------------------	
	public Object get(String name, Scriptable start) {
		// Returning this for write makes out.write evaluate to the same object, whose call() does
		// the writing.
		if (name.equals("write"))
			return this;
		return NOT_FOUND;
	}

	public Scriptable getPrototype() {
		return proto;
	}

	public Scriptable getParentScope() {
		return parent;
	}

	public boolean has(String name, Scriptable start) {
		return name.equals("write");
	}

	public Object[] getIds() {
		return ids;
	}

	void log(String arg) {
		char[] chars = arg.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			java.lang.System.out.println(String.valueOf(c) + " "
					+ (int) c);
		}
		java.lang.System.out.println("");
	}

	public void put(String name, Scriptable start, Object value) {
	}

	public void put(int index, Scriptable start, Object value) {
	}

	public void delete(String name) {
	}

	public void delete(int index) {
	}

	public boolean has(int index, Scriptable start) {
		return false;
	}

	public Object get(int index, Scriptable start) {
		return NOT_FOUND;
	}

	public String getClassName() {
		return "CodeWriter";
	}

	public Object getDefaultValue(Class hint) {
		return "[object CodeWriter]";
	}

	public boolean hasInstance(Scriptable instance) {
		for (Scriptable proto = instance.getPrototype(); proto != null; proto = proto
				.getPrototype())
			if (proto.equals(this))
				return true;
		return false;
	}

	public void setParentScope(Scriptable parent) {
		this.parent = parent;
		throw new UnsupportedOperationException(
				"Method setParentScope() not yet implemented.");
	}

	public void setPrototype(Scriptable prototype) {
		proto = prototype;
	}

	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) throws JavaScriptException {
		try {

			// Only the first argument is written; any exception, including a call with no
			// argument, is rethrown as a script error.
			myWrite(Context.toString(args[0]));
			return null;
		} catch (Exception ex) {
			throw new JavaScriptException(ex.toString());
		}
	}

	public Scriptable construct(Context cx, Scriptable scope, Object[] args)
			throws JavaScriptException {
		return null;
	}

	public void myWrite(String arg) throws Exception {
		os.write(arg.getBytes("utf-8"));
	}

	void setOS(OutputStream os) {
		this.os = os;
	}
}
