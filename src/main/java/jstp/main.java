/*
 * Runs a sample transform. main binds a P object as p, feeds one template file through TPEngine
 * into an output file, appends an end marker and reports the elapsed time. The main class is also
 * a script object that exposes the read-only properties p1, p2 and p3.
 */
package jstp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class main extends ScriptableObject {
    public static int d = 457;


    /**
     * Only p1, p2 and p3 resolve, to v1, v2 and v3; every other name is not found, and has()
     * matches the same three names.
     */
    public Object get(String name,Scriptable start){
    	if (name.equals("p1")) return "v1";
    	else if (name.equals("p2")) return "v2";
    	else if (name.equals("p3")) return "v3";
    	else return NOT_FOUND;
    }
	public boolean has (String name, Scriptable start){
    	if (name.equals("p1")) return true;
    	else if (name.equals("p2")) return true;
    	else if (name.equals("p3")) return true;
    	return false;
	}
	public Object get(int i,Scriptable start){
    	return NOT_FOUND;
	}
	public boolean has (int idx, Scriptable start){
    	return false;
	}
	public String getClassName(){
		return "main";
	}
	
	public static void jsFunction_print(Context ctx, Scriptable scope, Object[] arg) throws IOException{
	}
	
    public String toString() {
        return super.toString() + " at main";
    }
   
	 static public void main(String[] args) throws Exception{
	 	try{
	 	System.err.println("ready. press any key to continue.");
	 	long startTime = System.currentTimeMillis();
	 	TPEngine engine = new TPEngine();
	 	Hashtable h = new Hashtable();
	 	h.put("p", new P());
	 	engine.initObjects(h);
	 	FileInputStream is = new FileInputStream("c://temp//makesource.jsp");
	 	OutputStream os = new FileOutputStream("c://temp//source.java");
	 	engine.transform(is,os);
	 	// transform leaves the stream open, so the marker follows the template output before the
	 	// stream is closed.
	 	os.write(("-- end of file --").getBytes());
	 	os.close();
	 	System.err.println("\n\nok. processed in "+(System.currentTimeMillis() - startTime)+" ms.");
	 	}catch(Exception ex){
	 		ex.printStackTrace();
	 	}
	}
	public static void print(Scriptable js){
		System.out.println("$$"+Context.toString(js)+"$$");
	}
}
