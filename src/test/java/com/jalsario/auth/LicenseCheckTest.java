/*
 * Checks the licence result in two setups. With LicenseServerStub answering, the check through the
 * hard-disk core comes back denied with no grace period. With no server, LicenseServerComm gives
 * NOT_ALLOWED_FAILED_CHECK. The finally block stops the server so its port is free again.
 */
package com.jalsario.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivetro.brametia.desktop.BrameTia;
import com.mivetro.brametia.desktop.BrameTiaFactory;

import org.junit.jupiter.api.Test;

import stubs.LicenseServerStub;

class LicenseCheckTest {

    @Test
    void licenceServerRefusesTheAccount() throws Exception {
        BrameTiaFactory.initCore("com.mivetro.brametia.desktop.BrameTiaToHarddisk");
        LicenseServerStub server = new LicenseServerStub();
        try {
            Access access = ((BrameTia) BrameTiaFactory.getCore()).checkLicense("tester@gmail.com");

            assertEquals("denied", access.getType().toString());
            assertEquals(0, access.getGracePeriod());
        } finally {
            server.stop();
        }
    }

    @Test
    void checkWithNoServerFails() {
        assertEquals(Access.Type.NOT_ALLOWED_FAILED_CHECK, LicenseServerComm.checkLicense("tester@gmail.com").getType());
    }
}
