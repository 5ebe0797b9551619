// Stand-in for the Fabric loader's mixin start (not part of the mod): a Java agent applying the mod's mixins.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Boots Mixin, adds the configs the mods list and transforms every class as it loads. */
public final class MixinAgent {
    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        // As the loader does: the configs named under "mixins" in the fabric.mod.json it reads.
        FabricLoader.getInstance().mixinConfigs().forEach(Mixins::addConfiguration);
        // The side is always CLIENT, even for the integrated server's classes, while the loader
        // sets it from the running environment. The phase is forced to DEFAULT through the private
        // gotoPhase instead of moving through the launch phases.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        goTo.setAccessible(true);
        goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer t = AgentMixinService.factory.createTransformer();
        // Classes Mixin generates (a mixin's inner classes, renamed beside the target) are defined
        // by the loader, as the game's loader asks Mixin for a class no jar holds.
        inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        define.setAccessible(true);
        Set<String> generated = new HashSet<>();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || name == null || name.startsWith("org/spongepowered/") || name.startsWith("standin/")
                        || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = t.transformClassBytes(dotted, dotted, bytes);
                    if (out == bytes) return null;
                    Set<String> named = new HashSet<>();
                    new ClassReader(out).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) {}, new Remapper() {
                        @Override
                        public String map(String internalName) {
                            named.add(internalName);
                            return internalName;
                        }
                    }), 0);
                    for (String n : named) {
                        if (loader.getResource(n + ".class") != null || !generated.add(n)) continue;
                        byte[] gen = t.generateClass(MixinEnvironment.getCurrentEnvironment(), n.replace('/', '.'));
                        if (gen != null) define.invoke(loader, n.replace('/', '.'), gen, 0, gen.length, pd);
                    }
                    return out;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                } catch (Throwable e) {
                    // A throw here does not fail the class load as it would in the loader:
                    // Instrumentation discards it and defines the untransformed bytes, so this
                    // printed trace is the only sign a mixin failed.
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }
}
