// Stand-in for the Fabric loader's mixin start (not part of the mod): a Java agent applying the mod's mixins.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
        // As the loader does: every config named under "mixins" in each fabric.mod.json on the classpath.
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonArray mixins = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("mixins");
                if (mixins != null) mixins.forEach(e -> Mixins.addConfiguration(e.getAsString()));
            }
        }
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
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }
}
