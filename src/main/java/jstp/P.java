/*
 * Returns two fixed non-ASCII strings; main exposes it to scripts as p.
 */
package jstp;

class P{


	public String getP1(){
		return "abc\u00f0\u00fc\u00fei\u00f6\u00e7\u00fd";
	}
	

	public String getP2(){
		return "ABC\u00d0\u00dc\u00de\u00dd\u00d6\u00c7I";
	}
	
}
