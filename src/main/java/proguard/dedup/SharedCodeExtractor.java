package proguard.dedup;

import java.util.HashSet;
import java.util.Set;

import proguard.classfile.b.a.g;
import proguard.classfile.b.s;
import proguard.classfile.d_2;
import proguard.classfile.editor.ClassBuilder;
import proguard.classfile.editor.InstructionSequenceBuilder;
import proguard.classfile.editor.K;
import proguard.classfile.editor.MemberAdder;
import proguard.classfile.editor.aa;
import proguard.classfile.editor.ai;
import proguard.classfile.editor.r;
import proguard.classfile.editor.x;
import proguard.classfile.f.S;
import proguard.classfile.f.X;
import proguard.classfile.f.ad;
import proguard.classfile.f.ak;
import proguard.classfile.f.ar;
import proguard.classfile.f.at;
import proguard.classfile.f.d;
import proguard.classfile.f.y;
import proguard.classfile.f_2;
import proguard.classfile.u;
import proguard.classfile.util.h;
import proguard.classfile.util.k;
import proguard.io.C;

/**
 * Moves selected static methods of a program class into a new "$$Util" class
 * and redirects the invocations in all program classes that reference the
 * original class to the copies in the utility class.
 */
public class SharedCodeExtractor implements y
{
    private final      d_2 programPool;
    private final d_2 libraryPool;
    private final C classMapper;
    private final y postVisitor;
    private final ak memberVisitor;


    public SharedCodeExtractor(d_2 programPool,
                               d_2   libraryPool,
                               C  classMapper,
                               y  postVisitor,
                               ak memberVisitor)
    {
        this.programPool  = programPool;
        this.libraryPool = libraryPool;
        this.classMapper = classMapper;
        this.postVisitor  = postVisitor;
        this.memberVisitor = memberVisitor;
    }


    @Override
    public void visitAnyClass(f_2 clazz) { }


    @Override
    public void a(u programClass)
    {
        // Collect the "name.type" entries of the static methods to be moved.
        Set<String> fooBarSet = new HashSet<>();
        programClass.c(new d(
            new X(8,
            0,
            new S(
                null,
                new ad(false,
                true,
                true,
                fooBarSet)))));

        // anything to do?
        if (fooBarSet.isEmpty())
        {
            // When no method qualifies, no $$Util class is built or added to the pool.
            return;
        }

        // Synthetic public class with a private no-arg constructor.
        u utilClass =
            new ClassBuilder(3014656, 4097,programClass.getName() + "$$Util","java/lang/Object")
                .a(2,
                    "<init>",
                    "()V",
                    10,
                    code -> code.cmi().Z("java/lang/Object", "<init>", "()V").coo())
            .getProgramClass();

        ak adder = new MemberAdder(utilClass);
        // memberVisitor is optional; when null, copied methods only go through the MemberAdder.
        if (memberVisitor != null)
        {
            adder = new at(adder, memberVisitor);
        }

        // Copy the static methods into the utility class and mark them in the original class.
        aa lulz  = new aa();
        // Uses the same filter as the collection step above, so every entry in fooBarSet has a
        // copied method to redirect to.
        programClass.c(new d(
            new X(8,
            0,
            new S(
                null,
                new at(
                adder,
                    lulz)))));

        // Place the $$Util class:
        programPool.e(utilClass);
        // The utility class is in the pool and mapped before callers are redirected to it.
        classMapper.e(programClass, utilClass);

        // Navigate and redirect all callers of fooBarSet. Code can come from any given class, not just the class under treatment itself!
        redirectCalls(programClass, utilClass, fooBarSet);

        utilClass.c(new ar(
            new k(programPool, libraryPool),
            new h(programPool, libraryPool)));

        // Runs only after all callers, in any class, have been redirected to the copies.
        programClass.c(new ar(
            lulz,
            new x()));
    }

    private void redirectCalls(u programClass,
                               u utilClass,
                               Set<String>    fooBarSet)
    {

        InstructionSequenceBuilder b2 = new InstructionSequenceBuilder(programPool, libraryPool);

        // One row per collected method, each holding the original invocation and its replacement;
        // rows follow the set's iteration order.
        proguard.classfile.c.c[][][] lol =
            new proguard.classfile.c.c[fooBarSet.size()][][];

        int i = 0;
        for (String fooBar : fooBarSet)
        {
            // split takes a regex, so the dot is escaped; index 0 is the name and index 1 the type
            // of a "name.type" entry.
            String[] splitted = fooBar.split("\\.");

            String fooName = splitted[0];
            String fooType = splitted[1];

            // Pair of the original invocation and its replacement in the utility class.
            proguard.classfile.c.c[][] foo = new proguard.classfile.c.c[][] {
                b2.al(programClass.getName(), fooName, fooType).coA(),
                b2.ak(utilClass.getName(), fooName, fooType).coA()
            };

            lol[i++] = foo;
        }

        r      codeComposer = new r();
        proguard.classfile.a.d.r branchVisitor  = new proguard.classfile.a.d.r(new proguard.classfile.a.d.k(postVisitor));

        // Replace the invocations in every class that references the original class.
        programPool.a(
            new ReferenceFinder(
                programClass,
                new d(
                new proguard.classfile.a.d.a_2(
                new ai(
                    codeComposer,
                    new K(
                        b2.coC(),
                        lol,
                        null,
                        codeComposer,
                        branchVisitor)))))
        );
    }

    /**
     * Applies the delegate to program classes whose constant pool contains a
     * class constant referencing the target class.
     */
    private static class ReferenceFinder
    implements   g,
                 y
    {
        private final f_2 target;
        private final y delegate;

        private boolean found;

        public ReferenceFinder(f_2 target,
                               y  delegate)
        {
            this.target = target;
            this.delegate  = delegate;
        }

        // Implementations for y.
        @Override
        public void visitAnyClass(f_2      clazz) { }


        @Override
        public void a(u programClass)
        {
            // Reset per class, because one finder is reused across the whole pool and a match in
            // an earlier class must not carry over.
            this.found = false;
            programClass.a(this);

            // The delegate runs at most once per class, however many matching class constants the
            // pool holds.
            if (this.found)
            {
                programClass.c(delegate);
            }
        }


        // Implementations for g.
        @Override
        public void a(f_2 clazz, proguard.classfile.b.c constant) {}


        @Override
        public void a(f_2 clazz, s classConstant)
        {
            // Compares the referenced class object by identity, not by name, so only constants
            // already linked to this exact class count.
            if (classConstant.nNi == this.target)
            {
                this.found = true;
            }
        }
    }
}
