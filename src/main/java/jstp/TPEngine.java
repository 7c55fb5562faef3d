/*
 * Turns a template that mixes literal text with <% code %> and <%= expression %> blocks into
 * JavaScript, then runs it with Rhino and streams the result to an output stream.
 * convertToJSSource builds the script in codeBuffer and keeps literal text in the strings list.
 * init sets up the Context and a scope holding out, strings and the caller's objects, and
 * transform ties these steps together before leaving the Context. The static engine field lets the
 * static write and get reach the running instance, and scripts can also be compiled to Java class
 * bytes captured through storeClass.
 */
package jstp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.ClassRepository;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TPEngine implements ClassRepository {
//Java 
	OutputStream outs=null;
	StringBuffer codeBuffer = null;
	/**
	 * Literal text chunks, referenced from the generated script by position as strings.get(i).
	 */
	ArrayList strings = new ArrayList();
	Hashtable objectsMap;
	CodeWriter cw = null;
	byte [] compiledByteCode = null;
	Script compiledScript = null;
	static TPEngine engine = null;
	//JS
	Context oldCtx = null;
	Context jsCtx = null;
	ScriptableObject scope = null;
	
//================================================================================
	public TPEngine () {
	}
//================================================================================
	void appendCode(String code){
		if (code.length() == 0) return;
		codeBuffer.append(code);		
		codeBuffer.append("\n");
	}
//================================================================================
	void appendExp(String exp){
		if (exp.length() == 0) return;
		codeBuffer.append("out.write(");
		codeBuffer.append(exp);
		codeBuffer.append(");\n");
	}
//================================================================================
	void appendText(String text){
		if (text.length() == 0) return;
		// The index is the list size before adding, so the first chunk gets 0, the next 1, and so
		// on.
		int index = strings.size();
		strings.add(text);
		codeBuffer.append("out.write(");
		codeBuffer.append("strings.get("+index+")");
		codeBuffer.append(");\n");
	}
	
//================================================================================
	public byte[] compileToJavaByteCode(String code, String targetPackage,
			String targetClassName, String superClassName) throws Exception {
		// Optimization level 0 makes Rhino generate a Java class, which is handed to storeClass
		// through the repository set below; the finally block returns to interpreted mode. init
		// must have run first so that jsCtx is set.
		jsCtx.setOptimizationLevel(0);
		jsCtx.setTargetPackage(targetPackage);
		jsCtx.setTargetClassFileName(targetClassName);
		jsCtx.setClassRepository(this);
		// Reset first so a superclass from an earlier call does not carry over.
		jsCtx.setTargetExtends(null);
		if (superClassName != null) {
			jsCtx.setTargetExtends(Class.forName(superClassName));
		}
		try {
			compiledScript = jsCtx.compileReader(scope, new StringReader(code), "main", 1, null);
		} finally {
			jsCtx.setOptimizationLevel(-1);
		}
		return compiledByteCode;
	}
//================================================================================
	public Class compileToJavaClass(String code, String targetPackage, String targetClassName) throws Exception{
		compileToJavaByteCode(code, targetPackage, targetClassName, null);
		return compiledScript.getClass();
	}
//================================================================================
	public boolean storeClass(String className, byte[] classFile, boolean isTopLevel) {
		// Only the top-level class bytes are kept; bytes for any other class are dropped.
		if (isTopLevel) compiledByteCode = classFile;
		return true;
	}
//================================================================================
	void convertToJSSource(InputStream is) throws Exception {
		// Example: "a<%=x%>b<% y++ %>" yields out.write(strings.get(0)); out.write(x);
		// out.write(strings.get(1)); and then the line y++, assuming strings started empty. An
		// unclosed <% throws with its start position.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copy(is, baos);
		baos.close();
		String src = baos.toString("utf-8");
		codeBuffer = new StringBuffer();
		int idx = 0;
		int oidx = idx;
		int tagIdx = idx;
		boolean bExpressionOnly;
		for(;;){				
			oidx = idx;
			idx = find(src,idx,"<%");
			tagIdx = idx;
			if (idx == -1){
				appendText(src.substring(oidx));
				break;
			}else {
				appendText(src.substring(oidx,idx));
				idx += 2;
				bExpressionOnly = false;
				// "<%=" marks an expression whose value is written out
				if (src.charAt(idx)=='='){
					bExpressionOnly = true;	
					idx ++;					
				}
				oidx = idx;
				idx = find(src,idx,"%>");
				if (idx == -1){
					throw new Exception("unmatched <% at index " + tagIdx);
				}else{
					if(bExpressionOnly) 
						appendExp(src.substring(oidx,idx));
					else 
						appendCode(src.substring(oidx,idx));
				}
				idx += 2;
				continue;
			}
		} 
	}
//================================================================================
	static int find(String src, int idx, String token) {
		// Returns the absolute position of token at or after idx, or -1; an idx past the end also
		// gives -1.
		if (idx > src.length()) return-1;
		String s = src.substring(idx);
		int i = s.indexOf(token);
		if (i == -1) return -1;
		else return idx + i;
	}
//================================================================================
	static void copy(InputStream is, OutputStream os) throws Exception{
		int cnt=0;
		byte [] b = new byte[4096];
		while ((cnt = is.read(b))>0) {
			os.write(b,0,cnt);
		}
		os.flush();
	}
//================================================================================
	void init(){
		// Enters a Context for the current thread; exit() must later be called on the same thread.
		jsCtx = Context.enter();
		jsCtx.setGeneratingDebug(true);
		jsCtx.setOptimizationLevel(-1);
		scope = new NativeObject();
		jsCtx.initStandardObjects(scope);
		
		cw = new CodeWriter();

		scope.put("out", scope, cw);
		// Scripts reach the Java list itself, so strings.get(i) in the generated code reads the
		// chunks stored by appendText.
		scope.put("strings",scope,Context.toObject(strings,scope));

		if (objectsMap != null) {
			Enumeration enu = objectsMap.keys();
			while (enu.hasMoreElements()) {
				Object key = enu.nextElement();
				Object value = objectsMap.get(key);
				Scriptable sc_obj = Context.toObject(value, scope);
				// Each caller object is bound under the text of its key.
				scope.put(key.toString(), scope, sc_obj);
			}	
		}
	}
//================================================================================
public void initObjects(Hashtable objectsMapArg){
		objectsMap = objectsMapArg;
		init();
	}

//================================================================================
	static String decode(String arg) {
		StringBuffer res = new StringBuffer();
		int max = arg.length();
		for (int i = 0; i < max; i++) {
			char c = arg.charAt(i);
			// Replaces each newline with a backslash-r-backslash-n escape written as literal text
			// and drops every carriage return, so a CR LF line break becomes those four
			// characters.
			if (c =='\n')res.append("\\r\\n");
			else if (c == '\r');
			else res.append(c);
		}
		return res.toString();
	}
	Object execute(Reader code) throws Exception{

		try {
			return jsCtx.evaluateReader(scope, code, "main", 1, null);
		} finally {
			code.close();
		}		
	}
//================================================================================
public Object execute( String code) throws Exception{
	return jsCtx.evaluateString(scope, code,"main",1,null);
}
public Object execute( Scriptable scriptScope, String code) throws Exception{
	return jsCtx.evaluateString(scriptScope, code,"main",1,null);
}

//================================================================================
	void exit(){
 		scope = null;
 		jsCtx = null;
 		Context.exit();
	}
//================================================================================
	public void transform(InputStream is, OutputStream os) throws Exception{
		// Set before running so the static write and get act on this instance.
		engine = this;
			convertToJSSource(is);
			// Objects passed to initObjects are already bound; otherwise init reuses the last
			// stored map, since exit() clears jsCtx after every run.
			if (jsCtx == null) init();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			cw.setOS(bos);
			outs = bos;
			try{
				execute(codeBuffer.toString());
			} finally {
				// The buffered output is flushed, with flush errors ignored, and the Context is
				// left even if the script fails; the caller's stream itself stays open.
				try{
					bos.flush();
				}catch(Exception exx){}
				exit();
			}
	}
//----------------------------------------------------------------------
public static void write (Scriptable s) throws Exception{
		// Relies on transform having set engine, and writes straight to its buffered stream as
		// UTF-8.
		engine.outs.write(Context.toString(s).getBytes("utf-8"));
	}
//----------------------------------------------------------------------
public static String get(int i){
		return (String)engine.strings.get(i);
	}
}
