/*
 * Robolectric tests for KbGuardJNILib that run against ShadowKbGuardJNILib instead of the native
 * library. They cover password input with its length limit, complexity and dictionary filter,
 * protocol and public-key setup, the refused licence that blocks encryption results, and the root
 * check.
 */
package com.galtaria.secsuite.keyboardguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class KbGuardJNILibTest {

    private KbGuardJNILib session() {
        // Each call opens a new session, so the tests share no password state.
        return new KbGuardJNILib(RuntimeEnvironment.getApplication(), "pwd");
    }

    @Test
    public void passwordCharactersChangeLengthAndComplexity() {
        KbGuardJNILib kb = session();
        kb.setMaxLength(4);
        kb.pushPwdChar("a");
        kb.pushPwdChar("B");
        kb.pushPwdChar("1");
        assertEquals(3, kb.getLength());
        // "a", "B" and "1" make three kinds of character: lowercase, uppercase and digit.
        assertEquals(3, kb.getComplexLevel());
        kb.pushPwdChar("#");
        // "#" adds a fourth kind; "x" would make the length 5, over the limit of 4, so it is
        // dropped.
        kb.pushPwdChar("x");
        assertEquals(4, kb.getLength());
        assertEquals(4, kb.getComplexLevel());
        kb.popPwdChar();
        // Deleting the last character removes "#", leaving three kinds again.
        assertEquals(3, kb.getComplexLevel());
        kb.setPwdEidtextClear();
        assertEquals(0, kb.getLength());

        // With only digits allowed, "a" is rejected and "7" is kept, giving a length of 1.
        kb.setDictFilter("0123456789");
        kb.pushPwdChar("a");
        kb.pushPwdChar("7");
        assertEquals(1, kb.getLength());
        // A fresh session starts empty, whatever the other session holds.
        assertEquals(0, session().getLength());
    }

    @Test
    public void onlyAnRsaPublicKeyAndAFilledProtocolAreAccepted() throws Exception {
        KbGuardJNILib kb = session();
        assertFalse(kb.syncKBProtocol(""));
        assertTrue(kb.syncKBProtocol("kbp-1"));
        assertEquals("kbp-1", kb.getKbProtocol());
        assertTrue(kb.getDeviceInfo().contains(Build.MODEL));
        assertFalse(kb.setpublicKeyDER("not a key"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The key is the Base64 form of a generated RSA public key's X.509 encoding, which the
        // stub accepts.
        assertTrue(kb.setpublicKeyDER(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded())));
    }

    @Test
    public void licenceIsRefusedAndEncryptionStaysBehindIt() throws Exception {
        KbGuardJNILib kb = session();
        kb.pushPwdChar("a");
        assertFalse(kb.setLicense("any licence"));
        // After the refused licence, both the encrypted result and the checksum come back null.
        assertNull(kb.getEncResult());
        assertNull(kb.getChecksum(1));
        assertEquals(ShadowKbGuardJNILib.VERIFY_FAILED, kb.verify());
        assertEquals(ShadowKbGuardJNILib.LICENSE_ERROR, kb.getLastErrorCode());
    }

    @Test
    public void isRootTellsWhetherSuRuns() throws Exception {
        // The expected value comes from actually trying su on the machine running the test.
        boolean suRuns = new ProcessBuilder("sh", "-c", "echo exit | su").start().waitFor() == 0;
        assertEquals(suRuns, KbGuardJNILib.isRoot());
    }
}
