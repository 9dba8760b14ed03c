/*
 * Exercises the core's small utilities one at a time: ObjectStore persistence, FileUtil file, copy
 * and screen helpers, JsonMaps parsing and serialising, HttpUtil against a local JDK HttpServer,
 * RsaEncryptor's block format, Reflect lookups, and the main-thread and looper-thread helpers. The
 * "land" qualifier puts the device in landscape so getScreenSize can be checked with swapped
 * sides. thrown turns an exception into a return value and map builds a HashMap from alternating
 * keys and values, which keeps the assertions short.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import backend.Callbacks;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CoreUtilTest {
    /**
     * Unlike Runnable, run may throw any Throwable, so thrown can wrap calls with checked
     * exceptions.
     */
    interface Act { void run() throws Throwable; }

    static Throwable thrown(Act a) {
        try {
            a.run();
        } catch (Throwable t) {
            return t;
        }
        // null means the action finished normally.
        return null;
    }

    static HashMap map(Object... kv) {
        HashMap m = new HashMap();
        // Expects an even argument count; an odd count fails with ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    Application app = RuntimeEnvironment.getApplication();

    /**
     * A store opened with another flag doesn't see these entries, as open(2) shows below.
     */
    ObjectStore open(int flag) {
        ObjectStore s = new ObjectStore(app);
        s.openStore("sec", flag);
        return s;
    }

    @Test
    public void objectStoreWritesThroughAndReadsBack() throws Exception {
        ObjectStore s = open(1);
        s.putObject("b", "x");
        // Putting null leaves "x" in place, so remove is the only way to delete an entry.
        s.putObject("b", null);
        assertEquals("x", s.getObject("b"));
        s.remove("b");
        assertNull(s.getObject("b"));
        s.putObject("a", new ArrayList<>(List.of(1, 2)));
        ObjectStore r = null;
        // The test doesn't assume the write reaches disk at once: it reopens a fresh store every
        // 20 ms for up to five seconds until "a" appears.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            r = open(1);
            if (r.getObject("a") != null) break;
        }
        assertEquals(List.of(1, 2), r.getObject("a"));
        // "b" was removed before "a" was written, so the reloaded store has no "b".
        assertNull(r.getObject("b"));
        assertNull(open(2).getObject("a"));
    }

    @Test
    public void objectStoreCorruptDataGivesNull() throws Exception {
        File dir = new File(FileUtil.getFilesDirPath(app));
        // Both keys are present, but their values can't be read back; getObject gives null for
        // them just as for a missing key.
        Files.writeString(new File(dir, "sec_3").toPath(), "{\"k\":\"%%\",\"j\":\"AAAA\"}");
        Files.writeString(new File(dir, "sec_4").toPath(), "{not json");
        ObjectStore s = open(3);
        assertNull(s.getObject("k"));
        assertNull(s.getObject("j"));
        assertNull(s.getObject("none"));
        // An unparsable file gives an empty store that still accepts and returns new values.
        ObjectStore c = open(4);
        assertNull(c.getObject("k"));
        c.putObject("k", "v");
        assertEquals("v", c.getObject("k"));
    }

    @Test
    public void objectFilesRoundTripAndFailures() throws Exception {
        String p = new File(app.getFilesDir(), "d1/d2/o").getPath();
        // The missing parent folders d1/d2 are created, and the second write replaces the first.
        assertTrue(FileUtil.writeObject(p, map("k", "v")));
        assertTrue(FileUtil.writeObject(p, "second"));
        assertEquals("second", FileUtil.readObject(p));
        // new Object() isn't Serializable, so the write returns false; afterwards the file no
        // longer reads back, and the earlier "second" is gone.
        assertFalse(FileUtil.writeObject(p, new Object()));
        assertNull(FileUtil.readObject(p));
        assertNull(FileUtil.readObject(p + "missing"));
        // An empty path returns false instead of throwing.
        assertFalse(FileUtil.writeObject("", "x"));
    }

    @Test
    public void copyAndDeleteRecursively() throws Exception {
        File src = new File(app.getFilesDir(), "src");
        byte[] data = new byte[150_000];
        // The fixed seed makes the 150000 bytes the same on every run.
        new Random(1).nextBytes(data);
        Files.write(src.toPath(), data);
        File dst = new File(app.getFilesDir(), "dst");
        assertTrue(FileUtil.copyFile(src.getPath(), dst.getPath()));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        // A missing source and an empty destination both return false.
        assertFalse(FileUtil.copyFile(src.getPath() + "x", dst.getPath()));
        assertFalse(FileUtil.copyFile(src.getPath(), ""));

        File root = new File(app.getFilesDir(), "r");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/f").toPath(), data);
        Files.write(new File(root, "g").toPath(), data);
        // Removes nested folders and files and then the root itself; a plain file such as dst is
        // deleted too.
        FileUtil.deleteRecursively(root);
        assertFalse(root.exists());
        FileUtil.deleteRecursively(dst);
        assertFalse(dst.exists());
    }

    @Test
    public void fileLocations() throws Exception {
        String files = app.getFilesDir().getPath();
        File f = FileUtil.getFile(app, "s/x");
        assertTrue(f.getPath().startsWith(files) && f.getPath().endsWith("/s/x"));
        assertTrue(f.getParentFile().isDirectory());
        // Before external storage is allowed, getFileInDir with false gives the same internal file
        // as getFile; after the permission is granted and the media mounted, it points under the
        // external storage path.
        assertEquals(f, FileUtil.getFileInDir(app, "s/x", false));
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File e = FileUtil.getFileInDir(app, "s/y", false);
        assertTrue(e.getPath().startsWith(AppInfo.getInstance(app).getExternalStoragePath()));
        assertTrue(e.getParentFile().isDirectory());
    }

    @Test
    public void screenSizeInLandscape() {
        // In landscape getScreenSize gives width 470 and height 320, while getScreenResolution
        // keeps 320x470.
        assertArrayEquals(new int[] {470, 320}, FileUtil.getScreenSize(app));
        assertEquals("320x470", AppInfo.getInstance(app).getScreenResolution());
    }

    @Test
    public void parseMap() {
        // A null member is dropped from the map, but a null inside an array is kept, so "l" still
        // has three items; the number 1 comes back as Integer.
        HashMap m = JsonMaps.parseMap("{\"a\":1,\"n\":null,\"o\":{\"l\":[1,null,{\"c\":\"d\"}]}}");
        assertEquals(1, m.get("a"));
        assertFalse(m.containsKey("n"));
        List l = (List) ((Map) m.get("o")).get("l");
        assertEquals(3, l.size());
        assertEquals(map("c", "d"), l.get(2));
        // A top-level array comes back wrapped under the key "fakelist".
        assertEquals(map("fakelist", List.of(1, 2)), JsonMaps.parseMap("[1,2]"));
        // Broken JSON and null both give an empty map instead of an exception.
        assertTrue(JsonMaps.parseMap("{bad").isEmpty());
        assertTrue(JsonMaps.parseMap(null).isEmpty());
    }

    @Test
    public void toJson() {
        // The int and String arrays and the ArrayList are written as JSON arrays and read back as
        // Lists.
        HashMap in = map("m", map("x", 1), "l", new ArrayList<>(List.of(map("y", "z"), 2)),
                "i", new int[] {3, 4}, "s", new String[] {"p"});
        HashMap out = map("m", map("x", 1), "l", List.of(map("y", "z"), 2),
                "i", List.of(3, 4), "s", List.of("p"));
        assertEquals(out, JsonMaps.parseMap(JsonMaps.toJson(in)));
        // A map with an Integer key serialises to "" instead of JSON.
        assertEquals("", JsonMaps.toJson(map(1, "v")));
    }

    @Test
    public void httpClient() throws Throwable {
        byte[] big = new byte[3000];
        new Random(2).nextBytes(big);
        // Port 0 takes any free port. The handler echoes the method, the raw query, one header
        // (Content-Type on /ct, X-T elsewhere) and the body, so each assertion shows exactly what
        // HttpUtil sent.
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            String in = new String(x.getRequestBody().readAllBytes(), "utf-8");
            byte[] out = (x.getRequestMethod() + " " + x.getRequestURI().getRawQuery() + " "
                    + x.getRequestHeaders().getFirst(x.getRequestURI().getPath().equals("/ct") ? "Content-Type" : "X-T")
                    + " " + in).getBytes("utf-8");
            // /err answers 500, /big sends the random bytes and /slow waits one second before
            // answering.
            int code = x.getRequestURI().getPath().equals("/err") ? 500 : 200;
            if (x.getRequestURI().getPath().equals("/big")) out = big;
            if (x.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            x.sendResponseHeaders(code, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        srv.start();
        try {
            String u = "http://127.0.0.1:" + srv.getAddress().getPort();
            HashMap h = map("X-T", "t");
            // GET puts the params into the query with a space encoded as %20. POST without a
            // content type sends the same encoded pairs as the body and no query. With
            // "application/json" the params are sent as a JSON object.
            assertEquals("GET a=x%20y t ", HttpUtil.request(true, u + "/", map("a", "x y"), h, null, false, 0, 0, null));
            assertEquals("POST null t a=x%20y", HttpUtil.request(false, u + "/", map("a", "x y"), h, null, false, 0, 0, null));
            assertEquals("POST null application/json {\"a\":\"x y\"}",
                    HttpUtil.request(false, u + "/ct", map("a", "x y"), h, "application/json", false, 0, 0, null));
            assertEquals("POST null text/plain d", HttpUtil.post(u + "/ct", "d", "text/plain", h, 0, 0, null));
            // With a 300 timeout against the one-second /slow reply, post ends in
            // SocketTimeoutException.
            assertTrue(thrown(() -> HttpUtil.post(u + "/slow", "d", null, h, 0, 300, null)) instanceof java.net.SocketTimeoutException);
            // A 500 throws with the status and the server's body in the message; headers are null
            // here, so the echoed X-T is "null".
            assertEquals("http request status: 500, error: POST null null e",
                    thrown(() -> HttpUtil.post(u + "/err", "e", "a/b", null, 0, 0, null)).getMessage());
            AtomicReference<String> got = new AtomicReference<>();
            // sendRaw hands the open connection to the handler, which reads the status and body
            // itself.
            HttpUtil.sendRaw(u + "/", h, "raw", 0, 0, r -> got.set(r.getResponseCode()
                    + new String(r.getInputStream().readAllBytes(), "utf-8")));
            assertEquals("200POST null t raw", got.get());
            // When a handler is given, request and post return null and pass the connection to it
            // instead of returning the body.
            assertNull(HttpUtil.request(true, u + "/", map("a", "b"), h, null, false, 0, 0, r -> got.set("request " + r.getResponseCode())));
            assertEquals("request 200", got.get());
            assertNull(HttpUtil.post(u + "/", "p", null, h, 0, 0, r -> got.set("post " + r.getResponseCode())));
            assertEquals("post 200", got.get());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // download copies the whole 3000-byte body into the stream.
            HttpUtil.download(u + "/big", out);
            assertArrayEquals(big, out.toByteArray());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            srv.stop(0);
        }
    }

    @Test
    public void rsaEncrypt() throws Throwable {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        java.security.KeyPair kp = g.generateKeyPair();
        BigInteger n = ((RSAPublicKey) kp.getPublic()).getModulus();
        BigInteger e = ((RSAPublicKey) kp.getPublic()).getPublicExponent();
        BigInteger d = ((RSAPrivateKey) kp.getPrivate()).getPrivateExponent();
        byte[] data = new byte[300];
        new Random(3).nextBytes(data);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(new RsaEncryptor(1024).encrypt(data, e, n)));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        int blocks = 0;
        while (in.available() > 0) {
            byte[] c = new byte[in.readInt()];
            in.readFully(c);
            // Because the decrypted block starts with 1, toByteArray adds no sign or zero byte, so
            // p[0] is that marker and bytes 1 to 4 are the length.
            byte[] p = new BigInteger(1, c).modPow(d, n).toByteArray();
            int len = new BigInteger(1, Arrays.copyOfRange(p, 1, 5)).intValue();
            assertEquals(1, p[0]);
            // Only the last len bytes are data; the bytes between the length and the data are left
            // out.
            back.write(p, p.length - len, len);
            blocks++;
        }
        assertEquals(3, blocks);
        assertArrayEquals(data, back.toByteArray());
        // Two encryptions of the same data differ, so each call puts something different into the
        // blocks.
        assertFalse(Arrays.equals(new RsaEncryptor(1024).encrypt(data, e, n), new RsaEncryptor(1024).encrypt(data, e, n)));
        // An encryptor set for 2048 bits rejects a 1024-bit modulus with a "smaller than" message.
        assertTrue(thrown(() -> new RsaEncryptor(2048).encrypt(data, e, n)).getMessage().contains("smaller than"));
    }

    /**
     * Its private members exist only here, so Reflect has to search superclasses to reach them
     * through Sub, which has no String constructor.
     */
    public static class Base {
        String v;

        public Base(String v) {
            this.v = v;
        }

        private String hid(String s) {
            return v + s;
        }

        private static String st(Integer i) {
            return "s" + i;
        }
    }

    public static class Sub extends Base {
        public Sub() {
            super("b");
        }
    }

    @Test
    public void reflect() throws Throwable {
        // invoke finds Base's private hid from a Sub and runs it with v = "b", giving "bx".
        assertEquals("bx", Reflect.invoke(new Sub(), "hid", "x"));
        String sub = Sub.class.getName();
        // Looked up by Sub's name, the private static st on Base is found, and the boxed 5 matches
        // its Integer parameter.
        assertEquals("s5", Reflect.invokeStatic(sub, "st", 5));
        assertTrue(thrown(() -> Reflect.invoke(new Sub(), "nope")) instanceof NoSuchMethodException);
        assertEquals("c", ((Base) Reflect.createInstance(Base.class.getName(), new Class[] {String.class}, new Object[] {"c"})).v);
        // With no matching constructor, createInstance returns null instead of throwing.
        assertNull(Reflect.createInstance(sub, new Class[] {String.class}, new Object[] {"c"}));
        assertSame(Sub.class, Reflect.loadClass(sub));
        // loadClass lets ClassNotFoundException through.
        assertTrue(thrown(() -> Reflect.loadClass("no.Such")) instanceof ClassNotFoundException);
    }

    @Test
    public void mainAndLooperThreads() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        AtomicReference<Thread> ran = new AtomicReference<>();
        // Posted from a plain thread, the callback runs on the main looper thread; compareAndSet
        // keeps only the first thread seen.
        new Thread(() -> MainHandler.post(0, m -> ran.compareAndSet(null, Thread.currentThread()))).start();
        assertSame(main, Callbacks.await(ran));
        AtomicReference<Object> res = new AtomicReference<>();
        // callOnMainThread waits for the main looper, which await drives here; the daemon flag
        // keeps a stuck call from holding up the JVM.
        Thread t = new Thread(() -> res.set(AppInfo.callOnMainThread()));
        t.setDaemon(true);
        t.start();
        assertSame(Object.class, Callbacks.await(res).getClass());
        // Called on the main thread itself, it returns directly with a plain Object.
        assertSame(Object.class, AppInfo.callOnMainThread().getClass());

        CountDownLatch done = new CountDownLatch(2);
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        Handler.Callback cb = m -> {
            seen.add(Thread.currentThread().getName() + m.what);
            done.countDown();
            return true;
        };
        // Each helper starts its own looper thread; the named one takes the given name, so its
        // message is recorded as "nm2".
        Handler h1 = LooperThread.startHandlerThread(cb);
        Handler h2 = LooperThread.startNamedHandlerThread("nm", cb);
        assertNotSame(main, h1.getLooper().getThread());
        assertNotSame(h1.getLooper(), h2.getLooper());
        h1.sendEmptyMessage(1);
        h2.sendEmptyMessage(2);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(seen.contains("nm2"));
        assertTrue(seen.contains(h1.getLooper().getThread().getName() + "1"));
        // Quitting both loopers lets their threads end.
        h1.getLooper().quit();
        h2.getLooper().quit();
    }
}
