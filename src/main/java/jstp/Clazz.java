/*
 * Holds a class description: its name, base class name, package and an ordered list of Method
 * entries, read back by index from zero to getMethodCount() minus one.
 */
package jstp;

import java.util.Vector;

class Clazz {
	String name;

	String base;

	String pack;

	Vector methods = new Vector();

	Clazz(String name, String base, String pack) {
		this.name = name;
		this.base = base;
		this.pack = pack;
	}

	void add(Method method) {
		methods.add(method);
	}

	public String getBase() {
		return base;
	}

	public Method getMethod(int i) {
		return (Method) methods.get(i);
	}

	public int getMethodCount() {
		return methods.size();
	}

	public String getName() {
		return name;
	}

	public String getPackage() {
		return pack;
	}

	public String toString() {
		return name;
	}

}
