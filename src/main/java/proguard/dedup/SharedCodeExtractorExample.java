/*
 * Builds in.jar from two embedded sources and reads it with java.base into ProGuard class pools.
 * It runs the SharedCodeExtractor over one class and writes out.jar. Each jar is then run in its
 * own class loader, and both outputs are printed with the number of redirected call sites. main
 * fixes the order of buildInput, extract and the two runs, and matching output lines show the
 * rewrite kept the program's behaviour.
 */
package proguard.dedup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import proguard.classfile.ClassPool;
import proguard.classfile.ProgramClass;
import proguard.classfile.util.ClassInitializer;
import proguard.classfile.visitor.ClassCounter;
import proguard.io.ExtraDataEntryNameMap;
import proguard.io.util.IOUtil;

/**
 * Runs the SharedCodeExtractor as ProGuard would: builds a small input jar, reads it
 * and java.base, moves the static methods of demo.Calc into demo.Calc$$Util, writes
 * the output jar and runs both jars.
 * Usage: SharedCodeExtractorExample [work directory]
 */
public class SharedCodeExtractorExample
{
    /**
     * plusBase and square both go through the static add, which bumps a static counter that starts
     * from the calc.calls property. The moved code must still update that one counter.
     */
    static final String CALC =
        "package demo;\n" +
        "public class Calc {\n" +
        "    static int calls = Integer.getInteger(\"calc.calls\", 0);\n" +
        "    private final int base;\n" +
        "    public Calc(int base) { this.base = base; }\n" +
        "    public int plusBase(int x) { return add(base, x); }\n" +
        "    public static int add(int a, int b) { calls++; return a + b; }\n" +
        "    public static int square(int a) { return add(a, 0) * a; }\n" +
        "}\n";

    /**
     * With calc.calls unset this prints 5 16 15 3. add(2,3) is 5, square(4) is add(4,0) * 4 = 16
     * and plusBase(5) on base 10 is 15. calls is read last, after three add calls.
     */
    static final String MAIN =
        "package demo;\n" +
        "public class Main {\n" +
        "    public static void main(String[] args) {\n" +
        "        System.out.println(Calc.add(2, 3) + \" \" + Calc.square(4) + \" \" + new Calc(10).plusBase(5) + \" \" + Calc.calls);\n" +
        "    }\n" +
        "}\n";


    public static void main(String[] args) throws Exception
    {
        // Without an argument a fresh temporary directory is used; createDirectories also accepts
        // one that exists.
        Path dir = args.length > 0 ? Files.createDirectories(Path.of(args[0]))
                                   : Files.createTempDirectory("extractor");
        File in  = buildInput(dir);
        File out = dir.resolve("out.jar").toFile();

        // The class is named in internal form with slashes, and only it is handed to the
        // extractor.
        int redirected = extract(in, out, "demo/Calc");

        System.out.println("input:  " + in  + " prints " + run(in));
        System.out.println("output: " + out + " prints " + run(out));
        System.out.println("call sites redirected: " + redirected);
    }


    /**
     * Compiles the two sources above for Java 8 and packs them into in.jar.
     */
    static File buildInput(Path dir) throws IOException
    {
        Path src     = Files.createDirectories(dir.resolve("src/demo"));
        Path classes = Files.createDirectories(dir.resolve("classes"));
        Files.writeString(src.resolve("Calc.java"), CALC);
        Files.writeString(src.resolve("Main.java"), MAIN);
        // Both files go to one javac call so Main resolves Calc. Null streams send javac messages
        // to the console, and any status other than 0 is a failure.
        int status = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "--release", "8", "-d", classes.toString(),
            src.resolve("Calc.java").toString(), src.resolve("Main.java").toString());
        if (status != 0)
        {
            throw new IOException("javac failed: " + status);
        }

        File jar = dir.resolve("in.jar").toFile();
        try (JarOutputStream jarOut = new JarOutputStream(Files.newOutputStream(jar.toPath())))
        {
            // Entry names follow the class file paths, so the jar mirrors the demo package layout.
            for (String name : new String[] { "demo/Calc.class", "demo/Main.class" })
            {
                jarOut.putNextEntry(new JarEntry(name));
                jarOut.write(Files.readAllBytes(classes.resolve(name)));
                jarOut.closeEntry();
            }
        }
        return jar;
    }


    /**
     * Reads the input jar and java.base, applies the extractor to the named class
     * and writes the output jar; returns the number of call sites redirected.
     */
    static int extract(File in, File out, String className) throws IOException
    {
        ClassPool programPool = IOUtil.read(in, false);
        // The library classes come from the running JDK's jmods folder, so this needs a runtime
        // that ships jmods.
        ClassPool libraryPool = IOUtil.read(new File(System.getProperty("java.home"), "jmods/java.base.jmod"), true);

        // Links each class's references to classes in either pool; this happens before the
        // extractor runs so those references are resolved.
        ClassInitializer initializer = new ClassInitializer(programPool, libraryPool);
        libraryPool.classesAccept(initializer);
        programPool.classesAccept(initializer);

        // Passed to the extractor as a visitor; its final count is returned as the number of
        // redirected call sites.
        ClassCounter redirected = new ClassCounter();
        // getClass gives null for a name that is not in the pool, so the name must match a class
        // in in.jar.
        ProgramClass programClass = (ProgramClass)programPool.getClass(className);
        programClass.accept(new SharedCodeExtractor(programPool,
                                                    libraryPool,
                                                    new ExtraDataEntryNameMap(),
                                                    redirected,
                                                    null));

        // Writes every program class, the rewritten Calc and its companion class included.
        IOUtil.writeJar(programPool, out.getPath());
        return redirected.getCount();
    }


    /**
     * Runs demo.Main from the given jar in its own class loader and returns what it prints.
     */
    static String run(File jar) throws Exception
    {
        // The real System.out is kept so finally can restore it even when main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // A null parent leaves only the bootstrap classes and this jar visible, so classes of the
        // two jars never mix and each run starts with fresh statics.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null))
        {
            System.setOut(new PrintStream(buffer, true));
            // The cast to Object passes the empty array as the one argument instead of spreading
            // it as varargs.
            loader.loadClass("demo.Main").getMethod("main", String[].class).invoke(null, (Object)new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        // trim drops the line separator that println adds.
        return buffer.toString().trim();
    }
}
