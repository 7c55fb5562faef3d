/*
 * Holds one name and type pair of strings, read back through getters.
 */
package jstp;

class Param {
	String name, type;

	Param(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
