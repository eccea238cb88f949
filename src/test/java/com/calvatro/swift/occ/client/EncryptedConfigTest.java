/*
 * Exercises decryption of RSA-encrypted config. A file served by the centre stub is read as plain
 * text through the loader utility and through a Spring context, while its copy on disk in the
 * snapshot stays encrypted. The same value must survive when the centre drops the file and when
 * the server stops, because both cases fall back to the snapshot. Only once the snapshot copy is
 * gone does reading fail.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.impl.DSAEncryptImpl;
import com.calvatro.swift.occ.client.impl.RSAEncryptImpl;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.util.GetEncryptBean;
import com.calvatro.swift.occ.stub.OccServerStub;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * An RSA-encrypted file and an encrypted variable are decrypted when read, online and offline.
 */
class EncryptedConfigTest {

    private static final File HOME = OccTestHome.prepare("encrypted-config");
    private static final String SECRET = "demo/demo-core/secret.properties";

    private static String password() {
        return OccPropertiesLoaderUtils.getProperties("demo", SECRET).getProperty("db.password");
    }

    @Test
    void encryptedFileAndVariableAreReadInPlain() throws Exception {
        OccServerStub server = OccTestHome.centre(HOME, "dev");
        assertEquals("s3cret-from-the-centre", password());
        // The snapshot keeps the encrypted form, so the plain secret must not appear in it.
        assertFalse(OccTestHome.read(new File(HOME, "snapshot/" + SECRET)).contains("s3cret"));

        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("occ-example.xml")) {
            assertEquals("s3cret-from-the-centre", context.getEnvironment().getProperty("db.password"));
            assertEquals("platform-team", context.getEnvironment().getProperty("app.owner"));
        }

        // a file the centre no longer serves is read from the snapshot, still decrypted
        new File(OccTestHome.data(HOME), "demo/dev/" + SECRET).delete();
        // The centre no longer has the file, so the decrypted value now comes from the snapshot
        // copy.
        assertEquals("s3cret-from-the-centre", password());

        // With the centre stopped, the snapshot alone supplies the value, still decrypted.
        server.stop();
        assertEquals("s3cret-from-the-centre", password());
        new File(HOME, "snapshot/" + SECRET).delete();
        // Neither the centre nor the snapshot holds the file now, so the lookup has nothing left
        // to fall back to and throws.
        assertThrows(OccClientConfigException.class, () -> OccPropertiesLoaderUtils.getFiles("demo", SECRET));
        // A malformed key makes decryption fail with the client's config exception rather than a
        // raw crypto error.
        assertThrows(OccClientConfigException.class, () -> new RSAEncryptImpl().decodeContent("AAAA", "bm90IGEga2V5"));
        // Type codes select implementations: "2" gives the RSA one and "1" the DSA one.
        assertTrue(GetEncryptBean.getIEncrypt("2") instanceof RSAEncryptImpl);
        assertTrue(GetEncryptBean.getIEncrypt("1") instanceof DSAEncryptImpl);
    }
}
