package proguard.dedup;

import java.util.HashSet;
import java.util.Set;

import proguard.classfile.AccessConstants;
import proguard.classfile.attribute.visitor.AllAttributeVisitor;
import proguard.classfile.attribute.visitor.AttributeToClassVisitor;
import proguard.classfile.attribute.visitor.InstructionToAttributeVisitor;
import proguard.classfile.constant.Constant;
import proguard.classfile.instruction.Instruction;
import proguard.classfile.VersionConstants;
import proguard.classfile.constant.visitor.ConstantVisitor;
import proguard.classfile.constant.RefConstant;
import proguard.classfile.ClassPool;
import proguard.classfile.editor.ClassBuilder;
import proguard.classfile.editor.InstructionSequenceBuilder;
import proguard.classfile.editor.InstructionSequencesReplacer;
import proguard.classfile.editor.MemberAdder;
import proguard.classfile.editor.MemberRemover;
import proguard.classfile.editor.PeepholeEditor;
import proguard.classfile.editor.CodeAttributeEditor;
import proguard.classfile.editor.ConstantPoolShrinker;
import proguard.classfile.visitor.InitializerMethodFilter;
import proguard.classfile.visitor.MemberAccessFilter;
import proguard.classfile.visitor.MemberCollector;
import proguard.classfile.visitor.MemberVisitor;
import proguard.classfile.visitor.MultiClassVisitor;
import proguard.classfile.visitor.MultiMemberVisitor;
import proguard.classfile.visitor.AllMethodVisitor;
import proguard.classfile.visitor.ClassVisitor;
import proguard.classfile.Clazz;
import proguard.classfile.ProgramClass;
import proguard.classfile.util.ClassReferenceInitializer;
import proguard.classfile.util.ClassSuperHierarchyInitializer;
import proguard.io.ExtraDataEntryNameMap;

/**
 * Moves selected static methods of a program class into a new "$$Util" class
 * and redirects the invocations in all program classes that reference the
 * original class to the copies in the utility class.
 */
public class SharedCodeExtractor implements ClassVisitor
{
    private final      ClassPool programPool;
    private final ClassPool libraryPool;
    private final ExtraDataEntryNameMap classMapper;
    private final ClassVisitor postVisitor;
    private final MemberVisitor memberVisitor;


    public SharedCodeExtractor(ClassPool programPool,
                               ClassPool   libraryPool,
                               ExtraDataEntryNameMap  classMapper,
                               ClassVisitor  postVisitor,
                               MemberVisitor memberVisitor)
    {
        this.programPool  = programPool;
        this.libraryPool = libraryPool;
        this.classMapper = classMapper;
        this.postVisitor  = postVisitor;
        this.memberVisitor = memberVisitor;
    }


    @Override
    public void visitAnyClass(Clazz clazz) { }


    @Override
    public void visitProgramClass(ProgramClass programClass)
    {
        // Collect the "name.type" entries of the static methods to be moved.
        Set<String> movedMethods = new HashSet<>();
        programClass.accept(new AllMethodVisitor(
            new MemberAccessFilter(AccessConstants.STATIC,
            0,
            new InitializerMethodFilter(
                null,
                new MemberCollector(false,
                true,
                true,
                movedMethods)))));

        // anything to do?
        if (movedMethods.isEmpty())
        {
            // When no method qualifies, no $$Util class is built or added to the pool.
            return;
        }

        // Synthetic public class with a private no-arg constructor.
        ProgramClass utilClass =
            new ClassBuilder(VersionConstants.CLASS_VERSION_1_2, AccessConstants.PUBLIC | AccessConstants.SYNTHETIC,programClass.getName() + "$$Util","java/lang/Object")
                .addMethod(AccessConstants.PRIVATE,
                    "<init>",
                    "()V",
                    10,
                    code -> code.aload_0().invokespecial("java/lang/Object", "<init>", "()V").return_())
            .getProgramClass();

        MemberVisitor adder = new MemberAdder(utilClass);
        // memberVisitor is optional; when null, copied methods only go through the MemberAdder.
        if (memberVisitor != null)
        {
            adder = new MultiMemberVisitor(adder, memberVisitor);
        }

        // Copy the static methods into the utility class and mark them in the original class.
        MemberRemover memberRemover  = new MemberRemover();
        // Uses the same filter as the collection step above, so every entry in movedMethods has a
        // copied method to redirect to.
        programClass.accept(new AllMethodVisitor(
            new MemberAccessFilter(AccessConstants.STATIC,
            0,
            new InitializerMethodFilter(
                null,
                new MultiMemberVisitor(
                adder,
                    memberRemover)))));

        // Place the $$Util class:
        programPool.addClass(utilClass);
        // The utility class is in the pool and mapped before callers are redirected to it.
        classMapper.addExtraClassToClass(programClass, utilClass);

        // Navigate and redirect all callers of movedMethods. Code can come from any given class, not just the class under treatment itself!
        redirectCalls(programClass, utilClass, movedMethods);

        utilClass.accept(new MultiClassVisitor(
            new ClassSuperHierarchyInitializer(programPool, libraryPool),
            new ClassReferenceInitializer(programPool, libraryPool)));

        // Runs only after all callers, in any class, have been redirected to the copies.
        programClass.accept(new MultiClassVisitor(
            memberRemover,
            new ConstantPoolShrinker()));
    }

