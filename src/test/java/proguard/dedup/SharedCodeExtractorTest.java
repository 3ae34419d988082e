/*
 * Builds a demo jar and lets SharedCodeExtractorExample move the static methods of demo/Calc into
 * demo/Calc$$Util. The test then reads the output jar into a ClassPool and checks which methods
 * sit in each class. It runs the input jar and the output jar and requires the same printed
 * result. Finally it shows that running SharedCodeExtractor again over the rewritten Calc adds no
 * class.
 */
package proguard.dedup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import proguard.classfile.ClassPool;
import proguard.classfile.Clazz;
import proguard.classfile.visitor.ClassCounter;
import proguard.io.ExtraDataEntryNameMap;
import proguard.io.util.IOUtil;

class SharedCodeExtractorTest
{
    @TempDir
    Path dir;

    @Test
    void staticMethodsMoveToUtilClassAndRewrittenJarGivesSameResults() throws Exception
    {
        File in  = SharedCodeExtractorExample.buildInput(dir);
        File out = dir.resolve("out.jar").toFile();
        // A positive return means something was extracted.
        assertTrue(SharedCodeExtractorExample.extract(in, out, "demo/Calc") > 0);

        ClassPool pool = IOUtil.read(out, false);
        Clazz util = pool.getClass("demo/Calc$$Util");
        Clazz calc = pool.getClass("demo/Calc");
        assertNotNull(util);
        // The util class has its own no-argument constructor beside the moved add and square.
        assertEquals(Set.of("<init>()V", "add(II)I", "square(I)I"), methods(util));
        // The static initializer and the instance members stay.
        assertEquals(Set.of("<clinit>()V", "<init>(I)V", "plusBase(I)I"), methods(calc));
        assertNotNull(calc.findField("base", "I"));

        // Every call site (Main, Calc.plusBase, the moved square) runs against the removed
        // originals, so a missed redirect fails here with NoSuchMethodError.
        assertEquals("5 16 15 3", SharedCodeExtractorExample.run(in));
        // Both jars must print the same line; a call site still pointing at a removed method would
        // throw NoSuchMethodError here.
        assertEquals("5 16 15 3", SharedCodeExtractorExample.run(out));

        // A class with no static methods left gets no util class.
        int classes = pool.size();
        // The rewritten Calc has no static methods left, so the pool size must stay the same.
        calc.accept(new SharedCodeExtractor(pool, new ClassPool(), new ExtraDataEntryNameMap(), new ClassCounter(), null));
        assertEquals(classes, pool.size());
    }

    private static Set<String> methods(Clazz clazz)
    {
        Set<String> names = new TreeSet<>();
        clazz.methodsAccept(new proguard.classfile.visitor.MemberVisitor()
        {
            @Override
            public void visitAnyMember(Clazz c, proguard.classfile.Member member)
            {
                // Each method is keyed by name plus descriptor, so overloads are told apart; the
                // TreeSet keeps the comparison independent of order.
                names.add(member.getName(c) + member.getDescriptor(c));
            }
        });
        return names;
    }
}
