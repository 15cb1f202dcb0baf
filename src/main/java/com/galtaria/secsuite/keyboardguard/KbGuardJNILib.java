/*
 * Wraps a native library behind one integer session id. The constructor gets the id from
 * initNativeSession, and each public method except isRoot passes that id to its matching native
 * method along with its own arguments. Setters forward values into the session, and getters return
 * what the native side reports for it. The id is released through dispose. isRoot is static, does
 * not touch the session, and decides only by probing for su.
 */
package com.galtaria.secsuite.keyboardguard;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

public class KbGuardJNILib {
	/**
	 * Handle shared by every wrapper call; it stays -1 until the constructor assigns the id
	 * returned by initNativeSession.
	 */
	private int session = -1;
	private String name = null;
	//加载keyboardGuard库
	static {
		// Runs once when the class is first loaded, so the native methods are bound before any
		// instance can call them; a missing library makes class loading fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("keyboardGuard");
	}

	/* 
		native接口 
	*/  // 生成session
	private native int initNativeSession(Context ctx, String name);
	private native void disposeNativeSession(int sessionId);
	// 获取版本号
	private native long getNativeVersion(int sessionid);

	private native int getNativeVerify(int sessionid);
	private native String getNativeLastErrorCode(int sessionid);
	
	/////////////////获取加密结果接口////////////////////////////////
	private native String getNativeEncResult(int sessionid);
	
	private native String getNativeChecksum(int sessionid, int level);
	
	
	///////设置加密筛选////////////////////////////////////////
	private native void setNativeDictFilter(int sessionid, String dict);
	
	/////加密输入NONCE////////////////////////////////////////
	private native void setNativeNonce(int sessionId, String nonce);
	
	////////输入密码的最大长度////////////////////////////////
	private native void setNativeMaxLength(int sessionId, int maxlength);
	
	///////////输入密码的最小长度/////////////////////////////
	private native void setNativeMinLength(int sessionId, int minlength);
	
	//////设置密码复杂度/////////////////////////////////////
	private native void setNativeRegex(int sessionId, String regex);
	
	//////设置RSA公钥/////////////////////////////////////
	private native boolean setNativePublicKeyDER(int sessionId, String publicKeyDer);
	
	//////返回密码复杂度/////////////////////////////////////
	private native int getNativeComplexLevel(int sessionId);	
	
	//////返回密码长度/////////////////////////////////////
	private native int getNativeLength(int sessionId);	
	
	//////设置加密算法/////////////////////////////////////
	private native void setNativeAlgorithmMode(int sessionId, int Mode);	
	
	//////sync KBProtocol/////////////////////////////////////
	private native boolean syncNativeKBProtocol(int sessionId, String KBP);
	
	//////push ch/////////////////////////////////////
	private native int putNativeChar(int sessionId, String ch);
	
	//////del ch/////////////////////////////////////
	private native int delNativeLastChar(int sessionId);
	
	//////password & ecdittext clear/////////////////////////////////////
	private native void clearNativeAllChar(int sessionId);
	
	//////设置license/////////////////////////////////////
	private native boolean setNativeLicense(int sessionId, String license);
	private native	String getNativeKBProtocol(int sessionId);
	private native  String	getNativeDeviceInfo(int sessionId);

    
    public KbGuardJNILib(Context ctx, String mname){
    	// The session is created before name is stored, and the returned int is kept without
    	// inspection, so later calls use whatever id the native side gave.
    	session = this.initNativeSession(ctx, mname);
    	name = mname;
    }
    
    public String getName(){
    	return name;
    }
    
    //对象销毁
    public void dispose() {
    	// Passes the stored id to the native release; the session field keeps its value
    	// afterwards.
    	disposeNativeSession(session);
    }
    
    // 获取版本号
    public long getVersion() {
    	return getNativeVersion(session);
    }
    
    // 验签
    public int verify(){
    	return getNativeVerify(session);
    }    

