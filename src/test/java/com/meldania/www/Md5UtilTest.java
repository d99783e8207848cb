/*
 * Checks Md5Util.computeMd5 against a known input and against a file that does not exist.
 */
package com.meldania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {
    @Test
    public void givesTheLowercaseHexMd5OrNullForAMissingFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(dir, "abc.txt");
        // Three ASCII bytes, so the expected digest is fixed, written as 32 lowercase hex
        // characters.
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.computeMd5(file));
        // A missing file gives null instead of throwing.
        assertNull(Md5Util.computeMd5(new File(dir, "missing.txt")));
    }
}
