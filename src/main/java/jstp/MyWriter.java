/*
 * Writes strings to a stream using the platform default character encoding.
 */
package jstp;

import java.io.OutputStream;

class MyWriter {

	OutputStream os;
	
	public void write(String s) throws Exception {
		os.write(s.getBytes());
	}

}
