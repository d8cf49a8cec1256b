/*
 * Writes a plain file into the manager's directory, encrypts it through the builder with one aeks
 * value, and inspects the result with the header helpers. It then checks that an encrypted file is
 * refused a second encryption and that decrypting with the same aeks restores the exact bytes. It
 * also checks the result codes for a wrong aeks and for decrypting a plain file. Every call uses
 * the same builder settings except aeks and the two paths, so those are the only things that
 * change between the cases.
 */
package com.drarezo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: a file encrypted and decrypted through MxFileManager's builder, as MsmHelper does it. */
@RunWith(RobolectricTestRunner.class)
public class MxFileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every file in the test lives in the manager's own directory.
     */
    private final File dir = new File(MxFileManager.getDir(context));

    /**
     * appKey, access token and version are fixed; "v7" is the value findEncryptedFileVersion must
     * read back from the header.
     */
    private MxFileBuilder builder(String aeks, File input, File output) {
        return MxFileManager.fileBuilder().context(context).aeks(aeks).inputPath(input.getPath())
                .outputPath(output.getPath()).appKey("app-key").version("v7").accessToken("token");
    }

    @Test
    public void encryptsWithVersionHeaderAndDecryptsOnlyWithTheSameKey() throws Exception {
        byte[] content = "plain file content, 0123456789".getBytes(StandardCharsets.UTF_8);
        File plain = new File(dir, "a.txt");
        // The directory may not exist yet in a fresh test application.
        plain.getParentFile().mkdirs();
        Files.write(plain.toPath(), content);
        File encrypted = new File(dir, MxFileManager.MX_ENCRYPTED_PREFIX + "a.txt");
        File decrypted = new File(dir, MxFileManager.MX_DECRYPTED_PREFIX + "a.txt");
        File other = new File(dir, "other.txt");

        assertEquals(MxFileResult.Code.SUCCESS, builder("aeks-1", plain, encrypted).encrypt().getCode());
        assertTrue(MxFileManager.isEncryptedFile(context, encrypted.getPath()));
        assertFalse(MxFileManager.isEncryptedFile(context, plain.getPath()));
        assertEquals("v7", MxFileManager.findEncryptedFileVersion(context, encrypted.getPath()));
        assertNull(MxFileManager.findEncryptedFileVersion(context, plain.getPath()));
        // ISO-8859-1 maps each byte to one character, so any bytes decode, and plain text left
        // unencrypted would still be found as a substring.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1)
                .contains("plain file content"));
        // Encrypting an already encrypted file is refused, so other.txt is not written here.
        assertEquals(MxFileResult.Code.IS_ENCRYPTED_FILE, builder("aeks-1", encrypted, other).encrypt().getCode());

        MxFileResult result = builder("aeks-1", encrypted, decrypted).decrypt();
        assertEquals(MxFileResult.Code.SUCCESS, result.getCode());
        assertEquals(decrypted.getPath(), result.getDecryptedPath());
        assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));

        // A different aeks fails when the key is set, and the assertion after it checks that no
        // output file was created.
        assertEquals(MxFileResult.Code.AES_SET_ENCRYPT_KEY_FAILED, builder("aeks-2", encrypted, other).decrypt().getCode());
        assertFalse(other.exists());
        // The plain file lacks the encrypted header, so decryption is refused with a code of its
        // own.
        assertEquals(MxFileResult.Code.NOT_DECRYPTED_FILE, builder("aeks-1", plain, other).decrypt().getCode());
    }
}