    private void redirectCalls(ProgramClass programClass,
                               ProgramClass utilClass,
                               Set<String>    movedMethods)
    {

        InstructionSequenceBuilder builder = new InstructionSequenceBuilder(programPool, libraryPool);

        // One row per collected method, each holding the original invocation and its replacement;
        // rows follow the set's iteration order.
        Instruction[][][] replacements =
            new Instruction[movedMethods.size()][][];

        int i = 0;
        for (String method : movedMethods)
        {
            // split takes a regex, so the dot is escaped; index 0 is the name and index 1 the type
            // of a "name.type" entry.
            String[] nameAndType = method.split("\\.");

            String methodName = nameAndType[0];
            String methodType = nameAndType[1];

            // Pair of the original invocation and its replacement in the utility class.
            replacements[i++] = new Instruction[][] {
                builder.invokestatic(programClass.getName(), methodName, methodType).instructions(),
                builder.invokestatic(utilClass.getName(), methodName, methodType).instructions()
            };
        }

        CodeAttributeEditor      codeComposer = new CodeAttributeEditor();
        InstructionToAttributeVisitor branchVisitor  = new InstructionToAttributeVisitor(new AttributeToClassVisitor(postVisitor));

        // Replace the invocations in every class that references the original class.
        programPool.classesAccept(
            new ReferenceFinder(
                programClass,
                new AllMethodVisitor(
                new AllAttributeVisitor(
                new PeepholeEditor(
                    codeComposer,
                    new InstructionSequencesReplacer(
                        builder.constants(),
                        replacements,
                        null,
                        codeComposer,
                        branchVisitor)))))
        );
    }

    /**
     * Applies the delegate to program classes whose constant pool contains a
     * field or method reference constant into the target class.
     */
    private static class ReferenceFinder
    implements   ConstantVisitor,
                 ClassVisitor
    {
        private final Clazz target;
        private final ClassVisitor delegate;

        private boolean found;

        public ReferenceFinder(Clazz target,
                               ClassVisitor  delegate)
        {
            this.target = target;
            this.delegate  = delegate;
        }

        // Implementations for ClassVisitor.
        @Override
        public void visitAnyClass(Clazz      clazz) { }


        @Override
        public void visitProgramClass(ProgramClass programClass)
        {
            // Reset per class, because one finder is reused across the whole pool and a match in
            // an earlier class must not carry over.
            this.found = false;
            programClass.constantPoolEntriesAccept(this);

            // The delegate runs at most once per class, however many matching reference constants the
            // pool holds.
            if (this.found)
            {
                programClass.accept(delegate);
            }
        }


        // Implementations for ConstantVisitor.
        @Override
        public void visitAnyConstant(Clazz clazz, Constant constant) {}


        @Override
        public void visitAnyRefConstant(Clazz clazz, RefConstant refConstant)
        {
            // Compares the referenced class object by identity, not by name, so only constants
            // already linked to this exact class count.
            if (refConstant.referencedClass == this.target)
            {
                this.found = true;
            }
        }
    }
}
