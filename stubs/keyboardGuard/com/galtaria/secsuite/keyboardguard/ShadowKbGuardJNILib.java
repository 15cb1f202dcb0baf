// 替身：原生库 libkeyboardGuard 拿不到，这个 Robolectric shadow 实现 KbGuardJNILib 的 native 方法，
// 由 robolectric.properties 的 shadows= 挂上。license 永远不通过，加密结果、校验和、验签都被拒。
package com.galtaria.secsuite.keyboardguard;

import android.content.Context;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@Implements(KbGuardJNILib.class)
public class ShadowKbGuardJNILib {
	public static final long VERSION = 1L;
	public static final String LICENSE_ERROR = "E_LICENSE";
	public static final int VERIFY_FAILED = -1;

	private static final Map<Integer, Session> sessions = new HashMap<>();
	private static int nextSession = 1;

	private static class Session {
		final StringBuilder pwd = new StringBuilder();
		String dict;
		int maxLength = Integer.MAX_VALUE;
		int minLength;
		String regex;
		String nonce;
		int mode;
		PublicKey publicKey;
		String kbProtocol = "";
		String lastErrorCode = "0";
	}

	private static Session s(int sessionId) {
		return sessions.get(sessionId);
	}

	@Implementation
	protected int initNativeSession(Context ctx, String name) {
		sessions.put(nextSession, new Session());
		return nextSession++;
	}

	@Implementation
	protected void disposeNativeSession(int sessionId) {
		sessions.remove(sessionId);
	}

	@Implementation
	protected long getNativeVersion(int sessionId) {
		return VERSION;
	}

	// license 不通过，验签失败
	@Implementation
	protected int getNativeVerify(int sessionId) {
		s(sessionId).lastErrorCode = LICENSE_ERROR;
		return VERIFY_FAILED;
	}

	@Implementation
	protected String getNativeLastErrorCode(int sessionId) {
		return s(sessionId).lastErrorCode;
	}

	@Implementation
	protected String getNativeEncResult(int sessionId) {
		s(sessionId).lastErrorCode = LICENSE_ERROR;
		return null;
	}

	@Implementation
	protected String getNativeChecksum(int sessionId, int level) {
		s(sessionId).lastErrorCode = LICENSE_ERROR;
		return null;
	}

	// dict 为允许输入的字符
	@Implementation
	protected void setNativeDictFilter(int sessionId, String dict) {
		s(sessionId).dict = dict;
	}

	@Implementation
	protected void setNativeNonce(int sessionId, String nonce) {
		s(sessionId).nonce = nonce;
	}

	@Implementation
	protected void setNativeMaxLength(int sessionId, int maxLength) {
		s(sessionId).maxLength = maxLength;
	}

	@Implementation
	protected void setNativeMinLength(int sessionId, int minLength) {
		s(sessionId).minLength = minLength;
	}

	@Implementation
	protected void setNativeRegex(int sessionId, String regex) {
		s(sessionId).regex = regex;
	}

	// 只接受 Base64 的 X.509 DER RSA 公钥
	@Implementation
	protected boolean setNativePublicKeyDER(int sessionId, String publicKeyDer) {
		try {
			s(sessionId).publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyDer)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 复杂度：出现的字符种类数（数字、小写、大写、其他）
	@Implementation
	protected int getNativeComplexLevel(int sessionId) {
		String pwd = s(sessionId).pwd.toString();
		int level = 0;
		if (pwd.chars().anyMatch(Character::isDigit)) level++;
		if (pwd.chars().anyMatch(Character::isLowerCase)) level++;
		if (pwd.chars().anyMatch(Character::isUpperCase)) level++;
		if (pwd.chars().anyMatch(c -> !Character.isLetterOrDigit(c))) level++;
		return level;
	}

	@Implementation
	protected int getNativeLength(int sessionId) {
		return s(sessionId).pwd.length();
	}

	@Implementation
	protected void setNativeAlgorithmMode(int sessionId, int mode) {
		s(sessionId).mode = mode;
	}

	@Implementation
	protected boolean syncNativeKBProtocol(int sessionId, String kbp) {
		if (kbp == null || kbp.isEmpty()) {
			return false;
		}
		s(sessionId).kbProtocol = kbp;
		return true;
	}

	@Implementation
	protected int putNativeChar(int sessionId, String ch) {
		Session session = s(sessionId);
		boolean allowed = session.dict == null || session.dict.contains(ch);
		if (allowed && session.pwd.length() + ch.length() <= session.maxLength) {
			session.pwd.append(ch);
		}
		return session.pwd.length();
	}

	@Implementation
	protected int delNativeLastChar(int sessionId) {
		StringBuilder pwd = s(sessionId).pwd;
		if (pwd.length() > 0) {
			pwd.deleteCharAt(pwd.length() - 1);
		}
		return pwd.length();
	}

	@Implementation
	protected void clearNativeAllChar(int sessionId) {
		s(sessionId).pwd.setLength(0);
	}

	// license 永远不通过
	@Implementation
	protected boolean setNativeLicense(int sessionId, String license) {
		s(sessionId).lastErrorCode = LICENSE_ERROR;
		return false;
	}

	@Implementation
	protected String getNativeKBProtocol(int sessionId) {
		return s(sessionId).kbProtocol;
	}

	@Implementation
	protected String getNativeDeviceInfo(int sessionId) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
