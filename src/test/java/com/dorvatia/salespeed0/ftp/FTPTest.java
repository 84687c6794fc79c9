/*
 * Runs the app's FTP client against an in-process MockFtpServer that holds a version JSON file and
 * a 2500-byte APK under /update/. setUp builds and starts the fake server on port 21 before each
 * test and tearDown stops it, so that port must be free while the tests run. One test covers
 * listing, reading the version, and downloading with and without a progress listener; the other
 * covers a file or a folder that isn't there.
 */
package com.dorvatia.salespeed0.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.entity.Version;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTPTest {
    private static final byte[] APK = new byte[2500];
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FakeFtpServer server;

    @Before
    public void setUp() {
        // A fixed seed fills the APK with the same random bytes on every run, so the byte-for-byte
        // check below is repeatable.
        new java.util.Random(1).nextBytes(APK);
        server = new FakeFtpServer();
        server.setServerControlPort(21); // FTP dials the standard port
        server.setSystemName("UNIX");
        // The account's home is "/", so the absolute /update/ paths resolve from the root of the
        // fake file system.
        server.addUserAccount(new UserAccount("shop", "secret", "/"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new FileEntry("/update/version.txt",
                "{\"VersionCode\":95,\"VersionName\":\"2.95.0\",\"Desp\":\"fixes\",\"Apk\":\"app.apk\"}\n"));
        FileEntry apk = new FileEntry("/update/app.apk");
        apk.setContents(APK);
        fs.add(apk);
        server.setFileSystem(fs);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FTP connect() throws Exception {
        FTP ftp = new FTP("127.0.0.1", "shop", "secret");
        ftp.openConnect();
        return ftp;
    }

    @Test
    public void listsReadsTheVersionAndDownloadsWithAndWithoutProgress() throws Exception {
        FTP ftp = connect();
        // version.txt and app.apk are the only two entries there.
        assertEquals(2, ftp.listFiles("/update/").size());
        assertEquals(95, ftp.getVersion("/update/", "version.txt").code);
        Listener l = new Listener();
        String dir = tmp.getRoot() + "/apk/";
        ftp.downloadSingleFile("/update/", dir, "app.apk", l);
        assertEquals("success finish ", l.events);
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        // Progress values must rise strictly in the order reported, never pass 100, and end at
        // exactly 100.
        long last = 0;
        for (long p : l.progress) {
            assertTrue(l.progress.toString(), p > last && p <= 100);
            last = p;
        }
        assertEquals(100, last);

        // Without a listener the result is a boolean, true when the file was fetched.
        assertTrue(ftp.downloadSingleFile("/update/", dir, "version.txt"));
        assertEquals(95, Version.parseJson(new String(Files.readAllBytes(new File(dir, "version.txt").toPath()))).code);
        ftp.closeConnect();
    }

    @Test
    public void aMissingFileCallsOnFileNotExit() throws Exception {
        FTP ftp = connect();
        Listener l = new Listener();
        ftp.downloadSingleFile("/update/", tmp.getRoot() + "/", "other.apk", l);
        ftp.downloadSingleFile("/nowhere/", tmp.getRoot() + "/", "app.apk", l);
        // A missing file in an existing folder and a missing folder both give onFileNotExit then
        // onFinish, never onSuccess or onFaile.
        assertEquals("notExit finish notExit finish ", l.events);
        // without progress: the folder has files, but not this one
        assertFalse(ftp.downloadSingleFile("/update/", tmp.getRoot() + "/", "other.apk"));
        // The failed download must not leave a local file behind.
        assertFalse(new File(tmp.getRoot(), "other.apk").exists());
    }

    /**
     * Keeps callback names, in call order, in one string and each progress value in a list.
     */
    private static class Listener implements FTP.DownLoadProgressListener {
        String events = "";
        List<Long> progress = new ArrayList<>();
        @Override public void onFileNotExit() { events += "notExit "; }
        @Override public void onDownLoadProgress(long p) { progress.add(p); }
        @Override public void onSuccess(File localFile) { events += "success "; }
        @Override public void onFaile() { events += "fail "; }
        @Override public void onFinish() { events += "finish "; }
    }
}