    // 判断设备是否root
    public static boolean isRoot(){
    	// Static, so it works without a session; the answer depends only on whether a su shell
    	// starts and exits with status 0.
    	return checkSuAccess();
    }
    
  //检查系统是否root
    private static 
    synchronized boolean checkSuAccess() { 
      Process process = null;
      DataOutputStream os = null;
      try {
        // If su cannot be launched, exec throws and the catch below returns false.
        process = Runtime.getRuntime().exec("su");//切换到root帐号
        os = new DataOutputStream(process.getOutputStream());
        // Sending exit ends the shell at once, so waitFor returns promptly; exit status 0 means su
        // granted a shell and gives true, and any other status gives false.
        os.writeBytes("exit\n");
        os.flush();
        int ecvalue=process.waitFor();

        if(ecvalue==0){
          return true;
        }else{
          return false;
        } 
      } catch (Exception e) {
          // Any exception, including an interrupted waitFor, is reported as not rooted.
          return false;
      } finally {
    	  // Runs on every path: it closes the stream and destroys the process, and any exception
    	  // here is only printed, leaving the value already chosen unchanged.
    	  try {
    		  if (os != null) {
    			  os.close();
    		  }
    		  process.destroy();
          } catch (Exception e) {
              e.printStackTrace();
          }
      } 
    }
 
    // 获取错误码 
    public String getLastErrorCode() {
    	return getNativeLastErrorCode(session);
    }
	// 获取加密结果
	public String getEncResult() throws UnsupportedEncodingException {
		return getNativeEncResult(session);
	}
	
	public String getChecksum(int level){
		// level is passed straight through, and its meaning is decided by the native side.
		return getNativeChecksum(session, level);
	}
	
	////////////////////设置加密筛选/////////////////////////////
	public void setDictFilter(String dict){
		setNativeDictFilter(session, dict);
	}
	
	////////////////////输入加密随机数nonce/////////////////////////////
	public void setNonce(String nonce){
		setNativeNonce(session, nonce);
	}
	
	////////////////////输入加密密码的最大长度/////////////////////////////
	public void setMaxLength(int maxLength){
		setNativeMaxLength(session, maxLength);
	}
	
	////////////////////输入加密密码的最小长度/////////////////////////////
	public void setMinLength(int minLength){
		setNativeMinLength(session, minLength);	
	}
	
	////////////////////设置密码复杂度/////////////////////////////
	public void setRegex(String Regex){
		setNativeRegex(session, Regex);	
	}
	
	////////////////////设置RSA公钥/////////////////////////////
	public boolean setpublicKeyDER(String publicKeyDer) {
    	// Returns the native side's boolean result for the key it was given.
    	return setNativePublicKeyDER(session, publicKeyDer);
    }
	
	////////////////////返回输入密码的复杂度/////////////////////////////
	public int getComplexLevel(){
		return getNativeComplexLevel(session);
	}
	
	////////////////////license/////////////////////////////
	public boolean setLicense(String License){
		return setNativeLicense(session, License);
	}
	
	////////////////////设置加密算法/////////////////////////////
	public void setAlgorithmMode(int mode){
		setNativeAlgorithmMode(session,mode);
	}
	
	////////////////////返回KB protocol/////////////////////////////
	public String getKbProtocol(){
	    return getNativeKBProtocol(session);
	}
	public boolean syncKBProtocol(String kbp){
	    return syncNativeKBProtocol(session, kbp);
	}
	public int getLength(){
	    return getNativeLength(session);
	}
	public void pushPwdChar(String ch){
	    // The int returned by the native call is discarded, both here and in popPwdChar.
	    putNativeChar(session, ch);
	}
	public void popPwdChar(){
	    delNativeLastChar(session);
	}
	public void setPwdEidtextClear(){
	    clearNativeAllChar(session);
	}
	public String getDeviceInfo(){
	    return getNativeDeviceInfo(session);
	}
}
