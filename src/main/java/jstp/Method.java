/*
 * Describes a method by name and type, with an ordered list of Param entries read by index from
 * zero to getParamCount() minus one.
 */
package jstp;

import java.util.Vector;

class Method {
	String name, type;

	Vector params = new Vector();

	Method(String name, String type) {
		this.name = name;
		this.type = type;
	}

	void add(Param param) {
		params.add(param);
	}

	public String getName() {
		return name;
	}

	public Param getParam(int i) {
		return (Param) params.get(i);
	}

	public int getParamCount() {
		return params.size();
	}

	public String getType() {
		return type;
	}

}
